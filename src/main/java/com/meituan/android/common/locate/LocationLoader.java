package com.meituan.android.common.locate;

import android.content.Context;
import android.location.Location;
import android.support.v4.content.Loader;

public interface LocationLoader {

	/**
	 * Mode given to fetchLocation; instant, navi_instant, accurate and timer are the one-shot,
	 * moving-navigation, high-accuracy and scheduled variants.
	 */
	public static enum LocateMode {
        /**定位标记*/
		normal,
		/**定位标记**/
		useCache,
		/**定位标记**/
		refresh,
		/**定位标记**/
		newest,
        /**瞬时定位**/
		instant,
        /**导航移动中瞬时定位**/
		navi_instant,
        /**高精度定位**/
		accurate,
		/**定时定位**/
		timer,
	}

	/**
	 * 定位
	 * @param context Android Application Context
	 * @param locateMode 定位模式,见 {@link com.meituan.android.common.locate.LocationLoader.LocateMode}.
	 * @param keyValueStore extra data.
     */
	@Deprecated
	Loader<Location> fetchLocation(Context context, LocateMode locateMode, KeyValueStore keyValueStore);

}
