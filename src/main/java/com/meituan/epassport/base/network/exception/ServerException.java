package com.meituan.epassport.base.network.exception;

import com.meituan.epassport.libcore.networkv2.model.NormalResponse;

/**
 * An error answer of the sign-in service: its code, message and the data sent along (e.g. the
 * accounts of a 1046 mobile switch).
 */
public class ServerException extends RuntimeException {
    public final int code;
    public final String message;
    private final Object data;

    public ServerException(int code, String message, Object data) {
        super(message);
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public Object getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    /**
     * The request code a verification error (e.g. 2031, face check needed) carries in its data.
     */
    public String getRequestCode() {
        return data instanceof NormalResponse ? ((NormalResponse) data).getRequestCode() : null;
    }
}
