/*
 * Passes TestEnvListActivity.class to the constructor of c and adds no other members.
 */
package com.sankuai.meituan.mtmallbiz.dev;

import com.sankuai.meituan.switchtestenv.TestEnvListActivity;
import com.sankuai.waimai.router.a.c;

public class TestEnvListRoute extends c {
    public TestEnvListRoute() {
        super(TestEnvListActivity.class);
    }
}
