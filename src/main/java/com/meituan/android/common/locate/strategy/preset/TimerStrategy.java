/*
 * Applies InstantStrategy's validity rules under the timer locate mode and reports the name
 * "Timer".
 */
package com.meituan.android.common.locate.strategy.preset;

import com.meituan.android.common.locate.LocationLoader;

public class TimerStrategy extends InstantStrategy {

    public TimerStrategy() {
        super(LocationLoader.LocateMode.timer);
    }

    @Override
    public String getName() {
        return "Timer";
    }
}
