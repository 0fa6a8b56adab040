/*
 * Supplies a fixed table of eleven entries to the handler passed into init, one call to its a
 * method per entry. Every entry shares the same two leading strings and has a path under
 * /mtmallbiz. Its target is either a fully qualified activity class name or a freshly built route
 * object, and each entry ends with a boolean flag. The class keeps no state, so the table depends
 * only on the calls listed here.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.meituan.mtmallbiz.container.FlutterTransparentRouteHandler;
import com.sankuai.meituan.mtmallbiz.dev.TestEnvListRoute;
import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.i;

public class UriRouter_RouterUri_7570cadcce7316630acc64bbb493589 implements IUriAnnotationInit {

    @Override
    public void init(i handler) {
        // Activity targets are given as class-name strings, so those classes are referenced by
        // name only and are not imported.
        handler.a("meituanmallbiz", "shop-host.example", "/mtmallbiz/im/startSession", "com.sankuai.meituan.mtmallbiz.push.PushClickReceiverActivity", true);
        // A new TestEnvListRoute is constructed on every call to init, as are the two Flutter
        // handler objects below.
        handler.a("meituanmallbiz", "shop-host.example", "/mtmallbiz/testEnvList", new TestEnvListRoute(), true);
        handler.a("meituanmallbiz", "shop-host.example", "/mtmallbiz/devScanCode", "com.sankuai.meituan.mtmallbiz.dev.DevCaptureActivity", true);
        handler.a("meituanmallbiz", "shop-host.example", "/mtmallbiz/dev", "com.sankuai.meituan.mtmallbiz.dev.DevActivity", true);
        // The flag is false here and for externalWeb, login and register, and true for the other
        // seven entries.
        handler.a("meituanmallbiz", "shop-host.example", "/mtmallbiz/web", "com.sankuai.meituan.mtmallbiz.container.KNBWebActivity", false);
        handler.a("meituanmallbiz", "shop-host.example", "/mtmallbiz/mtf", new com.sankuai.meituan.mtmallbiz.container.FlutterContainerRouteHandler(), true);
        handler.a("meituanmallbiz", "shop-host.example", "/mtmallbiz/externalWeb", "com.sankuai.meituan.mtmallbiz.container.ExternalKNBWebActivity", false);
        handler.a("meituanmallbiz", "shop-host.example", "/mtmallbiz/mtfTransparent", new FlutterTransparentRouteHandler(), true);
        handler.a("meituanmallbiz", "shop-host.example", "/mtmallbiz/index", "com.sankuai.meituan.mtmallbiz.home.MainActivity", true);
        handler.a("meituanmallbiz", "shop-host.example", "/mtmallbiz/login", "com.sankuai.meituan.mtmallbiz.account.LoginActivity", false);
        handler.a("meituanmallbiz", "shop-host.example", "/mtmallbiz/register", "com.sankuai.meituan.mtmallbiz.account.RegisterActivity", false);
    }
}
