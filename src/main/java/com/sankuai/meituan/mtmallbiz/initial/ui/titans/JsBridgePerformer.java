/*
 * Answers the web container's JavaScript bridge calls with this app's account, location and device
 * state, read from shared singletons such as UserCenter2, LocationHolder and DeviceFingerprint.
 * Each handler ends in the delegate's success or fail callback, or in a fixed error-code string
 * sent through BaseJsHandler. Login and logout replies arrive later, from a login-state listener
 * and a logout callback. Fingerprint replies come from the container's thread pool.
 */
package com.sankuai.meituan.mtmallbiz.initial.ui.titans;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.l.a.e;
import com.dianping.l.c;
import com.dianping.l.d;
import com.dianping.l.f;
import com.dianping.l.g;
import com.dianping.l.h;
import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.titansadapter.AbstractJSBPerformer;
import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.base.network.LogoutCallback;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.sankuai.meituan.android.knb.KNBRuntime;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.account2.ActivityStackManager;
import com.sankuai.meituan.mtmallbiz.account2.DeviceFingerprint;
import com.sankuai.meituan.mtmallbiz.account2.LocationHolder;
import com.sankuai.meituan.mtmallbiz.account2.UserCenter2;

public class JsBridgePerformer extends AbstractJSBPerformer {
    /**
     * Reused by every getCityInfo call. Only the "host" entry is ever written, so each report
     * overwrites the previous page address. The initial capacity of 1 matches that single key.
     */
    android.support.v4.util.ArrayMap<String, Object> reportParams = new android.support.v4.util.ArrayMap<>(1);

    public JsBridgePerformer(Context applicationContext) {
    }

    //未实现
    @Override
    public void bind(com.dianping.l.a.a_2 params, IJSHandlerDelegate<Object> delegate) {
        ((BaseJsHandler) delegate).jsCallbackErrorMsg("ERR_NOT_IMPLEMENTED");
    }

    //登录
    @Override
    public void login(IJSHandlerDelegate<f> delegate) {
        // Error replies cast the delegate to BaseJsHandler, so every delegate handed to this class
        // must be one or the cast throws.
        if (UserCenter2.getInstance().isLoggedIn()) {
            ((BaseJsHandler) delegate).jsCallbackErrorMsg("HAS_LOGGED_IN");
        } else {
            // The page is answered once the user has logged in, not when the login page opens.
            UserCenter2.getInstance().addListener(new UserCenter2.LoginStateListener() {
                @Override
                public void onLoginStateChanged(boolean login) {
                    // A false state leaves the listener registered. Only the first successful
                    // login removes it and answers the page.
                    if (login) {
                        UserCenter2.getInstance().removeListener(this);
                        delegate.successCallback(null);
                    }
                }
            });
            // The listener is added before routing, so no login completed after the page opens can
            // be missed. Routing uses the resumed activity as its context.
            com.sankuai.waimai.router.a_2.a(ActivityStackManager.getInstance().getResumedActivity(),
                    "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/login");
        }
    }

    //获取城市信息
    @Override
    public void getCityInfo(IJSHandlerDelegate<c> delegate) {

        //上报调用方页面地址
        if (delegate != null && delegate.getJsHost() != null) {
            reportParams.put("host", delegate.getJsHost().getUrl());
            com.meituan.android.common.a.a_2.a("waimai_app_knb_host", "waimai_app_knb_host", reportParams);
        } else {
            reportParams.put("host", "url get failed");
            com.meituan.android.common.a.a_2.a("waimai_app_knb_host", "waimai_app_knb_host", reportParams);
        }

        c cityInfo = new c();
        cityInfo.d = String.valueOf(LocationHolder.getInstance().getTimestamp());
        cityInfo.c = LocationHolder.getInstance().getProvider();
        cityInfo.b = String.valueOf(LocationHolder.getInstance().getTimestamp());
        cityInfo.a = LocationHolder.getInstance().getProvider();
        cityInfo.g = "mt";
        // Success depends on the provider alone. A null or empty provider (TextUtils.isEmpty
        // covers both) fails with an error message, even though the timestamp fields are already
        // filled.
        if (TextUtils.isEmpty(cityInfo.c)) {
            cityInfo.errorMsg = "city info is null";
            delegate.failCallback(cityInfo);
        } else {
            delegate.successCallback(cityInfo);
        }
    }

