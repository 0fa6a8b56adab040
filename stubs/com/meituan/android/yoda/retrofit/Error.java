// Stand-in for the verification SDK's error of a failed check (outside code, not served by any registry).
package com.meituan.android.yoda.retrofit;

public class Error {
    public final int code;
    public final String message;

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
