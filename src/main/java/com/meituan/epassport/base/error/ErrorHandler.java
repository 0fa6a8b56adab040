package com.meituan.epassport.base.error;

import com.meituan.epassport.R;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.util.StringUtils;

import java.io.IOException;

/**
 * Turns any failure of a request into an ApiError. Errors that ErrorRetryHelper already showed in a
 * dialog (account locked) carry no toast.
 */
public class ErrorHandler {
    public static final int CODE_ACCOUNT_LOCKED = 1003;
    private static final ErrorHandler INSTANCE = new ErrorHandler();

    public static ErrorHandler getInstance() {
        return INSTANCE;
    }

    public ApiError parse(Throwable e) {
        if (e == null) {
            return null;
        }
        if (e instanceof ApiError) {
            return (ApiError) e;
        }
        if (e instanceof ServerException) {
            ServerException se = (ServerException) e;
            return new ApiError(se.getErrorMessage(), se.code != CODE_ACCOUNT_LOCKED);
        }
        if (e instanceof IOException) {
            return new ApiError(StringUtils.getStringById(R.string.epassport_network_error));
        }
        return new ApiError(e.getMessage());
    }
}
