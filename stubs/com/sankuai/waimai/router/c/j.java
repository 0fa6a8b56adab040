// Stand-in for the router SDK's request (outside code, not served by any registry).
package com.sankuai.waimai.router.c;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class j {
    public static final int SUCCESS = 200;

    private final Context context;
    private Uri uri;
    private final Bundle extras = new Bundle();
    private boolean fromOutside;
    private int requestCode = -1;
    private e listener;

    public j(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public Context e() {
        return context;
    }

    public Uri f() {
        return uri;
    }

    public void a(Uri uri) {
        this.uri = uri;
    }

    public Bundle getExtras() {
        return extras;
    }

    public boolean isFromOutside() {
        return fromOutside;
    }

    public void setFromOutside(boolean fromOutside) {
        this.fromOutside = fromOutside;
    }

    /** -1 (the default) starts the screen plainly; another code starts it for result from an activity. */
    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setListener(e listener) {
        this.listener = listener;
    }

    public void complete(int code) {
        if (code != SUCCESS) {
            Log.w("Router", "routing " + uri + " failed: " + code);
        }
        if (listener == null) {
            return;
        }
        if (code == SUCCESS) {
            listener.a(this);
        } else {
            listener.a(this, code);
        }
    }
}
