package com.google.zxing.client.android.decode.detector;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.DecodeResult;
import com.google.zxing.client.android.Scanner;
import com.google.zxing.client.android.decode.AbstractDecoder;
import com.google.zxing.client.android.decode.Frame;
import com.sankuai.android.qrcode.MTQRData;
import com.sankuai.android.qrcode.MTQrcode;

/**
 * Tries a full-frame decode first, then a second pass only when a scanner exists and locates a
 * code.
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
        if(scanner!=null&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1
                &&scanner.locate(frame.getData(), frame.getWidth(), frame.getHeight())!=null){
            // Decodes the full frame again; the locate result only decides whether this pass runs.
            // The hit is marked cropped.
            result = scanWith(frame.getData(), frame.getWidth(), frame.getHeight(),
                    1,frame.isFlipped(),true);
            if(result!=null){
                return result;
            }
        }

        return null;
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
