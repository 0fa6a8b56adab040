/*
 * Runs the built-in detector from CodeDetector on the full frame and, on a hit, tags the result as
 * coming from the build-in algorithm, along with the frame's flipped flag. A null from the
 * detector is returned as is, and AbstractDecoder reports it as a miss.
 */
package com.google.zxing.client.android.decode.detector;

import com.google.zxing.client.android.CodeDetector;
import com.google.zxing.client.android.DecodeResult;
import com.google.zxing.client.android.decode.AbstractDecoder;
import com.google.zxing.client.android.decode.Frame;

public class BuildInDecoder extends AbstractDecoder {

    @Override
    protected DecodeResult detect(Frame frame) {
        DecodeResult result = CodeDetector.decodeBuiltIn(frame.getWidth(),frame.getHeight(),frame.getData());
        if(result!=null){
            result.setInfo(createInfo(frame.isFlipped()));
        }
        return result;
    }

    private DecodeResult.ResultInfo createInfo(boolean i) {
        DecodeResult.ResultInfo resultInfo = new DecodeResult.ResultInfo();
        resultInfo.algorithm="build-in";
        resultInfo.flipped=i;
        return resultInfo;
    }

}
