// Stand-in for the native QR library (outside code, not served by any registry): hands the frame on to zxing core.
package com.sankuai.android.qrcode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.Binarizer;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

public class MTQrcode {

    /**
     * Algorithm 4 searches harder than 1; binary 3 thresholds by a global histogram, any other value
     * by local blocks. Null when no QR code is found.
     */
    public static MTQRData decode(byte[] data, int width, int height, int algorithm, int binary) {
        LuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Binarizer binarizer = binary == 3 ? new GlobalHistogramBinarizer(source) : new HybridBinarizer(source);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (algorithm == 4) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        try {
            return new MTQRData(new QRCodeReader().decode(new BinaryBitmap(binarizer), hints).getText());
        } catch (ReaderException e) {
            return null;
        }
    }

    public static String getAlgorithmName(int algorithm) {
        return algorithm == 4 ? "qr-try-harder" : "qr";
    }

    public static String getBinaryName(int binary) {
        return binary == 3 ? "global-histogram" : "hybrid";
    }
}
