// Stand-in for the router SDK's activity handler base (outside code, not served by any registry).
package com.sankuai.waimai.router.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sankuai.waimai.router.c.j;
import com.sankuai.waimai.router.common.i;

public abstract class a_2 {
    protected abstract Intent a(j request);

    /**
     * Builds the handler's intent, passes the URI, its query and the request's extras, and starts it
     * (for result when the request has a code).
     */
    public void handle(j request) {
        Context context = request.e();
        Intent intent = a(request);
        if (intent == null || context.getPackageManager().resolveActivity(intent, 0) == null) {
            request.complete(i.START_FAILED);
            return;
        }
        Uri uri = request.f();
        intent.setData(uri);
        for (String name : uri.getQueryParameterNames()) {
            if (!intent.hasExtra(name)) {
                intent.putExtra(name, uri.getQueryParameter(name));
            }
        }
        intent.putExtras(request.getExtras());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            if (context instanceof Activity && request.getRequestCode() != -1) {
                ((Activity) context).startActivityForResult(intent, request.getRequestCode());
            } else {
                context.startActivity(intent);
            }
        } catch (RuntimeException e) {
            request.complete(i.START_FAILED);
            return;
        }
        request.complete(j.SUCCESS);
    }
}
