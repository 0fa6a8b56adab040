// Stand-in for the map SDK's marker selection helper (outside code, not served by any registry): one marker of a map
// is selected at a time; selecting another clears the previous one.
package com.sankuai.meituan.mapsdk.maps;

public class MarkerSelectHelper {
    private BaseMarker selected;

    public void setMarkerSelect(BaseMarker marker, boolean select) {
        if (select) {
            if (selected != null && selected != marker) {
                selected.updateSelect(false);
            }
            selected = marker;
        } else if (selected == marker) {
            selected = null;
        }
    }

    public void removeMarker(BaseMarker marker) {
        if (selected == marker) {
            selected = null;
        }
    }

    public BaseMarker getSelected() {
        return selected;
    }
}
