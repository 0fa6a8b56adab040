/*
 * Shows a dialog that asks the signed-in user to replace a weak password, with fields for the
 * current and the new password. A tap on the complete button goes to a WeakPasswordPresenter made
 * in onCreate. Its result comes back through onPostSuccess, which feeds
 * handleChangePasswordResponse, or through onPostFailure, which shows a network toast. On success
 * the cached weak-password flag is saved as 0, an attached change listener gets the cached account
 * info, and the dialog closes. The back image in the action bar logs the user out rather than
 * letting the dialog be skipped.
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
public class WeakPasswordFragment extends SimpleDialogFragment {
    private EditText originPwdInput;
    private EditText newPwdInput;
    private Button completeButton;
    private SimpleActionBar actionBar;
    /**
     * Made in onCreate and told of onPause and onDestroy, so one instance serves the fragment from
     * creation to destruction.
     */
    private WeakPasswordPresenter presenter;

    @Override
    public void onPostSuccess(Object data) {
        // The cast is unchecked, so any success data delivered here must be a
        // BizApiResponse<IntResult> or a ClassCastException is thrown.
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
        originPwdInput = (EditText) root.findViewById(R.id.v2_origin_pwd);
        newPwdInput = (EditText) root.findViewById(R.id.v2_new_pwd);
        completeButton = (Button) root.findViewById(R.id.v2_complete_button);
        actionBar = (SimpleActionBar) root.findViewById(R.id.weak_action_bar);
        TextView pwTip = (TextView) root.findViewById(R.id.weak_pw_hint);
        // When the account parameters give any password limit type other than 0, only the new
        // password field is capped at 16 characters.
        if (AccountGlobal.INSTANCE.getAccountParams().getPasswordLimitType() != 0) {
            InputLengthLimiter.setMaxLength(newPwdInput, 16);
        }
        pwTip.setVisibility(View.VISIBLE);
        ViewUtils.setThemeBackground((ViewGroup) root.findViewById(R.id.weak_root));
        // Giving the root view focus keeps either EditText from taking focus as soon as the dialog
        // appears.
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are bound here because the fields they use are only assigned in onCreateView.
        bindListeners();
    }

    private void bindListeners() {
        // The left image works as a forced exit: it starts a logout and closes the dialog at once,
        // without waiting for the logout callback.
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
                // The check keeps dismissAllowingStateLoss from running on a fragment that is no
                // longer active.
                if (ActiveFragmentChecker.isActive(this)) {
                    dismissAllowingStateLoss();
                }
            }
        });
        completeButton.setOnClickListener(v -> {
            String oldPwd = originPwdInput.getText().toString();
            String password = newPwdInput.getText().toString();
            // If either field is empty the tap does nothing and no request is sent.
            if (!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(password)) {
                presenter.changePassword(oldPwd, password);
            }
        });
    }

    public void handleChangePasswordResponse(BizApiResponse<IntResult> response) {
        // A response that arrives after the fragment stops being active is dropped with no toast
        // or dismissal.
        if (ActiveFragmentChecker.isActive(this)) {
            // Without a change listener a failed response closes the dialog with the failure
            // message.
            if (changeListener == null && (response == null || !response.isSuccess())) {
                dismissAllowingStateLoss();
                ToastUtils.show(getContext(), getString(R.string.epassport_change_password_failed), completeButton);
            } else if (response != null && response.isSuccess()) {
                ToastUtils.show(getContext(), getString(R.string.epassport_password_changed), completeButton);

                // 修改弱密码标记
                AccountCacheUtils.saveWeakPasswordFlag(getContext(), 0);
                // The listener gets whatever account info is cached at this moment, read after the
                // flag has been saved.
                if (changeListener != null) {
                    changeListener.onChanged(AccountCacheUtils.readAccountInfo(getContext()));
                }

                dismissAllowingStateLoss();
            } else {
                // Reached only when a listener is set and the change failed: the dialog stays open
                // for another try and shows the response's error message, with the generic failure
                // text passed as its fallback.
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
            // Every request failure, whatever its cause, is reported to the user as a network
            // problem.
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
