/*
 * Registers eight routes, all under the meituanmallbiz scheme and the tuanhaohuo.meituan.com host,
 * with the registry passed to init. Five targets are given as fully qualified activity class names
 * and three as handler objects built here. Each is followed by a boolean that is false for the
 * register, login and web paths and true for the rest.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.meituan.mtmallbiz.container.FlutterContainerRouteHandler;
import com.sankuai.meituan.mtmallbiz.container.FlutterTransparentRouteHandler;
import com.sankuai.meituan.mtmallbiz.dev.TestEnvListRoute;
import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.i;

/**
 * Router框架自动生成，请勿修改
 */
public class UriRouter_RouterUri_f0cc946da7247ff55782e7a5ad5e7db7 implements IUriAnnotationInit {

    @Override
    public void init(i registry) {
        registry.a("meituanmallbiz", "tuanhaohuo.meituan.com", "/mtmallbiz/register", "com.sankuai.meituan.mtmallbiz.account.RegisterActivity", false);
        registry.a("meituanmallbiz", "tuanhaohuo.meituan.com", "/mtmallbiz/login", "com.sankuai.meituan.mtmallbiz.account.LoginActivity", false);
        // Handler targets are constructed as soon as init runs, unlike the class-name strings,
        // which are only names at this point.
        registry.a("meituanmallbiz", "tuanhaohuo.meituan.com", "/mtmallbiz/testEnvList", new TestEnvListRoute(), true);
        registry.a("meituanmallbiz", "tuanhaohuo.meituan.com", "/mtmallbiz/devScanCode", "com.sankuai.meituan.mtmallbiz.dev.DevCaptureActivity", true);
        registry.a("meituanmallbiz", "tuanhaohuo.meituan.com", "/mtmallbiz/dev", "com.sankuai.meituan.mtmallbiz.dev.DevActivity", true);
        registry.a("meituanmallbiz", "tuanhaohuo.meituan.com", "/mtmallbiz/web", "com.sankuai.meituan.mtmallbiz.container.KNBWebActivity", false);
        registry.a("meituanmallbiz", "tuanhaohuo.meituan.com", "/mtmallbiz/mtfTransparent", new FlutterTransparentRouteHandler(), true);
        registry.a("meituanmallbiz", "tuanhaohuo.meituan.com", "/mtmallbiz/mtf", new FlutterContainerRouteHandler(), true);
    }
}
