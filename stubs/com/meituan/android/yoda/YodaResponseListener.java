// Stand-in for the verification SDK's result listener (outside code, not served by any registry).
package com.meituan.android.yoda;

import com.meituan.android.yoda.retrofit.Error;

public interface YodaResponseListener {
    /** The check passed: responseCode proves it to the server that asked for requestCode. */
    void onYodaResponse(String requestCode, String responseCode);

    void onCancel(String requestCode);

    void onError(String requestCode, Error error);
}
