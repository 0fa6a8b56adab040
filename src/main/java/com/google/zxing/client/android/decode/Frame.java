/*
 * Holds one camera image as a byte buffer with its size, plus a frame index, timestamp and
 * duration, and optional crop data that a decoder can attach. Setters return the frame so calls
 * can chain. isValid requires exactly width*height bytes, one byte per pixel; for example, 640x480
 * needs 307200 bytes.
 */
package com.google.zxing.client.android.decode;

import android.graphics.Rect;
import android.support.annotation.Nullable;

public class Frame {

    private byte[] data;

    private int width;

    private int height;

    private int index;

    private long timestamp;

    private long duration;

    private Rect cropRect;

    private byte[] cropData;

    private int cropWidth;

    private int cropHeight;

    /**
     * Decoders copy this flag into their result info.
     */
    private boolean flipped;

    /**
     * A single linked frame: setNext clears the linked frame's own link, so a chain is at most two
     * frames long.
     */
    private Frame next;

    public Frame(int index, long timestamp, long duration){
        this.index=index;
        this.timestamp=timestamp;
        this.duration=duration;
    }

    public Frame setData(byte[] data, int width, int height){
        this.data=data;
        this.width=width;
        this.height=height;
        return this;
    }

    public byte[] getData(){
        return data;
    }

    public int getWidth(){
        return width;
    }

    public int getHeight(){
        return height;
    }

    public int getIndex(){
        return index;
    }

    public long getTimestamp(){
        return timestamp;
    }

    public long getDuration(){
        return duration;
    }

    public Frame setFlipped(boolean flipped){
        this.flipped=flipped;
        return this;
    }

    public boolean isFlipped() {
        return flipped;
    }

    /**
     * Kept apart from data, so setting a crop leaves the full image and its size untouched.
     */
    public Frame setCropData(byte[] data, int width, int height){
        this.cropData=data;
        this.cropWidth=width;
        this.cropHeight=height;
        return this;
    }

    public byte[] getCropData(){
        return cropData;
    }

    public int getCropWidth(){
        return cropWidth;
    }

    public int getCropHeight(){
        return cropHeight;
    }

    public Frame setCropRect(Rect rect){
        cropRect=rect;
        return this;
    }

    public Rect getCropRect(){
        return cropRect;
    }

    public Frame setNext(Frame next){
        this.next=next;
        if(next!=null) {
            next.setNext(null); // keep only one linked frame
        }
        return this;
    }

    @Nullable
    public Frame getNext(){
        return next;
    }

    public boolean isValid(){
        return data!=null
                &&width>0
                &&height>0
                &&width*height==data.length;
    }

}
