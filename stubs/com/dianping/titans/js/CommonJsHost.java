// Stand-in for the web container SDK's activity-backed JS-bridge host (outside code, not served by any registry).
package com.dianping.titans.js;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dianping.titans.js.jshandler.CaptureJsHandler;

public class CommonJsHost implements JsHost {
    private final Activity activity;

    public CommonJsHost(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public String getUrl() {
        return null;
    }

    /**
     * Draws the window's views into a bitmap.
     */
    @Override
    public void getCapture(String url, CaptureJsHandler.BitmapCallbackListener listener) {
        View view = activity.getWindow().getDecorView();
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            listener.onTimeOut();
            return;
        }
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            listener.onGetBitmap(bitmap, Bitmap.CompressFormat.PNG);
        } catch (OutOfMemoryError e) {
            listener.onOOM();
        }
    }
}
