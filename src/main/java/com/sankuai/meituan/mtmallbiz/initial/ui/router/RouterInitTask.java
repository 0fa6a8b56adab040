/*
 * Hands one new instance of each of five generated UriRouter classes to a_2.init in a single call
 * during startup.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui.router;

import android.app.Application;

import com.meituan.android.aurora.u;
import com.sankuai.waimai.router.a_2;
import com.sankuai.waimai.router.generated.UriRouter_RouterUri_7570cadcce7316630acc64bbb493589;
import com.sankuai.waimai.router.generated.UriRouter_RouterUri_837aa321353adc9690a431160151aaa9;
import com.sankuai.waimai.router.generated.UriRouter_RouterUri_8f473c81a44178217b8b3db87417daae;
import com.sankuai.waimai.router.generated.UriRouter_RouterUri_a854cd601f0664f671d442f779c0932a;
import com.sankuai.waimai.router.generated.UriRouter_RouterUri_f0cc946da7247ff55782e7a5ad5e7db7;

public class RouterInitTask extends u {

    public RouterInitTask(String name) {
        super(name);
    }

    /**
     * Loads every generated route table; the app's own host is tuanhaohuo.meituan.com (a854 and f0cc).
     */
    @Override
    public void a(Application app) {
        // The list is fixed at compile time: a generated class that is not imported and added here
        // is not passed, so any routes it holds are left out of this call.
        a_2.init(new UriRouter_RouterUri_7570cadcce7316630acc64bbb493589(),
                new UriRouter_RouterUri_837aa321353adc9690a431160151aaa9(),
                new UriRouter_RouterUri_8f473c81a44178217b8b3db87417daae(),
                new UriRouter_RouterUri_f0cc946da7247ff55782e7a5ad5e7db7(),
                new UriRouter_RouterUri_a854cd601f0664f671d442f779c0932a());
    }
}
