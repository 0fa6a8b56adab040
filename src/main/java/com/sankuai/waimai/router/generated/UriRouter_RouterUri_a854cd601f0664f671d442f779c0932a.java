/*
 * Implements IUriAnnotationInit with one init method that makes eleven calls to a on the given
 * router object, all with the same scheme and host and a distinct path. Three calls pass handler
 * objects built in place, and eight pass activity class names as strings.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.meituan.mtmallbiz.dev.TestEnvListRoute;
import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.i;

/**
 * Holds no fields, so every call to init repeats all eleven calls.
 */
public class UriRouter_RouterUri_a854cd601f0664f671d442f779c0932a implements IUriAnnotationInit {
    @Override
    public void init(i router2) {
        // Registers scheme/host/path routes to handlers or activity class names; the last flag is passed through to the router.
        router2.a("meituanmallbiz", "tuanhaohuo.meituan.com", "/mtmallbiz/testEnvList", new TestEnvListRoute(), true);
        router2.a("meituanmallbiz", "tuanhaohuo.meituan.com", "/mtmallbiz/dev", "com.sankuai.meituan.mtmallbiz.dev.DevActivity", true);
        router2.a("meituanmallbiz", "tuanhaohuo.meituan.com", "/mtmallbiz/devScanCode", "com.sankuai.meituan.mtmallbiz.dev.DevCaptureActivity", true);
        router2.a("meituanmallbiz", "tuanhaohuo.meituan.com", "/mtmallbiz/im/startSession", "com.sankuai.meituan.mtmallbiz.push.PushClickReceiverActivity", true);
        // The flag is false here and for the externalWeb, login and register paths, and true for
        // the other seven.
        router2.a("meituanmallbiz", "tuanhaohuo.meituan.com", "/mtmallbiz/web", "com.sankuai.meituan.mtmallbiz.container.KNBWebActivity", false);
        router2.a("meituanmallbiz", "tuanhaohuo.meituan.com", "/mtmallbiz/mtfTransparent", new com.sankuai.meituan.mtmallbiz.container.FlutterTransparentRouteHandler(), true);
        router2.a("meituanmallbiz", "tuanhaohuo.meituan.com", "/mtmallbiz/externalWeb", "com.sankuai.meituan.mtmallbiz.container.ExternalKNBWebActivity", false);
        router2.a("meituanmallbiz", "tuanhaohuo.meituan.com", "/mtmallbiz/mtf", new com.sankuai.meituan.mtmallbiz.container.FlutterContainerRouteHandler(), true);
        router2.a("meituanmallbiz", "tuanhaohuo.meituan.com", "/mtmallbiz/index", "com.sankuai.meituan.mtmallbiz.home.MainActivity", true);
        router2.a("meituanmallbiz", "tuanhaohuo.meituan.com", "/mtmallbiz/login", "com.sankuai.meituan.mtmallbiz.account.LoginActivity", false);
        router2.a("meituanmallbiz", "tuanhaohuo.meituan.com", "/mtmallbiz/register", "com.sankuai.meituan.mtmallbiz.account.RegisterActivity", false);
    }
}
