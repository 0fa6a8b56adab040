/*
 * Contract that CaptureActivity implements to expose its camera manager, message handler and
 * context and to receive scan-started and scan-succeeded calls.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.os.Handler;

public interface CaptureView {

    com.google.zxing.client.android.camera.CameraManager getCameraManager();

    Handler getHandler();

    Context getContext();

    void scanBegin();

    void scanSuccess();

}
