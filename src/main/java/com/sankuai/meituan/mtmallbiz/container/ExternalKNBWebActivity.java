/*
 * Web container whose addParams only logs the URL and returns it unchanged, so none of the common
 * or swimlane parameters that KNBWebActivity appends are added.
 */
package com.sankuai.meituan.mtmallbiz.container;

import android.support.annotation.Keep;

import com.sankuai.meituan.mtmallbiz.utils.Logger;

@Keep
public class ExternalKNBWebActivity extends KNBWebActivity {
    private static final String TAG = "ExternalKNBWebActivity";

    @Override
    protected String addParams(String url) {
        Logger.debug(TAG, "addParams() called with: url = [" + url + "]");
        return url;
    }
}
