// Stand-in for the map SDK's marker options (outside code, not served by any registry): only the selection state.
package com.sankuai.meituan.mapsdk.maps.model;

public class MarkerOptions {
    private boolean select;

    public MarkerOptions select(boolean select) {
        this.select = select;
        return this;
    }

    public boolean isSelect() {
        return select;
    }
}
