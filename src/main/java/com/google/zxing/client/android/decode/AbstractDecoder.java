/*
 * Times the subclass's detect call on one frame and logs the cost. On a hit it stores the cost in
 * the result and logs its info, then passes the result, hit or null, to the listener. Because
 * decode is final, subclasses only supply detect, and this timing and reporting wraps every call.
 */
package com.google.zxing.client.android.decode;

import android.os.SystemClock;
import android.util.Log;

import com.google.zxing.client.android.DecodeResult;

import java.util.Locale;

public abstract class AbstractDecoder implements Decoder{

    @Override
    public final void decode(Frame frame, ResultListener listener) {
        long start= SystemClock.elapsedRealtime();
        DecodeResult result=detect(frame);
        long cost= SystemClock.elapsedRealtime()-start;
        Log.d("Code-Algorithm",String.format("%s decode index %d, cost %d",getClass().getSimpleName(),frame.getIndex(),cost));
        // With no listener the detect still runs, but its result is dropped.
        if(listener!=null){
            if(result!=null){
                result.setCostTime(cost);
                Log.d("Code-Algorithm",String.format("%s hit!",getClass().getSimpleName()));
                DecodeResult.ResultInfo info=result.getInfo();
                if(info!=null){
                    String msg= info.toString();
                    Log.d("Code-Algorithm",msg);
                    System.out.println(String.format(Locale.US,"%s:%s","Code-Algorithm",msg));
                }
            }
            // A miss is reported too, as null, so the listener hears about every frame.
            listener.onResult(frame, result);
        }
    }

    @Override
    public void release(){

    }

    protected abstract DecodeResult detect(Frame frame);

}
