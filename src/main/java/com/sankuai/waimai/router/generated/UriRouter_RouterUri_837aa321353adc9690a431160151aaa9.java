/*
 * Registers a fixed table of eleven URI routes by calling a on the passed-in object once per path,
 * always with the same scheme and host. Each call pairs a path with a target and a boolean flag. A
 * target is either a fully qualified class name given as a string or a newly created handler
 * object.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.meituan.mtmallbiz.container.FlutterTransparentRouteHandler;
import com.sankuai.meituan.mtmallbiz.dev.TestEnvListRoute;
import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.i;

public class UriRouter_RouterUri_837aa321353adc9690a431160151aaa9 implements IUriAnnotationInit {
    @Override
    public void init(i handler) {
        // String targets name classes only by text, so this file holds no compile-time reference
        // to them.
        handler.a("meituanmallbiz", "shop.example", "/mtmallbiz/index", "com.sankuai.meituan.mtmallbiz.home.MainActivity", true);
        // Handler objects are constructed anew on every call to init, so repeated initialisation
        // passes fresh instances.
        handler.a("meituanmallbiz", "shop.example", "/mtmallbiz/mtf", new com.sankuai.meituan.mtmallbiz.container.FlutterContainerRouteHandler(), true);
        handler.a("meituanmallbiz", "shop.example", "/mtmallbiz/mtfTransparent", new FlutterTransparentRouteHandler(), true);
        // This entry, externalWeb, login and register pass false as the last argument; all other
        // entries pass true.
        handler.a("meituanmallbiz", "shop.example", "/mtmallbiz/web", "com.sankuai.meituan.mtmallbiz.container.KNBWebActivity", false);
        handler.a("meituanmallbiz", "shop.example", "/mtmallbiz/externalWeb", "com.sankuai.meituan.mtmallbiz.container.ExternalKNBWebActivity", false);
        handler.a("meituanmallbiz", "shop.example", "/mtmallbiz/devScanCode", "com.sankuai.meituan.mtmallbiz.dev.DevCaptureActivity", true);
        handler.a("meituanmallbiz", "shop.example", "/mtmallbiz/testEnvList", new TestEnvListRoute(), true);
        handler.a("meituanmallbiz", "shop.example", "/mtmallbiz/dev", "com.sankuai.meituan.mtmallbiz.dev.DevActivity", true);
        handler.a("meituanmallbiz", "shop.example", "/mtmallbiz/im/startSession", "com.sankuai.meituan.mtmallbiz.push.PushClickReceiverActivity", true);
        handler.a("meituanmallbiz", "shop.example", "/mtmallbiz/login", "com.sankuai.meituan.mtmallbiz.account.LoginActivity", false);
        handler.a("meituanmallbiz", "shop.example", "/mtmallbiz/register", "com.sankuai.meituan.mtmallbiz.account.RegisterActivity", false);
    }
}
