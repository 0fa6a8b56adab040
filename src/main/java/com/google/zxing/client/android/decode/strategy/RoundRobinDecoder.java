/*
 * Sends each frame to exactly one child, cycling through the children in order.
 */
package com.google.zxing.client.android.decode.strategy;

import com.google.zxing.client.android.decode.CompositeDecoder;
import com.google.zxing.client.android.decode.Decoder;
import com.google.zxing.client.android.decode.Frame;

public class RoundRobinDecoder extends CompositeDecoder {

    private int counter;

    public RoundRobinDecoder(Decoder... decoders){
        super(decoders);
    }

    @Override
    public void process(Frame frame) {
        if(frame==null){
            return;
        }
        // With two children, counter values 0, 1 and 2 pick children 0, 1 and 0.
        decoders[(counter++)%count].decode(frame, this);
    }

}
