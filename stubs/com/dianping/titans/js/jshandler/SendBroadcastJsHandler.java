// Stand-in for the web container SDK's broadcast JS-bridge handler (outside code, not served by any
// registry): the page sends an app-internal broadcast with the given action (e.g. go_main, close_page).
package com.dianping.titans.js.jshandler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class SendBroadcastJsHandler extends BaseJsHandler {
    @Override
    public void exec() {
        String action = argsJson().optString("action");
        if (TextUtils.isEmpty(action)) {
            jsCallbackErrorMsg("action is empty");
            return;
        }
        Context context = jsHost().getContext();
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
        jsCallback();
    }
}
