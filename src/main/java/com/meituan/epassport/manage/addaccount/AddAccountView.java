/*
 * Callbacks the add-account presenter uses to hand back the signed-in token or the error that
 * stopped the login.
 */
package com.meituan.epassport.manage.addaccount;

import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.BaseView;

public interface AddAccountView extends BaseView {
    void onLoginSuccess(TokenBaseModel token);

    void onLoginError(Throwable error);
}
