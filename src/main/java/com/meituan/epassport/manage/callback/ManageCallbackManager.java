package com.meituan.epassport.manage.callback;

import android.app.Activity;

/**
 * Where the host app takes over the end of an account management flow; without a callback the
 * screens end the flow themselves.
 */
public class ManageCallbackManager {
    private static final ManageCallbackManager INSTANCE = new ManageCallbackManager();
    private FindPasswordCallback findPasswordCallback;

    public interface FindPasswordCallback {
        /**
         * @return true when the app handles the reset password itself
         */
        boolean onFindPasswordSuccess(Activity activity);
    }

    public static ManageCallbackManager getInstance() {
        return INSTANCE;
    }

    public void setFindPasswordCallback(FindPasswordCallback callback) {
        findPasswordCallback = callback;
    }

    public boolean onFindPasswordSuccess(Activity activity) {
        return findPasswordCallback != null && findPasswordCallback.onFindPasswordSuccess(activity);
    }
}
