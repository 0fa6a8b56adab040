/*
 * Deprecated adapter whose constructor only passes the context to BaseLocator, ignoring the source
 * and location info. Its onLocation discards every location.
 */
package com.meituan.android.common.locate.strategy;

import android.content.Context;
import android.location.Location;

import com.meituan.android.common.locate.LegacyLocate;
import com.meituan.android.common.locate.MtLocationSource;

@Deprecated
public class LegacyLocationAdapter extends BaseLocator<Location> implements LegacyLocate.LegacyListener {

    public LegacyLocationAdapter(Context context, MtLocationSource source, LocationInfoSource locationInfo) {
        super(context);
    }

    @Override
    public void onLocation(Location location) {

    }
}
