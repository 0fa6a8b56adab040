/*
 * Keeps one lazily built decoder per type code and sends each valid frame to the decoder for the
 * requested type, with itself as listener. The first non-null result goes to the outer listener,
 * after which every cached decoder is released and dropped, so the next frame builds fresh ones.
 * After shutdown, frames and results are ignored. The public methods are synchronized, so results
 * arriving on decoder threads are serialized with decode calls.
 */
package com.google.zxing.client.android.decode;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.google.zxing.client.android.DecodeResult;
import com.google.zxing.client.android.decode.detector.BuildInDecoder;
import com.google.zxing.client.android.decode.detector.MTQrDecoder;
import com.google.zxing.client.android.decode.detector.MbarDecoder;
import com.google.zxing.client.android.decode.detector.QrCodeDecoder;
import com.google.zxing.client.android.decode.strategy.ParallelDecoder;
import com.google.zxing.client.android.decode.strategy.RoundRobinDecoder;
import com.google.zxing.client.android.decode.strategy.TimedDecoder;

public class DecoderManager implements ResultListener{

    private Context appContext;

    private ResultListener listener;

    private SparseArray<Decoder> decoders=new SparseArray<Decoder>();

    private boolean released;

    public DecoderManager(Context context, ResultListener listener) {
        appContext = context.getApplicationContext();
        this.listener = listener;
    }

    public synchronized void decode(int type, Frame frame){
        // Frames failing isValid, for example those whose data length differs from width*height,
        // are dropped before any decoder is built.
        if(!released&&frame!=null&&frame.isValid()){
            Decoder decoder = decoders.get(type);
            if(decoder==null){
                decoder=createDecoder(type);
                if(decoder!=null){
                    decoders.put(type, decoder);
                }else{
                    // An unknown type code builds nothing, and the frame is skipped.
                    return;
                }
            }
            Log.d("Code-DecoderManager",String.format("frame index %d, type %d",frame.getIndex(),type));
            decoder.decode(frame,this);
        }
    }

    @Override
    public synchronized void onResult(Frame frame, DecodeResult result){
        // Null results are misses and are ignored, so decoding carries on.
        if(result!=null&&!released){
            if(listener!=null){
                listener.onResult(frame, result);
            }
            clearDecoders();
        }
    }

    private Decoder createDecoder(int type) {
        switch (type){
            case 0:
                return CompositeDecoder.wrap(new BuildInDecoder());
            case 1:
                return CompositeDecoder.wrap(new MbarDecoder(0));
            case 2:
                return CompositeDecoder.wrap(new QrCodeDecoder(appContext,false));
            case 3:
                CompositeDecoder zxing = CompositeDecoder.wrap(new QrCodeDecoder(appContext, true));
                // Type 3 runs the two QR decoders side by side, each on its own thread, with the
                // second at thread priority 10, below the default 0.
                CompositeDecoder mtqrcode =  CompositeDecoder.wrapWithPriority(new MTQrDecoder(),10);
                Decoder fast = new ParallelDecoder(zxing, mtqrcode);
                CompositeDecoder mbar = CompositeDecoder.wrap(new MbarDecoder(1));
                // Alternates frames between the mbar decoder and the parallel pair.
                Decoder local = new RoundRobinDecoder(mbar, fast);
                // after 3 seconds the mbar decoder takes turns with the fast ones
                return new TimedDecoder(new int[]{0,3},fast,local);
            default:
                return null;

        }
    }

    public synchronized void clearDecoders(){
        for(int i=0,len=decoders.size();i<len;i++){
            // Release lets each threaded decoder stop its thread.
            decoders.get(decoders.keyAt(i)).release();
        }
        decoders.clear();
    }

    public synchronized void shutdown() {
        released=true;
        // Dropping the listener and context means a result already in flight has nowhere to go,
        // and the check on released stops it anyway.
        listener=null;
        appContext=null;
        clearDecoders();
    }
}
