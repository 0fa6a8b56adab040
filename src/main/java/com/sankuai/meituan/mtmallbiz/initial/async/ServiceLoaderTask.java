/*
 * Task whose a(Application) override initializes ServiceLoader with the application and an error
 * callback.
 */
package com.sankuai.meituan.mtmallbiz.initial.async;

import android.app.Application;
import android.util.Log;

import com.meituan.android.aurora.u;
import com.sankuai.meituan.serviceloader.ServiceLoader;

public class ServiceLoaderTask extends u {

    public ServiceLoaderTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        // Each reported error is logged as a warning under the tag ServiceLoader, with its message
        // and cause.
        ServiceLoader.init(app, e -> Log.w("ServiceLoader", e.getMessage(), e.getCause()));
    }
}
