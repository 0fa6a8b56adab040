/*
 * Base for decoders that route a frame to child decoders. decode stores the caller's listener and
 * calls the subclass's process, and children report back through this object's onResult, which
 * forwards to whichever listener is current. The wrap helpers put a decoder on its own thread by
 * way of ThreadedDecoder, or reuse the decoder when it already is one.
 */
package com.google.zxing.client.android.decode;

import android.support.annotation.NonNull;

import com.google.zxing.client.android.DecodeResult;
import com.google.zxing.client.android.decode.strategy.ThreadedDecoder;

public abstract class CompositeDecoder implements Decoder,ResultListener {

    @NonNull
    protected Decoder[] decoders;

    protected int count;

    /**
     * Volatile because children on other threads read it in onResult; each decode call replaces
     * it, so results go to the latest caller.
     */
    protected volatile ResultListener callback;

    public CompositeDecoder(Decoder... decoders){
        if(decoders == null || decoders.length==0){
            throw new RuntimeException("decoders can't be empty ");
        }
        this.decoders = decoders;
        this.count = decoders.length;
    }

    @Override
    public final void decode(Frame frame, ResultListener listener) {
        callback=listener;
        process(frame);
    }

    @Override
    public void release() {
        callback=null;
        for(Decoder decoder : decoders){
            decoder.release();
        }
    }

    @Override
    public void onResult(Frame frame, DecodeResult result){
        // Read once into a local so that a concurrent release setting it to null cannot slip in
        // between the check and the call.
        ResultListener current=callback;
        if(current!=null){
            current.onResult(frame, result);
        }
    }

    public static CompositeDecoder wrap(Decoder decoder){
        if(decoder instanceof ThreadedDecoder){
            ThreadedDecoder threadedDecoder= (ThreadedDecoder) decoder;
            // An existing ThreadedDecoder is reset to priority 0 here rather than keeping its own
            // value.
            threadedDecoder.setPriority(0);
            return threadedDecoder;
        }
        return new ThreadedDecoder(decoder);
    }

    public static CompositeDecoder wrapWithPriority(Decoder decoder,int priority) {
        if (decoder instanceof ThreadedDecoder) {
            ThreadedDecoder threadedDecoder = (ThreadedDecoder) decoder;
            threadedDecoder.setPriority(priority);
            return threadedDecoder;
        }
        return new ThreadedDecoder(decoder, priority);
    }

    protected abstract void process(Frame frame);
}
