/*
 * Contract for anything that decodes a frame and reports the outcome to a listener.
 */
package com.google.zxing.client.android.decode;

public interface Decoder {

    void decode(Frame frame, ResultListener listener);

    void release();

}
