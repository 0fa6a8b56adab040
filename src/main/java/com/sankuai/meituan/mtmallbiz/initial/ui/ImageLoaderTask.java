/*
 * Sets up image loading at startup with an ImageLoaderAdapter, whose error listener writes each
 * failed load to Logger, plus a flag that is true in every build that is not release.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.waimai.image.ImageErrorListener;
import com.sankuai.waimai.image.ImageLoaderAdapter;

public class ImageLoaderTask extends u {

    public ImageLoaderTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        // 图片库初始化，加载失败记录日志
        com.sankuai.meituan.mtimageloader.a.a_2.a(app, new ImageLoaderAdapter(new ImageErrorListener() {
            @Override
            public void onError(String url, int errorType, Throwable throwable) {
                // The log line holds the url and the numeric error type, with the throwable
                // attached so its stack is kept.
                Logger.error("ImageLoaderTask", "load failed: " + url + ", type " + errorType, throwable);
            }
        }), !AppEnv.AppVersion.isRelease());
    }
}
