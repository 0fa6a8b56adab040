/*
 * Passes a fixed list of eleven entries to the given object through its single init method. Every
 * entry has the same "shopapp" and "shop.example" strings and a "/mtmallbiz/" path. Eight entries
 * name an activity class by its full name, and three pass a new route-handler instance. Each entry
 * ends with a boolean flag.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.meituan.mtmallbiz.container.FlutterContainerRouteHandler;
import com.sankuai.meituan.mtmallbiz.container.FlutterTransparentRouteHandler;
import com.sankuai.meituan.mtmallbiz.dev.TestEnvListRoute;
import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.i;

/**
 * Generated Code
 */
public class UriRouter_RouterUri_8f473c81a44178217b8b3db87417daae implements IUriAnnotationInit {
    /**
     * The handler objects are created again on every init call, while the class-name entries are
     * plain strings resolved elsewhere.
     */
    @Override
    public void init(i handler) {
        handler.a("shopapp", "shop.example", "/mtmallbiz/web", "com.sankuai.meituan.mtmallbiz.container.KNBWebActivity", false);
        handler.a("shopapp", "shop.example", "/mtmallbiz/mtfTransparent", new FlutterTransparentRouteHandler(), true);
        handler.a("shopapp", "shop.example", "/mtmallbiz/externalWeb", "com.sankuai.meituan.mtmallbiz.container.ExternalKNBWebActivity", false);
        handler.a("shopapp", "shop.example", "/mtmallbiz/mtf", new FlutterContainerRouteHandler(), true);
        handler.a("shopapp", "shop.example", "/mtmallbiz/im/startSession", "com.sankuai.meituan.mtmallbiz.push.PushClickReceiverActivity", true);
        handler.a("shopapp", "shop.example", "/mtmallbiz/login", "com.sankuai.meituan.mtmallbiz.account.LoginActivity", false);
        handler.a("shopapp", "shop.example", "/mtmallbiz/register", "com.sankuai.meituan.mtmallbiz.account.RegisterActivity", false);
        handler.a("shopapp", "shop.example", "/mtmallbiz/index", "com.sankuai.meituan.mtmallbiz.home.MainActivity", true);
        handler.a("shopapp", "shop.example", "/mtmallbiz/testEnvList", new TestEnvListRoute(), true);
        handler.a("shopapp", "shop.example", "/mtmallbiz/dev", "com.sankuai.meituan.mtmallbiz.dev.DevActivity", true);
        handler.a("shopapp", "shop.example", "/mtmallbiz/devScanCode", "com.sankuai.meituan.mtmallbiz.dev.DevCaptureActivity", true);
    }
}
