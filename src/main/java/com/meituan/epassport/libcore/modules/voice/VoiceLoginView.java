/*
 * Callbacks of the voice login screen, plus the activity hosting it; it does not extend BaseView
 * and declares no loading calls.
 */
package com.meituan.epassport.libcore.modules.voice;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.modules.login.model.SendSmsResult;

public interface VoiceLoginView {
    void onLoginSuccess(User user);

    void onLoginFailed(Throwable throwable);

    void onSendSmsResult(SendSmsResult result);

    void onSendSmsFailed(Throwable throwable);

    FragmentActivity getFragmentActivity();
}
