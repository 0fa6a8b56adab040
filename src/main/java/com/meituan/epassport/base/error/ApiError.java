package com.meituan.epassport.base.error;

/**
 * A failure as the screens show it: the message and whether a toast should carry it.
 */
public class ApiError extends Exception {
    private final boolean showToast;

    public ApiError(String message) {
        this(message, true);
    }

    public ApiError(String message, boolean showToast) {
        super(message);
        this.showToast = showToast;
    }

    public boolean shouldShowToast() {
        return showToast && getMessage() != null && !getMessage().isEmpty();
    }
}
