/*
 * Callbacks of the delivery account verification screen: the code request outcome, and the
 * verified account or the login error.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.base.ui.BaseView;
import com.meituan.epassport.modules.login.model.SendSmsResult;

public interface WaiMaiVerifyView extends BaseView {
    void onSmsSent(SendSmsResult result);

    void onSmsSendError(Throwable t);

    void onLoginSuccess(User user);

    void onLoginError(Throwable t);
}
