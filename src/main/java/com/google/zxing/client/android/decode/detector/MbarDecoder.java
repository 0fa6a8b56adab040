/*
 * Decodes the full frame with one of two CodeDetector mbar routines, chosen by the mode given at
 * construction, and tags each hit as mbar with the frame's flipped flag.
 */
package com.google.zxing.client.android.decode.detector;

import com.google.zxing.client.android.CodeDetector;
import com.google.zxing.client.android.DecodeResult;
import com.google.zxing.client.android.decode.AbstractDecoder;
import com.google.zxing.client.android.decode.Frame;

public class MbarDecoder extends AbstractDecoder {

    /**
     * A value of 0 picks decodeMbar and 1 picks decodeMbarSecondary; any other value runs neither,
     * so every frame returns null.
     */
    private int mode;

    public MbarDecoder(int mode){
        this.mode=mode;
    }

    @Override
    protected DecodeResult detect(Frame frame) {
        DecodeResult result = null;
        if(mode==0){
            result = CodeDetector.decodeMbar(frame.getWidth(), frame.getHeight(), frame.getData());
        }else if(mode==1){
            result = CodeDetector.decodeMbarSecondary(frame.getWidth(), frame.getHeight(), frame.getData());
        }
        if(result!=null){
            result.setInfo(createInfo(frame.isFlipped()));
        }
        return result;
    }

    private DecodeResult.ResultInfo createInfo(boolean flipped) {
        DecodeResult.ResultInfo resultInfo = new DecodeResult.ResultInfo();
        resultInfo.algorithm="mbar";
        resultInfo.flipped=flipped;
        return resultInfo;
    }

}
