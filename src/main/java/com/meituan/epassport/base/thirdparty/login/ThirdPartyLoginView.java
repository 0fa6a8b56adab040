package com.meituan.epassport.base.thirdparty.login;

import com.meituan.epassport.base.ui.BaseView;

/**
 * A screen offering WeChat or carrier login, told when that login is cancelled or fails.
 */
public interface ThirdPartyLoginView extends BaseView {
    default void onWxLoginCancel() {
    }

    default void onWxLoginError(Throwable e) {
    }

    default void onNationLoginCancel() {
    }

    default void onNationLoginError(Throwable e) {
    }
}
