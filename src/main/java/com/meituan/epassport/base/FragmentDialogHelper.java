/*
 * Shows one SmsVerifyFragment of the given class, tagged with its simple class name, after
 * removing any instance already under that tag.
 */
package com.meituan.epassport.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;

import com.meituan.epassport.base.error.ApiError;

public class FragmentDialogHelper {

    public static <U> boolean show(FragmentManager fragmentManager,
            Class<? extends SmsVerifyFragment> clz,
            @NonNull SmsVerifyFragment.ResultListener<U> listener,
            Bundle args) throws ApiError {
        // Returns false once state is saved, since a commit at that point would throw.
        if (fragmentManager.isStateSaved() == true) {
            return false;
        }

        boolean result = false;
        Throwable throwable = null;
        try {
            // Flushes queued transactions so findFragmentByTag also sees dialogs added just before
            // this call.
            fragmentManager.executePendingTransactions();
            SmsVerifyFragment dialog = (SmsVerifyFragment) fragmentManager
                    .findFragmentByTag(clz.getSimpleName());
            if (dialog != null) {
                fragmentManager.beginTransaction().remove(dialog).commit();
            }
            dialog = clz.newInstance();
            dialog.setArguments(args);
            dialog.setResultListener(listener);
            // A failure inside show only leaves the result false. Earlier failures, such as
            // newInstance throwing, are rethrown as ApiError.
            try {
                dialog.show(fragmentManager, clz.getSimpleName());
                result = true;
            } catch (Exception e) {
            }
        } catch (Throwable e) {
            throwable = e;
        }
        if (throwable != null) {
            throw new ApiError("cannot show SMS verification fragment");
        }
        return result;
    }

}
