package com.meituan.epassport.core.error;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.network.exception.ServerException;

import java.io.IOException;

/**
 * Turns a failed request into the error the older screens show: the sign-in service's message, or
 * the network error text when the service was not reached.
 */
public class ErrorHandler {
    private static final ErrorHandler INSTANCE = new ErrorHandler();

    public static ErrorHandler getInstance() {
        return INSTANCE;
    }

    public EpassportException convert(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        if (throwable instanceof ServerException) {
            return new EpassportException(((ServerException) throwable).message, true);
        }
        if (throwable instanceof IOException) {
            return new EpassportException(EPassportSdkManager.getContext().getString(R.string.epassport_network_error), true);
        }
        return new EpassportException(throwable.getMessage(), false);
    }
}
