/*
 * Shows a dialog that makes the signed-in user replace a weak password by entering the current one
 * and a new one. The complete button hands both to a WeakPasswordPresenter built in onCreate.
 * Results return through onPostSuccess into handleChangePasswordResponse, and through
 * onPostFailure as a network toast. A successful change saves the weak-password flag as 0, passes
 * the cached login info to any change listener and closes the dialog. The action bar's back image
 * logs the user out and closes the dialog.
 */
package com.meituan.epassport.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.basis.SimpleDialogFragment;
import com.meituan.epassport.core.extra.ActiveFragmentChecker;
import com.meituan.epassport.core.extra.InputLengthLimiter;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.network.model.BizApiResponse;
import com.meituan.epassport.network.model.IntResult;
import com.meituan.epassport.utils.AccountCacheUtils;
import com.meituan.epassport.utils.ResourceUtils;
import com.meituan.epassport.utils.ToastUtils;

/**
 * 弱密码提醒
 */
public class WeakPasswordFragmentV2 extends SimpleDialogFragment {
    private EditText originPwdInput;
    private EditText newPwdInput;
    private Button completeButton;
    private SimpleActionBar actionBar;
    /**
     * Built once in onCreate and told of pause and destroy, so it follows the fragment's
     * lifecycle.
     */
    private WeakPasswordPresenter presenter;

    @Override
    public void onPostSuccess(Object data) {
        // Unchecked cast: success data must be a BizApiResponse<IntResult>, or a
        // ClassCastException is thrown here.
        handleChangePasswordResponse((BizApiResponse<IntResult>) data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new WeakPasswordPresenter(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epassport_v2_fragment_weak_password, container, false);
        originPwdInput = root.findViewById(R.id.v2_origin_pwd);
        newPwdInput = root.findViewById(R.id.v2_new_pwd);
        completeButton = root.findViewById(R.id.v2_complete_button);
        actionBar = root.findViewById(R.id.weak_action_bar);
        TextView pwTip = root.findViewById(R.id.weak_pw_hint);
        // A password limit type other than 0 caps only the new password field at 16 characters.
        if (AccountGlobal.INSTANCE.getAccountParams().getPasswordLimitType() != 0) {
            InputLengthLimiter.setMaxLength(newPwdInput, 16);
        }
        pwTip.setVisibility(View.VISIBLE);
        ViewUtils.setThemeBackground(root.findViewById(R.id.weak_root));
        // The root takes focus so that neither password field is focused when the dialog opens.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until here because the views are found in onCreateView.
        bindListeners();
    }

    private void bindListeners() {
        // Tapping the left image logs out and dismisses straight away, without waiting for the
        // logout result.
        actionBar.setLeftImage(v -> {
            if (getActivity() != null) {
                EPassportSDK.getInstance().logout(getActivity(), new EPassportSDK.ILogoutCallback() {
                    @Override
                    public void onLogoutSuccess() {
                        ToastUtils.show(getContext(), ResourceUtils.getString(R.string.epassport_error_force_logout), actionBar);
                    }

                    @Override
                    public void onLogoutFailure(final String msg) {

                    }
                });
                // Dismissing is skipped once the fragment is no longer active.
                if (ActiveFragmentChecker.isActive(this)) {
                    dismissAllowingStateLoss();
                }
            }
        });
        completeButton.setOnClickListener(v -> {
            String oldPwd = originPwdInput.getText().toString();
            String password = newPwdInput.getText().toString();
            // Nothing is sent unless both fields hold text.
            if (!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(password)) {
                presenter.changePassword(oldPwd, password);
            }
        });
    }

    public void handleChangePasswordResponse(BizApiResponse<IntResult> response) {
        // A late response, after the fragment stops being active, is ignored entirely.
        if (ActiveFragmentChecker.isActive(this)) {
            // With no change listener, a failed response closes the dialog with the failure
            // message.
            if (changeListener == null && (response == null || !response.isSuccess())) {
                dismissAllowingStateLoss();
                ToastUtils.show(getContext(), getString(R.string.epassport_change_password_failed), completeButton);
            } else if (response != null && response.isSuccess()) {
                ToastUtils.show(getContext(), getString(R.string.epassport_password_changed), completeButton);

                // 修改弱密码标记
                AccountCacheUtils.saveWeakPasswordFlag(getContext(), 0);
                // The listener receives the login info cached at the time of the call, read after
                // the flag has been saved.
                if (changeListener != null) {
                    changeListener.onChanged(AccountCacheUtils.readLoginInfo(getContext()));
                }

                dismissAllowingStateLoss();
            } else {
                // Only a failure with a listener set gets here: the dialog stays open for a retry,
                // and the toast uses the response's error message with the generic failure text
                // given as the fallback.
                if (response != null) {
                    ToastUtils.show(getContext(), response.getErrorMsg(getString(R.string.epassport_change_password_failed)), completeButton);
                }

                if (response == null) {
                    ToastUtils.show(getContext(), getString(R.string.epassport_change_password_failed), completeButton);
                }
            }
        }
    }

    @Override
    public void onPostFailure(EpassportException e) {
        if (ActiveFragmentChecker.isActive(this)) {
            // Any failure of the request, whatever its cause, is shown as a network problem.
            ToastUtils.show(getContext(), getString(R.string.epassport_network_unavailable_please_check), completeButton);
        }
    }

    @Override
    public int mode() {
        return 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }
}
