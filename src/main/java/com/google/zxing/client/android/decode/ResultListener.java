/*
 * Callback for a decode outcome; the result is null when a decoder found nothing.
 */
package com.google.zxing.client.android.decode;

import com.google.zxing.client.android.DecodeResult;

public interface ResultListener {

    void onResult(Frame frame, DecodeResult result);

}
