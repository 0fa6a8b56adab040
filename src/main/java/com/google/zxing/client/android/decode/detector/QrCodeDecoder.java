package com.google.zxing.client.android.decode.detector;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.DecodeResult;
import com.google.zxing.client.android.Scanner;
import com.google.zxing.client.android.decode.AbstractDecoder;
import com.google.zxing.client.android.decode.Frame;
import com.sankuai.android.qrcode.MTQRData;
import com.sankuai.android.qrcode.MTQrcode;

/**
 * Tries a full-frame decode first, then a second pass on the located part of the frame, only when
 * a scanner exists and locates a code.
 */
public class QrCodeDecoder extends AbstractDecoder {

    private Scanner scanner;

    public QrCodeDecoder(Context context,boolean extractLocation){
        // The scanner exists only when requested and on API 17 or later. Otherwise the second pass
        // never runs.
        if(extractLocation&&Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR1){
            scanner = new Scanner(context);
        }
    }

    @Override
    protected DecodeResult detect(Frame frame) {
        // Flipped frames use binary setting 3 on the first pass. The second pass always uses 1.
        int binary = frame.isFlipped()? 3:1;
        DecodeResult result=scanWith(frame.getData(), frame.getWidth(), frame.getHeight(),
                binary,frame.isFlipped(),false);
        if(result!=null){
            return result;
        }

        // retry only when the scanner locates a code in the frame
        ResultPoint[] points = scanner!=null&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1
                ? scanner.locate(frame.getData(), frame.getWidth(), frame.getHeight()) : null;
        if(points!=null){
            // Decodes the located part of the frame. The hit is marked cropped.
            crop(frame, points);
            result = scanWith(frame.getCropData(), frame.getCropWidth(), frame.getCropHeight(),
                    1,frame.isFlipped(),true);
            if(result!=null){
                return result;
            }
        }

        return null;
    }

    /**
     * The box around the located points, widened by its own size on each side for the code's
     * edges and quiet zone and kept inside the frame, becomes the frame's crop.
     */
    private static void crop(Frame frame, ResultPoint[] points) {
        float left = frame.getWidth(), top = frame.getHeight(), right = 0, bottom = 0;
        for (ResultPoint point : points) {
            left = Math.min(left, point.getX());
            top = Math.min(top, point.getY());
            right = Math.max(right, point.getX());
            bottom = Math.max(bottom, point.getY());
        }
        float marginX = right - left, marginY = bottom - top;
        Rect rect = new Rect(Math.max(0, (int) (left - marginX)), Math.max(0, (int) (top - marginY)),
                Math.min(frame.getWidth(), (int) (right + marginX) + 1),
                Math.min(frame.getHeight(), (int) (bottom + marginY) + 1));
        byte[] data = new byte[rect.width() * rect.height()];
        for (int y = 0; y < rect.height(); y++) {
            System.arraycopy(frame.getData(), (rect.top + y) * frame.getWidth() + rect.left,
                    data, y * rect.width(), rect.width());
        }
        frame.setCropRect(rect).setCropData(data, rect.width(), rect.height());
    }

    private DecodeResult scanWith(byte[] data, int width, int height,
                                  int binary, boolean flipped, boolean cropped) {
        String txt;
        MTQRData mtqrData = MTQrcode.decode(data, width, height,
                1, binary);
        txt = mtqrData == null ? null : mtqrData.getResult();
        if (!TextUtils.isEmpty(txt)) {
            DecodeResult.ResultInfo info = new DecodeResult.ResultInfo();
            info.algorithm = MTQrcode.getAlgorithmName(1);
            info.binary = MTQrcode.getBinaryName(binary);
            info.cropped = cropped;
            info.flipped = flipped;
            DecodeResult result = new DecodeResult(txt, BarcodeFormat.QR_CODE);
            result.setInfo(info);
            return result;
        }
        return null;
    }

    @Override
    public void release() {
        super.release();
        // Same check as the constructor, so release does nothing when no scanner was made.
        if(scanner!=null&&Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR1){
            scanner.release();
        }
    }
}
