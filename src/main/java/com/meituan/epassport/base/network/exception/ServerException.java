package com.meituan.epassport.base.network.exception;

/**
 * An error answer of the sign-in service: its code, message and the data sent along (e.g. the
 * accounts of a 1046 mobile switch).
 */
public class ServerException extends RuntimeException {
    public final int code;
    private final Object data;

    public ServerException(int code, String message, Object data) {
        super(message);
        this.code = code;
        this.data = data;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public Object getData() {
        return data;
    }

    public String getRequestCode() {
        return data instanceof String ? (String) data : null;
    }
}
