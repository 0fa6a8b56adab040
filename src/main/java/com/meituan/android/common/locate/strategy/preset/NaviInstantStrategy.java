/*
 * Applies InstantStrategy's validity rules under the navi_instant locate mode and reports the name
 * "NaviInstant".
 */
package com.meituan.android.common.locate.strategy.preset;

import com.meituan.android.common.locate.LocationLoader;

public class NaviInstantStrategy extends InstantStrategy {

    public NaviInstantStrategy() {
        super(LocationLoader.LocateMode.navi_instant);
    }

    @Override
    public String getName() {
        return "NaviInstant";
    }
}
