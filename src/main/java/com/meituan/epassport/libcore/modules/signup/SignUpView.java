/*
 * Callbacks of the sign-up screen: the code-sending outcome, and the new account's token or the
 * failure of creating it.
 */
package com.meituan.epassport.libcore.modules.signup;

import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.BaseView;

public interface SignUpView extends BaseView {
    void onSendSmsSuccess();

    void onSendSmsFailed(Throwable error);

    void onSignUpSuccess(TokenBaseModel data);

    void onSignUpFailed(Throwable error);
}