    //获取用户信息
    @Override
    public void getUserInfo(IJSHandlerDelegate<h> delegate) {
        User user = UserCenter2.getInstance().getUser();
        h userInfo = buildUserInfo(user);
        delegate.successCallback(userInfo);
    }

    private h buildUserInfo(User user) {
        h userInfo = new h();
        TokenBaseModel model = com.meituan.epassport.base.datastore.TokenStore.getTokenBaseModel();
        if (user != null) {
            userInfo.a = String.valueOf(user.getBizAcctId());
            userInfo.d = user.getAccessToken();
            userInfo.j = user.getName();
            // The model comes from TokenStore and is dereferenced only for a logged-in user. A
            // true need-change flag gives 1, false gives 0.
            userInfo.h = model.getNeedChange().isNeedChangePassword() ? 1 : 0;
        } else {
            // A logged-out user still gets a success reply from getUserInfo, marked by id "-1" and
            // an error message. The session id and build tag below are set in both cases.
            userInfo.a = "-1";
            userInfo.errorMsg = "user not login.";
        }
        userInfo.b = AppEnv.DeviceInfo.getSessionId();
        userInfo.c = AppEnv.DeviceInfo.buildTag;
        return userInfo;
    }

    //在线程池中回调指纹信息
    @Override
    public void getFingerprint(com.dianping.l.a.c request, final IJSHandlerDelegate<d> delegate) {
        String fingerprint = DeviceFingerprint.getInstance().getFingerprint();
        if (fingerprint != null && !TextUtils.isEmpty(fingerprint)) {
            boolean enqueued = KNBRuntime.getRuntime().executeOnThreadPool(
                    new Runnable() {
                        public void run() {
                            d fingerInfo = new d();
                            fingerInfo.a = fingerprint;
                            delegate.successCallback(fingerInfo);
                        }
                    });
            // A false return means the task was not accepted, so the success callback will never
            // run and the page is told "thread error" instead.
            if (!enqueued) {
                d fingerError = new d();
                fingerError.errorMsg = "thread error";
                delegate.failCallback(fingerError);
            }
        } else {
            d fingerError = new d();
            fingerError.errorMsg = "fingerprint is null";
            delegate.failCallback(fingerError);
        }
    }

    //登出
    @Override
    public void logout(final IJSHandlerDelegate<f> delegate) {
        if (!UserCenter2.getInstance().isLoggedIn()) {
            ((BaseJsHandler) delegate).jsCallbackErrorMsg("HAS_NOT_LOGGED_IN");
        } else {
            // Logout is attempted only when a user is logged in. The reply waits for the account
            // callback, which turns any failure message into the fixed "LOG_OUT_FAILED" code.
            UserCenter2.getInstance().logout(ActivityStackManager.getInstance().getResumedActivity(), new LogoutCallback() {
                @Override
                public void onSuccess() {
                    delegate.successCallback(null);
                }

                @Override
                public void onFailure(String str) {
                    ((BaseJsHandler) delegate).jsCallbackErrorMsg("LOG_OUT_FAILED");
                }
            });
        }
    }

    //上传图片
    @Override
    public void uploadPhoto(com.dianping.l.a.g params, IJSHandlerDelegate<Object> delegate) {
        ((BaseJsHandler) delegate).jsCallbackErrorMsg("ERR_NOT_IMPLEMENTED");
    }

    @Override
    public void pay(e params, IJSHandlerDelegate<Object> delegate) {
        ((BaseJsHandler) delegate).jsCallbackErrorMsg("ERR_NOT_IMPLEMENTED");
    }

    //分享
    @Override
    public void share(com.dianping.l.a.f params, IJSHandlerDelegate<g> delegate) {
        ((BaseJsHandler) delegate).jsCallbackErrorMsg("ERR_NOT_IMPLEMENTED");
    }
}
