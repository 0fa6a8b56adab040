/*
 * Hands each frame to every child in array order, with all of them reporting through this
 * composite to the current listener; when the children are threaded, their decodes overlap.
 */
package com.google.zxing.client.android.decode.strategy;

import com.google.zxing.client.android.decode.CompositeDecoder;
import com.google.zxing.client.android.decode.Decoder;
import com.google.zxing.client.android.decode.Frame;

public class ParallelDecoder extends CompositeDecoder {

    public ParallelDecoder(Decoder... decoders){
        super(decoders);
    }

    @Override
    public void process(Frame frame) {
        for(Decoder decoder:decoders){
            decoder.decode(frame, this);
        }
    }

}
