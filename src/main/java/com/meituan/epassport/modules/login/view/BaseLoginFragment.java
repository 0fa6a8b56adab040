/*
 * Shared result handling for login fragments: success or failure goes to the global login
 * callback, with a retry toast when none is set, and the change-password screen is opened so the
 * right flow continues when it returns. openChangePwd stores a return code in changePwdResult, and
 * onActivityResult reads it back for request code 1000, so the two work as a pair.
 */
package com.meituan.epassport.modules.login.view;

import android.app.Activity;
import android.content.Intent;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.dialog.FindAccountChoiceDialog;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.reset.password.ChangePwdActivity;
import com.meituan.epassport.network.errorhanding.ErrorHandler;
import com.meituan.epassport.plugins.callbacks.CallbackManager;
import com.meituan.epassport.utils.AccountCacheUtils;
import com.meituan.epassport.utils.ResourceUtils;
import com.meituan.epassport.utils.ToastUtils;

/**
 * The type Base login fragment.
 */
@Deprecated
public class BaseLoginFragment extends BaseFragment {
    /**
     * The Login btn click listener.
     */
    protected EPassportSDK.LoginBtnClickListener loginBtnClickListener;
    /**
     * Return code saved by openChangePwd: 0 finishes a normal login, 1 goes to the weak-password
     * plugin and 2 goes to the reset plugin.
     */
    private int changePwdResult = 0;

    /**
     * Sets login btn click listener.
     *
     * @param loginBtnClickListener the login btn click listener
     */
    public void setLoginBtnClickListener(final EPassportSDK.LoginBtnClickListener loginBtnClickListener) {
        this.loginBtnClickListener = loginBtnClickListener;
    }

    /**
     * Handle login success.
     *
     * @param user the user
     */
    public void handleLoginSuccess(User user) {
        // With no global callback registered, the user gets a retry toast instead of a success
        // notice.
        EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onLoginSuccess(getActivity(), user);
        } else {
            ToastUtils.showToast(getActivity(), ResourceUtils.getString(R.string.epassport_login_failure_retry));
        }
    }

    /**
     * Handle login failure.
     *
     * @param throwable the throwable
     */
    public void handleLoginFailure(final Throwable throwable) {
        EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
        if (loginCallback != null) {
            // The throwable is converted by ErrorHandler.parse before being passed to the
            // callback.
            loginCallback.onLoginFailure(getActivity(), ErrorHandler.parse(throwable));
        } else {
            ToastUtils.showToast(getActivity(), ResourceUtils.getString(R.string.epassport_login_failure_retry));
        }
    }

    /**
     * Open change pwd.
     *
     * @param returnCode which flow to continue after the password change
     */
    public void openChangePwd(int returnCode) {
        changePwdResult = returnCode;
        Intent intent = new Intent(getContext(), ChangePwdActivity.class);
        intent.putExtra("from_weak_pw", true);
        // Request code 1000 must match the check in onActivityResult, otherwise the result is
        // ignored.
        startActivityForResult(intent, 1000);
    }

    /**
     * Show find account dialog.
     */
    public void showFindAccountDialog() {
        FindAccountChoiceDialog.show(getFragmentManager());
    }

    /**
     * On activity result.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the data
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a result from openChangePwd that has data and RESULT_OK; a cancelled or
        // data-less result does nothing.
        if (data != null && requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // 改变密码成功
                if (changePwdResult == 0) {
                    // Resets the stored login type to 0, then reports the cached current user to
                    // the login callback.
                    AccountCacheUtils.setLoginType(getContext(), 0);
                    EPassportSDK.ILoginCallback loginCallback = AccountGlobal.INSTANCE.getLoginCallback();
                    if (loginCallback != null) {
                        loginCallback.onLoginSuccess(getActivity(), AccountCacheUtils.getCurrentUser(getContext()));
                    } else {
                        ToastUtils.showToast(getActivity(), ResourceUtils.getString(R.string.epassport_login_failure_retry));
                    }
                } else if (changePwdResult == 1) {
                    CallbackManager.getInstance().getWeakPwdPlugin().handleSuccess(getActivity(), AccountCacheUtils.getCurrentUser(getContext()));
                } else if (changePwdResult == 2) {
                    CallbackManager.getInstance().getResetPlugin().handleSuccess(getActivity(), AccountCacheUtils.getCurrentUser(getContext()));
                }
            }
        }
    }
}
