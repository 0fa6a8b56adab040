/*
 * Base marker whose selected flag is kept in its MarkerOptions. setSelect and remove also tell the
 * shared MarkerSelectHelper, while updateSelect changes only the flag. Both the helper and the
 * options may be null, and each call skips whatever is missing.
 */
package com.sankuai.meituan.mapsdk.maps;

import com.sankuai.meituan.mapsdk.maps.interfaces.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

public abstract class BaseMarker implements Marker {
    private MarkerSelectHelper selectHelper;
    private MarkerOptions options;

    public BaseMarker(MarkerSelectHelper selectHelper, MarkerOptions options) {
        this.selectHelper = selectHelper;
        this.options = options;
    }

    @Override
    public void setSelect(boolean select) {
        if (selectHelper != null) {
            // The helper is told before the flag changes, so while it runs, isSelect still returns
            // the old state.
            selectHelper.setMarkerSelect(this, select);
        }
        if (options != null) {
            options.select(select);
        }
    }

    @Override
    public boolean isSelect() {
        if (options != null) {
            return options.isSelect();
        }
        return false;
    }

    /**
     * Unlike setSelect, this does not call the helper, so the helper's own records stay as they
     * are.
     */
    public void updateSelect(boolean select) {
        if (options != null) {
            options.select(select);
        }
    }

    @Override
    public void remove() {
        if (selectHelper != null) {
            // After the helper drops the marker, the flag is cleared so that isSelect returns
            // false.
            selectHelper.removeMarker(this);
        }
        if (options != null) {
            options.select(false);
        }
    }
}
