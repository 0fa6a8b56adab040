// Stand-in for the web container SDK's screenshot JS-bridge handler (outside code, not served by any registry):
// answers with the host's capture as a base64 image.
package com.dianping.titans.js.jshandler;

import android.graphics.Bitmap;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

public class CaptureJsHandler extends BaseJsHandler {

    public interface BitmapCallbackListener {
        void onGetBitmap(Bitmap bitmap, Bitmap.CompressFormat format);

        void onTimeOut();

        void onOOM();
    }

    @Override
    public void exec() {
        jsHost().getCapture(jsHost().getUrl(), new BitmapCallbackListener() {
            @Override
            public void onGetBitmap(Bitmap bitmap, Bitmap.CompressFormat format) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(format, 100, out);
                JSONObject json = new JSONObject();
                try {
                    json.put("image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
                } catch (JSONException ignored) {
                }
                jsCallback(json);
            }

            @Override
            public void onTimeOut() {
                jsCallbackErrorMsg("timeout");
            }

            @Override
            public void onOOM() {
                jsCallbackErrorMsg("oom");
            }
        });
    }
}
