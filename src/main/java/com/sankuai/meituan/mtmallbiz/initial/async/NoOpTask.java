/*
 * Task whose a(Application) override has an empty body, so running it changes nothing.
 */
package com.sankuai.meituan.mtmallbiz.initial.async;

import android.app.Application;

import com.meituan.android.aurora.u;

public class NoOpTask extends u {

    public NoOpTask(String name) {
        super(name);
    }

    @Override
    public void a(Application app) {
        // 路由已在 UI 阶段由 RouterInitTask 初始化，异步阶段不做任何事
    }
}
