/*
 * Defines the factory contract for Android support Loaders that deliver Location results, chosen
 * by a LoadStrategy; the deprecated two-argument form lacks the LocatePreference that the newer
 * overload accepts.
 */
package com.meituan.android.common.locate;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.Loader;

public interface LocationLoaderFactory {

    /**
     * 加载类型枚举
     */
    enum LoadStrategy {
        normal,
        useCache,
        refresh,
        newest,
        instant,
        accurate,
        timer
    }
    /**
     * 创建一个Location Loader
     * @param loadStrategy LoadStrategy 加载策略，可以设置具体加载的适用场景
     */
    @Deprecated
    Loader<Location> createLoader(Context context, LoadStrategy loadStrategy);

    /**
     * 创建一个Location Loader
     * @param loadStrategy LoadStrategy 加载策略，可以设置具体加载的适用场景
     */
    Loader<Location> createLoader(Context context, LoadStrategy loadStrategy, LocatePreference locatePreference);
}
