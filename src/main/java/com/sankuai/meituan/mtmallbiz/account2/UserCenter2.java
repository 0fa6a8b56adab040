/*
 * Holds the global state that comes from logging in, behind one shared instance. Account reads
 * (user, token, login name, biz account id) go straight to EPassportSdkManager, and being logged
 * in means only that the token is non-empty. logout runs through the SDK with a wrapper callback
 * that passes at most one result to the caller and then calls onLogout; forceLogout reaches
 * onLogout directly. onLogout tears down session services in a fixed order: Pike tags are unbound
 * with the current merchant and account ids, the Pike client is stopped, caches are cleared, the
 * guide page is opened when an activity is given, performance monitoring is disabled and IM is
 * disconnected. A separate list of login-state listeners is kept and notified on request.
 */
package com.sankuai.meituan.mtmallbiz.account2;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.datastore.User;
import com.sankuai.meituan.mtmallbiz.im.manager.IMManager;
import com.sankuai.meituan.mtmallbiz.pike.PikeConnectionMonitor;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.meituan.mtmallbiz.utils.ToastUtils;
import com.sankuai.waimai.router.a_2;

import java.util.ArrayList;
import java.util.List;

/**
 * 单例：登录产生的全局内容
 */
public class UserCenter2 {
    private static final String TAG = "UserCenterSingleton";

    /**
     * The holder calls newInstance to build the shared instance that getInstance returns.
     */
    private final static LazySingleton<UserCenter2> instanceHolder = new LazySingleton<UserCenter2>() {
        @Override
        protected UserCenter2 newInstance() {
            return new UserCenter2();
        }
    };

    public static UserCenter2 getInstance() {
        return instanceHolder.get();
    }

    /**
     * Listeners are kept in the order they were added. add does not check for duplicates, so one
     * listener can appear twice, and each remove call drops one occurrence.
     */
    private final List<LoginStateListener> listeners;

    public UserCenter2() {
        listeners = new ArrayList<>();
    }

    /**
     * 返回文本型的userID
     */
    public String getUserIdText() {
        // With no user the id falls back to 0, so this returns the text "0" rather than null.
        return String.valueOf(getBizAcctIdOrZero());
    }

    public int getBizAcctIdOrZero() {
        User user = getUser();
        if (user == null) {
            return 0;
        } else {
            return user.getBizAcctId();
        }
    }

    public String getToken() {
        return EPassportSdkManager.getToken();
    }

    @Nullable
    public User getUser() {
        User user = null;
        // Any Throwable from the SDK is logged and swallowed, so callers see either a user or
        // null, never an exception.
        try {
            user = EPassportSdkManager.getAccount();
        } catch (Throwable throwable) {
            Logger.info(TAG, "getUser: EPassportPersistUtil.getAccount() == null !");
            throwable.printStackTrace();
        }
        return user;
    }

    public String getLoginName() {
        return EPassportSdkManager.getLogin();
    }

    public boolean isLoggedIn() {
        // Login state comes only from the token: a null or empty token means logged out, whatever
        // getUser returns.
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * WARNING: 不可以随意调用
     */
    public void clearUser() {
        Logger.debug(TAG, "clearUser() called");
        com.meituan.epassport.base.datastore.TokenStore.clearToken();
    }

    public void forceLogout(String reason) {
        Logger.info(TAG, "forceLogout: " + isLoggedIn());
        // A forced logout while no token exists does nothing, not even the toast. The resumed
        // activity may be null; onLogout then still tears down the services but skips the
        // guide-page jump and the activity cleanup.
        if (isLoggedIn()) {
            if (!TextUtils.isEmpty(reason)) {
                ToastUtils.show(reason);
            }
            onLogout(ActivityStackManager.getInstance().getResumedActivity());
        }
    }

    public void logout(Activity activity, @NonNull com.meituan.epassport.base.network.LogoutCallback callback) {
        // The SDK gets the application context, while the activity travels inside the wrapper so
        // that a successful logout can hand it to onLogout.
        EPassportSdkManager.logout(AppContextHolder.getAppContext(), new LogoutCallback(activity, callback));
    }

    /**
     * The loggedOut flag lets the caller's callback receive at most one of onSuccess() or onFailure(String).
     * onSuccess() still runs onLogout on every call. onFailure(String) never runs it.
     */
    private static class LogoutCallback implements com.meituan.epassport.base.network.LogoutCallback {
        private final Activity activity;
        private final com.meituan.epassport.base.network.LogoutCallback callback;
        private boolean loggedOut;

        private LogoutCallback(Activity activity, com.meituan.epassport.base.network.LogoutCallback callback) {
            this.activity = activity;
            this.callback = callback;
            this.loggedOut = false;
        }

        @Override
        public void onSuccess() {
            Logger.info(TAG, "onLogoutSuccess");
            if (!loggedOut) {
                if (null != callback) {
                    callback.onSuccess();
                }
                loggedOut = true;
            }
            getInstance().onLogout(activity);
        }

        @Override
        public void onFailure(String reason) {
            Logger.info(TAG, "onLogoutFailure: " + reason);
            if (loggedOut) {
                return;
            }
            loggedOut = true;
            if (null == callback) {
                return;
            }
            callback.onFailure(reason);
        }
    }


    /**
     * 添加账号状态监听器
     */
    public void addListener(LoginStateListener listener) {
        // Null listeners are never stored; notifyListeners also skips nulls while iterating.
        if (null == listener) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * 移除账号状态监听器
     */
    public void removeListener(LoginStateListener listener) {
        if (null == listener) {
            return;
        }
        listeners.remove(listener);
    }

    /**
     * 通知账号状态监听器
     */
    public void notifyListeners(boolean loginIn) {
        // A copy is iterated, so a listener may remove itself from inside onLoginStateChanged.
        if (listeners.isEmpty()) {
            return;
        }
        for (LoginStateListener listener : new ArrayList<>(listeners)) {
            if (null == listener) {
                continue;
            }
            listener.onLoginStateChanged(loginIn);
        }
    }

    public void onLogout(Activity activity) {
        Logger.debug(TAG, "onLogout() called " + (null != activity));
        // The tags are unbound with the current merchant and account ids before the Pike client is
        // stopped.
        PikeConnectionMonitor.getInstance().unbindTags(
                MerchantInfoManager.getInstance().getMerchantId(),
                MerchantInfoManager.getInstance().getAccountId()
        );
        PikeConnectionMonitor.getInstance().stop();
        CacheResetManager.getInstance().clearCaches();

        if (null != activity) {
            //跳转引导页
            a_2.a(activity, "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/mtf?mtf_page=guide_index");
            // Other activities are finished only when an activity was given, and only after the
            // guide-page call on it.
            ActivityStackManager.getInstance().finishOtherActivities();
        }

        PerformanceMonitor.getInstance().setEnabled(false);

        IMManager.getInstance().disconnect();
    }

    public interface LoginStateListener {
        /**
         * 登录状态变化
         *
         * @param login true:已登录; false: 未登录
         */
        void onLoginStateChanged(boolean login);
    }
}
