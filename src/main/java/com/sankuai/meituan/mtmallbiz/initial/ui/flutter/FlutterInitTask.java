package com.sankuai.meituan.mtmallbiz.initial.ui.flutter;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.meituan.qcs.r.dart_exception_hint.DartExceptionHint;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteManager;

public class FlutterInitTask extends u {

    public FlutterInitTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        FlutterRouteManager.getInstance().init(new AppRouteConfig(app));
        // The banner for Dart exceptions is a debugging aid, shown only in builds that are not release.
        DartExceptionHint.init(app, !AppEnv.AppVersion.isRelease());
    }
}
