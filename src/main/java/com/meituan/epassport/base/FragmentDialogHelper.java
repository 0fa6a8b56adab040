package com.meituan.epassport.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.j;

import com.meituan.epassport.base.error.ApiError;

public class FragmentDialogHelper {

    /**
     * Returns false without showing when g() is true. Returns true only when the show call
     * completes; an exception from that call also gives false.
     */
    public static <U> boolean show(j fragmentManager,
            Class<? extends SmsVerifyFragment> clz,
            @NonNull SmsVerifyFragment.ResultListener<U> listener,
            Bundle args) throws ApiError {
        if (fragmentManager.g() == true) {
            return false;
        }

        boolean result = false;
        Throwable throwable = null;
        try {
            fragmentManager.b();
            // The lookup tag is the simple class name, so an earlier instance of the same class is
            // removed first.
            SmsVerifyFragment dialog = (SmsVerifyFragment) fragmentManager
                    .a(clz.getSimpleName());
            if (dialog != null) {
                fragmentManager.a().a(dialog).d();
            }
            // clz must have an accessible no-argument constructor.
            dialog = clz.newInstance();
            dialog.setArguments(args);
            dialog.setResultListener(listener);
            try {
                dialog.a(fragmentManager, clz.getSimpleName());
                result = true;
            } catch (Exception e) {
            }
        } catch (Throwable e) {
            throwable = e;
        }
        if (throwable != null) {
            // Any other failure is rethrown as an ApiError, without the original throwable
            // attached.
            throw new ApiError("cannot show SMS verification fragment");
        }
        return result;
    }

}
