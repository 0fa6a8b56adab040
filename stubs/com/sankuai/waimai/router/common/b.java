// Stand-in for the router SDK's default request (outside code, not served by any registry).
package com.sankuai.waimai.router.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.sankuai.waimai.router.a_2;
import com.sankuai.waimai.router.c.e;
import com.sankuai.waimai.router.c.j;

public class b extends j {
    public b(Context context, String uri) {
        super(context, uri == null ? null : Uri.parse(uri));
    }

    public b a(String key, String value) {
        getExtras().putString(key, value);
        return this;
    }

    public void g() {
        a_2.start(this);
    }

    /** Routes the URI that started a proxy activity from outside the app. */
    public static void a(Activity activity, e listener) {
        b request = new b(activity, activity.getIntent().getDataString());
        request.setFromOutside(true);
        request.setListener(listener);
        request.g();
    }
}
