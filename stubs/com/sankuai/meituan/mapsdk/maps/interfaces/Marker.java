// Stand-in for the map SDK's marker interface (outside code, not served by any registry).
package com.sankuai.meituan.mapsdk.maps.interfaces;

public interface Marker {
    void setSelect(boolean select);

    boolean isSelect();

    void remove();
}
