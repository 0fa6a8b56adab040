package com.meituan.passport.callback2;

import android.content.Context;

import com.meituan.passport.LoginActivity;

/**
 * 登录接口
 */
public interface LoginHandler {

    /**
     * 初始化
     *
     * @param context  上下文信息
     * @param callback 登录回调
     */
    void init(Context context, LoginCallback callback);

    /**
     * 设置登录回调
     *
     * @param callback 回调
     */
    void setCallback(LoginCallback callback);

    /**
     * 登录
     *
     * @param type     登录类型
     * @param callback 点击登录的Callback
     */
    void login(String type, LoginActivity.LoginListener callback);

    /**
     * 是否登录
     *
     * @return 是否已经登录
     */
    boolean isLoggedIn();

    /**
     * 获取Token
     *
     * @return token
     */
    String getToken();

    /**
     * 获取过期秒数
     *
     * @return token过期秒数
     */
    long getExpireTime();

    /**
     * 获取User id
     *
     * @return user id
     */
    String getUserId();
}
