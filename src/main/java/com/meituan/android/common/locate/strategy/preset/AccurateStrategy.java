/*
 * Deprecated preset that reuses InstantStrategy's validity rules under the accurate locate mode
 * and reports the name "Accurate".
 */
package com.meituan.android.common.locate.strategy.preset;

import com.meituan.android.common.locate.LocationLoader;

@Deprecated
public class AccurateStrategy extends InstantStrategy {
    public AccurateStrategy() {
        super(LocationLoader.LocateMode.accurate);
    }

    @Override
    public String getName() {
        return "Accurate";
    }
}
