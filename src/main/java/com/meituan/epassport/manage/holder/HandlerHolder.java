/*
 * Keeps one lazily created instance of each handler type and exposes them in two ways: through
 * static getters, and through instance methods on a singleton. Each instance method forwards one
 * kind of failure to the matching handler method and returns its answer. The references are
 * private and are only ever filled with the default handler classes, whose methods all return
 * false. A caller such as AddAccountFragment treats false as not handled and falls back to its own
 * message.
 */
package com.meituan.epassport.manage.holder;

import com.meituan.epassport.manage.holder.callback.AccountErrorHandler;
import com.meituan.epassport.manage.holder.callback.ExpiredHandler;
import com.meituan.epassport.manage.holder.callback.ForceLogoutHandler;
import com.meituan.epassport.manage.holder.callback.NetworkErrorHandler;
import com.meituan.epassport.manage.holder.callback.PasswordErrorHandler;
import com.meituan.epassport.manage.holder.callback.SessionErrorHandler;
import com.meituan.epassport.manage.holder.callback.TokenResultHandler;

import android.support.v4.app.FragmentActivity;

import java.util.concurrent.atomic.AtomicReference;

public class HandlerHolder {

    /**
     * Each field starts empty and is set at most once, by compareAndSet from null in its getter.
     */
    private static final AtomicReference<ExpiredHandler> expiredHandler = new
            AtomicReference<>();

    private static final AtomicReference<NetworkErrorHandler> networkErrorHandler = new
            AtomicReference<>();

    private static final AtomicReference<SessionErrorHandler> sessionErrorHandler = new
            AtomicReference<>();

    private static final AtomicReference<PasswordErrorHandler> passwordErrorHandler = new
            AtomicReference<>();

    private static final AtomicReference<ForceLogoutHandler> forceLogoutHandler = new
            AtomicReference<>();

    private static final AtomicReference<AccountErrorHandler> accountErrorHandler = new
            AtomicReference<>();

    private static final AtomicReference<TokenResultHandler> tokenResultHandler = new
            AtomicReference<>();


    /**
     * Lazy creation that tolerates races. If two threads both see null, both build a handler but
     * only the first compareAndSet stores it. The losing instance is dropped, and both threads
     * return the stored one through the final get. The other getters follow the same pattern.
     */
    public static ExpiredHandler getExpiredHandler() {
        if (expiredHandler.get() == null) {
            expiredHandler.compareAndSet(null, new ExpiredHandler());
        }
        return expiredHandler.get();
    }

    public static NetworkErrorHandler getNetworkErrorHandler() {
        if (networkErrorHandler.get() == null) {
            networkErrorHandler.compareAndSet(null, new NetworkErrorHandler());
        }
        return networkErrorHandler.get();
    }

    public static SessionErrorHandler getSessionErrorHandler() {
        if (sessionErrorHandler.get() == null) {
            sessionErrorHandler.compareAndSet(null, new SessionErrorHandler());
        }
        return sessionErrorHandler.get();
    }

    public static PasswordErrorHandler getPasswordErrorHandler() {
        if (passwordErrorHandler.get() == null) {
            passwordErrorHandler.compareAndSet(null, new PasswordErrorHandler());
        }
        return passwordErrorHandler.get();
    }

    public static ForceLogoutHandler getForceLogoutHandler() {
        if (forceLogoutHandler.get() == null) {
            forceLogoutHandler.compareAndSet(null, new ForceLogoutHandler());
        }
        return forceLogoutHandler.get();
    }

    public static AccountErrorHandler getAccountErrorHandler() {
        if (accountErrorHandler.get() == null) {
            accountErrorHandler.compareAndSet(null, new AccountErrorHandler());
        }
        return accountErrorHandler.get();
    }

    public static TokenResultHandler getTokenResultHandler() {
        if (tokenResultHandler.get() == null) {
            tokenResultHandler.compareAndSet(null, new TokenResultHandler());
        }
        return tokenResultHandler.get();
    }

    /**
     * Created eagerly; it holds no state, since every instance method reads the static handlers.
     */
    private static final HandlerHolder INSTANCE = new HandlerHolder();

    /**
     * The same handlers, reached by what happened on the bind-phone pages.
     */
    public static HandlerHolder getInstance() {
        return INSTANCE;
    }

    /**
     * handleError goes to handleFailure, while handleAccountError goes to handleServerFailure;
     * both are on AccountErrorHandler but are separate hooks.
     */
    public boolean handleError(FragmentActivity activity, Throwable error) {
        return getAccountErrorHandler().handleFailure(activity, error);
    }

    public boolean handleAccountError(FragmentActivity activity, Throwable error) {
        return getAccountErrorHandler().handleServerFailure(activity, error);
    }

    public boolean handleNetworkError(FragmentActivity activity, Throwable error) {
        return getNetworkErrorHandler().onNetworkErrorDetail(activity, error);
    }

    public boolean handlePasswordError(FragmentActivity activity, Throwable error) {
        return getPasswordErrorHandler().onPasswordErrorDetail(activity, error);
    }

    public boolean handleSessionError(FragmentActivity activity, Throwable error) {
        return getSessionErrorHandler().onSessionError(activity, error);
    }

    /**
     * Forwards to onBindResult, not to the token success or error hooks that AddAccountFragment
     * calls.
     */
    public boolean handleTokenResult(FragmentActivity activity, String phone, String message) {
        return getTokenResultHandler().onBindResult(activity, phone, message);
    }
}
