/*
 * Process-wide lazy holders for the two sub-account callback handlers. Each getter creates a
 * default instance on first use. compareAndSet lets only one creation win when threads race, and
 * every caller then reads the stored instance.
 */
package com.meituan.epassport.subaccount.callback;

import com.meituan.epassport.subaccount.callback.handler.DefaultErrorHandler;
import com.meituan.epassport.subaccount.callback.handler.ModifyErrorHandler;

import java.util.concurrent.atomic.AtomicReference;

public class SubAccountHolder {
    private static final AtomicReference<ModifyErrorHandler> infoHandler = new AtomicReference<>();
    private static final AtomicReference<DefaultErrorHandler> errorHandler = new AtomicReference<>();

    public static ModifyErrorHandler getCallbackHandler() {
        if (infoHandler.get() == null) {
            // A racing thread's extra instance is discarded, and the winner's instance is
            // returned.
            infoHandler.compareAndSet(null, new ModifyErrorHandler());
        }
        return infoHandler.get();
    }

    public static DefaultErrorHandler getErrorHandler() {
        if (errorHandler.get() == null) {
            errorHandler.compareAndSet(null, new DefaultErrorHandler());
        }
        return errorHandler.get();
    }
}
