/*
 * Holds the login and sign-up hooks in volatile fields, each starting at one shared default
 * instance and falling back to it, so neither getter returns null. Passing null to a setter has
 * the same effect as the matching clear method. Screens read the current hook each time through
 * getInstance or getSignUpHook.
 */
package com.meituan.epassport.base.service;

import com.meituan.epassport.base.hook.EPassportLoginHook;
import com.meituan.epassport.base.hook.EPassportSignUpHook;

/**
 * The hooks the host app set for the login and sign-up screens; without one the screens react on
 * their own.
 */
public final class SdkServices {
    private static final EPassportLoginHook DEFAULT_LOGIN_HOOK = new EPassportLoginHook();
    private static final EPassportSignUpHook DEFAULT_SIGN_UP_HOOK = new EPassportSignUpHook();
    /**
     * volatile, so a hook set on one thread is seen by screens that read it on another.
     */
    private static volatile EPassportLoginHook loginHook = DEFAULT_LOGIN_HOOK;
    private static volatile EPassportSignUpHook signUpHook = DEFAULT_SIGN_UP_HOOK;

    private SdkServices() {
    }

    public static void setLoginHook(EPassportLoginHook hook) {
        loginHook = hook == null ? DEFAULT_LOGIN_HOOK : hook;
    }

    public static void clearLoginHook() {
        loginHook = DEFAULT_LOGIN_HOOK;
    }

    public static void setSignUpHook(EPassportSignUpHook hook) {
        signUpHook = hook == null ? DEFAULT_SIGN_UP_HOOK : hook;
    }

    public static void clearSignUpHook() {
        signUpHook = DEFAULT_SIGN_UP_HOOK;
    }

    /**
     * Returns the current login hook, not a new instance.
     */
    public static EPassportLoginHook getInstance() {
        return loginHook;
    }

    public static EPassportSignUpHook getSignUpHook() {
        return signUpHook;
    }
}
