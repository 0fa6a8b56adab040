// Stand-in for the router SDK's facade under its plain name (outside code, not served by any registry).
package com.sankuai.waimai.router;

import android.content.Context;

public class Router {
    public static void startUri(Context context, String uri) {
        a_2.a(context, uri);
    }
}
