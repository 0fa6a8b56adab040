/*
 * Runs one wrapped decoder on a worker thread started by the first frame, so process returns at
 * once. Only the newest frame is kept: process overwrites pending and wakes the thread, which
 * decodes pending when it differs from the frame it last decoded and otherwise waits. Frames
 * arriving during a decode are skipped, except the latest. release stops the loop, and the thread
 * exits at its next check.
 */
package com.google.zxing.client.android.decode.strategy;

import android.os.Process;

import com.google.zxing.client.android.decode.CompositeDecoder;
import com.google.zxing.client.android.decode.Decoder;
import com.google.zxing.client.android.decode.Frame;

public class ThreadedDecoder extends CompositeDecoder implements Runnable {

    private volatile boolean stopped;

    private Thread thread;

    private final Object lock=new Object();

    /**
     * Compared by identity with last, so the same frame object passed twice in a row is decoded
     * only once.
     */
    private volatile Frame pending;

    private volatile Frame last;

    /**
     * Read only when the thread starts, so setPriority after the first frame does not change the
     * running thread.
     */
    private int priority;

    public ThreadedDecoder(Decoder decoder){
        this(decoder, 0);
    }

    public ThreadedDecoder(Decoder decoder, int priority) {
        super(decoder);
        this.priority=priority;
    }

    public void setPriority(int priority){
        this.priority=priority;
    }

    @Override
    public void process(Frame frame) {
        if(frame!=null&&!stopped){
            synchronized (lock) {
                if(stopped){
                    return;
                }
                pending = frame;
                if(thread==null){
                    thread=new Thread(this);
                    // Named after the wrapped decoder's class so the thread can be told apart in
                    // thread listings.
                    thread.setName(decoders[0].getClass().getSimpleName());
                    thread.start();
                }
                lock.notifyAll();
            }
        }
    }

    @Override
    public void release() {
        super.release();
        synchronized (lock){
            stopped =true;
            // The thread is not joined, so a decode already running finishes; its result reaches
            // onResult, where the callback cleared by super.release drops it.
            thread=null;
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        Process.setThreadPriority(priority);
        while(!stopped){
            Frame toQueue;
            synchronized (lock){
                if(stopped){
                    return;
                }
                if(pending==last){
                    try {
                        lock.wait(); // wait for a new frame
                    } catch (InterruptedException e) {
                    }
                    // Loops back to recheck stopped and pending after any wake-up, including an
                    // interrupt.
                    continue;
                }
                toQueue=pending;
            }
            if(toQueue!=null){ // decode outside the lock
                decoders[0].decode(toQueue, this);
                last = toQueue;
            }
        }
    }

}
