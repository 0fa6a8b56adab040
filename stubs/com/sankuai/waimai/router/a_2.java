// Stand-in for the router SDK's facade (outside code, not served by any registry).
package com.sankuai.waimai.router;

import android.content.Context;

import com.sankuai.waimai.router.c.j;
import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.b;
import com.sankuai.waimai.router.common.i;

public class a_2 {
    private static final i routes = new i();

    public static void init(IUriAnnotationInit... tables) {
        for (IUriAnnotationInit table : tables) {
            table.init(routes);
        }
    }

    public static void a(Context context, String uri) {
        new b(context, uri).g();
    }

    public static void start(j request) {
        routes.handle(request);
    }
}
