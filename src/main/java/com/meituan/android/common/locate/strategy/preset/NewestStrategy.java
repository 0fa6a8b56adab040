/*
 * Deprecated preset that keeps NormalStrategy's validity rules under the newest locate mode; its
 * reset() does nothing.
 */
package com.meituan.android.common.locate.strategy.preset;

import com.meituan.android.common.locate.LocationLoader;

@Deprecated
public class NewestStrategy extends NormalStrategy {

    public NewestStrategy() {
        super(LocationLoader.LocateMode.newest);
    }

    public void reset() {
    }

    @Override
    public String getName() {
        return "Newest";
    }
}
