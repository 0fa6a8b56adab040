/*
 * Picks one child per frame by the seconds elapsed since the first frame it processed, treating
 * each timeList entry as the start second of the child at the same index.
 */
package com.google.zxing.client.android.decode.strategy;

import android.os.SystemClock;

import com.google.zxing.client.android.decode.CompositeDecoder;
import com.google.zxing.client.android.decode.Decoder;
import com.google.zxing.client.android.decode.Frame;

public class TimedDecoder extends CompositeDecoder {

    private int[] timeList;

    /**
     * -1 means no frame yet; the clock starts on the first process call and is never reset.
     */
    private long startTime=-1;

    public TimedDecoder(int[] timeList,Decoder... decoders){
        super(decoders);
        if(timeList==null){
            throw new RuntimeException("time list can't be null");
        }
        if(decoders.length!=timeList.length){
            throw new RuntimeException("decoders'size didn't match timeList's");
        }
        this.timeList=timeList;
    }

    @Override
    public void process(Frame frame) {
        long now= SystemClock.elapsedRealtime();
        if(startTime<0){
            startTime=now;
        }
        // Whole seconds, truncated: with timeList {0,3}, 2999 ms gives 2 and child 0, while 3000
        // ms gives 3 and child 1.
        long seconds= (now-startTime)/1000;
        // use the last decoder whose start second has been reached
        for(int i=count-1;i>=0;--i){
            // If no start second has been reached, for example when the first entry is above 0,
            // the frame goes to no child.
            if(seconds>=timeList[i]){
                decoders[i].decode(frame, this);
                break;
            }
        }
    }

}
