/*
 * Deprecated preset that keeps NormalStrategy's validity rules under the useCache locate mode and
 * reports the name "UseCache".
 */
package com.meituan.android.common.locate.strategy.preset;

import com.meituan.android.common.locate.LocationLoader;

@Deprecated
public class UseCacheStrategy extends NormalStrategy {

    public UseCacheStrategy() {
        super(LocationLoader.LocateMode.useCache);
    }

    @Override
    public String getName() {
        return "UseCache";
    }
}
