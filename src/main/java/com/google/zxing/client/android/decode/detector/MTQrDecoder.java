/*
 * Decodes the whole frame as a QR code through MTQrcode with algorithm 4 and binary mode 3. Any
 * non-empty text is wrapped in a QR_CODE result whose info names those two modes and carries the
 * frame's flipped flag.
 */
package com.google.zxing.client.android.decode.detector;

import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.DecodeResult;
import com.google.zxing.client.android.decode.AbstractDecoder;
import com.google.zxing.client.android.decode.Frame;
import com.sankuai.android.qrcode.MTQRData;
import com.sankuai.android.qrcode.MTQrcode;

public class MTQrDecoder extends AbstractDecoder {

    @Override
    protected DecodeResult detect(Frame frame) {
        String txt;
        MTQRData data=MTQrcode.decode(
                frame.getData(),frame.getWidth(), frame.getHeight(),
                4,3);
        txt= data==null?null:data.getResult();
        // A null MTQRData, null text or empty text all count as a miss and return null.
        if(!TextUtils.isEmpty(txt)){
            DecodeResult result=new DecodeResult(txt,BarcodeFormat.QR_CODE);
            // The same 4 and 3 passed to decode are passed here, so the info matches the call that
            // was made.
            result.setInfo(createInfo(4,3,frame.isFlipped()));
            return result;
        }
        return null;
    }

    private DecodeResult.ResultInfo createInfo(int algorithm,int binary,boolean flipped){
        DecodeResult.ResultInfo info = new DecodeResult.ResultInfo();
        info.algorithm= MTQrcode.getAlgorithmName(algorithm);
        info.binary=MTQrcode.getBinaryName(binary);
        info.flipped =flipped;
        return info;
    }

}
