// Stand-in for the native barcode detector's bridge (outside code, not served by any registry): its entries hand the frame on to zxing core.
package com.google.zxing.client.android;

import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class CodeDetector {

    /** Every format zxing reads, thresholding by local blocks. */
    public static DecodeResult decodeBuiltIn(int width, int height, byte[] data) {
        return decode(new HybridBinarizer(source(width, height, data)), false);
    }

    public static DecodeResult decodeMbar(int width, int height, byte[] data) {
        return decode(new HybridBinarizer(source(width, height, data)), true);
    }

    /** The second pass thresholds by a global histogram instead. */
    public static DecodeResult decodeMbarSecondary(int width, int height, byte[] data) {
        return decode(new GlobalHistogramBinarizer(source(width, height, data)), true);
    }

    private static PlanarYUVLuminanceSource source(int width, int height, byte[] data) {
        return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    }

    private static DecodeResult decode(Binarizer binarizer, boolean tryHarder) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (tryHarder) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(binarizer), hints);
            return new DecodeResult(result.getText(), result.getBarcodeFormat());
        } catch (ReaderException e) {
            return null;
        }
    }
}
