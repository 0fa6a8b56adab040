/*
 * Holds a decoded text and its format, plus how it was decoded and how long it took; both of those
 * are set after construction.
 */
package com.google.zxing.client.android;

import com.google.zxing.BarcodeFormat;

/**
 * The text of a decoded code with its format, how it was found and how long it took.
 */
public class DecodeResult {

    private final String text;

    private final BarcodeFormat format;

    /**
     * Null until setInfo() is called; toString() then prints "null" for it.
     */
    private ResultInfo info;

    /**
     * Stays 0 until setCostTime() is called.
     */
    private long costTime;

    public DecodeResult(String text, BarcodeFormat format) {
        this.text = text;
        this.format = format;
    }

    /**
     * The decoded text.
     */
    public String getText() {
        return text;
    }

    public ResultInfo getInfo() {
        return info;
    }

    public void setInfo(ResultInfo info) {
        this.info = info;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    @Override
    public String toString() {
        return format + ":" + text + " (" + costTime + " ms, " + info + ")";
    }

    /**
     * Plain mutable fields with no checks; a decoder fills them in after it finds a result.
     */
    public static class ResultInfo {
        public String algorithm;
        public String binary;
        public boolean cropped;
        public boolean flipped;

        @Override
        public String toString() {
            return "algorithm=" + algorithm + ", binary=" + binary + ", cropped=" + cropped + ", flipped=" + flipped;
        }
    }
}
