package com.meituan.epassport.base.router;

import android.app.Activity;

/**
 * The screen that binds a phone to an account logged in without one. It belongs to the account
 * management part, which the login part finds by name.
 */
public final class BindMobileRouter {
    private static final String MANAGE_BIND_ACTIVITY = "com.meituan.epassport.manage.loginbind.EPassportLoginBindPhoneActivity";
    private static final BindMobileRouter INSTANCE = new BindMobileRouter();
    private volatile Class<? extends Activity> bindMobileActivity;

    private BindMobileRouter() {
    }

    public static BindMobileRouter getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public Class<? extends Activity> getBindMobileActivity() {
        if (bindMobileActivity == null) {
            try {
                bindMobileActivity = (Class<? extends Activity>) Class.forName(MANAGE_BIND_ACTIVITY);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("no bind-phone screen in this build", e);
            }
        }
        return bindMobileActivity;
    }
}
