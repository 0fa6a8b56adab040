package com.meituan.epassport.plugins.callbacks;

import com.meituan.epassport.EpassportException;
import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.modules.login.model.SendSmsResult;

/**
 * Hears the outcomes of a login dialog first; returning true takes the outcome over from the
 * dialog's own handling. This one takes none over.
 */
public class CallbackHandler {
    public boolean onLoginSuccess(User user) {
        return false;
    }

    public boolean onLoginFailure(EpassportException exception) {
        return false;
    }

    public void onSendSmsSuccess(SendSmsResult result) {
    }

    public boolean onSendSmsFailure(EpassportException exception) {
        return false;
    }
}
