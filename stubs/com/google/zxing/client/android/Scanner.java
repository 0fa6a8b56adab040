// Stand-in for the native QR locator (outside code, not served by any registry): finds the code's corners with zxing core.
package com.google.zxing.client.android;

import android.content.Context;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.detector.Detector;

public class Scanner {

    public Scanner(Context context) {
    }

    /** The corner points of a QR code in the frame, or null. */
    public ResultPoint[] locate(byte[] data, int width, int height) {
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)));
            return new Detector(bitmap.getBlackMatrix()).detect().getPoints();
        } catch (ReaderException e) {
            return null;
        }
    }

    public void release() {
    }
}
