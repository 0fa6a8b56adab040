/*
 * Deprecated preset that keeps NormalStrategy's validity rules under the refresh locate mode and
 * reports the name "Refresh".
 */
package com.meituan.android.common.locate.strategy.preset;

import com.meituan.android.common.locate.LocationLoader;

@Deprecated
public class RefreshStrategy extends NormalStrategy {

    public RefreshStrategy() {
        super(LocationLoader.LocateMode.refresh);
    }

    @Override
    public String getName() {
        return "Refresh";
    }
}
