package com.meituan.epassport;

/**
 * An error of the older screens; a shown one carries the message the user sees.
 */
public class EpassportException extends Exception {
    private final boolean show;

    public EpassportException(String message) {
        this(message, false);
    }

    public EpassportException(String message, boolean show) {
        super(message);
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
