/*
 * Shows a change-password screen for an account whose password was judged weak. It collects the
 * original and a new password and hands them to WeakPasswordPresenter, which calls back into
 * onResult on the main thread. The presenter is created in onCreate, and listeners are bound in
 * onViewCreated after onCreateView has looked up the views. Pending requests are cancelled in
 * onPause, and the presenter drops its view in onDestroy. On success the stored token's
 * need-change flag is cleared and saved before the inherited resultObserver is told and the screen
 * closes. Pressing the action bar's back logs the account out and then closes the screen, whether
 * or not the logout succeeds.
 */
package com.meituan.epassport.manage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.epassport.base.ConfigHolder;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.SmsVerifyFragment;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.helper.InputTypeHelper;
import com.meituan.epassport.base.helper.LifecycleHelper;
import com.meituan.epassport.base.network.LogoutCallback;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.util.LocalizedStrings;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.base.util.ToastUtils;

/**
 * Typed on the response the presenter delivers and on the TokenBaseModel handed to resultObserver
 * after a successful change.
 */
public class WeakPasswordFragment
        extends SmsVerifyFragment<EPassportApiResponse<NormalResponse>, TokenBaseModel> {
    private EditText originPwdInput;
    private EditText newPwdInput;
    private Button completeButton;
    private SimpleActionBar actionBar;

    /**
     * Created in onCreate with this fragment as its view, so it exists before the complete button
     * can be tapped; detached in onDestroy.
     */
    private WeakPasswordPresenter presenter;


    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new WeakPasswordPresenter(this);
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater,
            @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epassport_fragment_weak_password, container, false);

        originPwdInput = (EditText) view.findViewById(R.id.origin_pwd);
        newPwdInput = (EditText) view.findViewById(R.id.new_pwd);
        completeButton = (Button) view.findViewById(R.id.complete_button);
        actionBar = (SimpleActionBar) view.findViewById(R.id.weak_action_bar);
        // Each label pairs a localization key with the bundled string resource, passed as the
        // second argument.
        actionBar.setTitle(LocalizedStrings.get("ep_sdk_modify_password", StringUtils.getStringById(R.string.epassport_change_pwd)));
        final TextView weakPWHint = (TextView) view.findViewById(R.id.weak_pw_hint);
        // A non-zero password policy from the global config gives the new-password field input
        // type 16 through InputTypeHelper; with policy 0 the layout's own input type stays.
        int passwordPolicy = ConfigHolder.INSTANCE.getConfig().getPasswordPolicy();
        if (passwordPolicy != 0) {
            InputTypeHelper.applyInputType(newPwdInput, 16);
        }
        weakPWHint.setText(LocalizedStrings.get("ep_sdk_password_too_simple_there", StringUtils.getStringById(R.string.epassport_pw_weak_please_change_pw)));
        weakPWHint.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.tv_old_pwd)).setText(LocalizedStrings.get("ep_sdk_original_password", StringUtils.getStringById(R.string.epassport_origin_pwd)));
        originPwdInput.setHint(LocalizedStrings.get("ep_sdk_please_enter_original_password", StringUtils.getStringById(R.string.epassport_please_enter_origin_pwd)));
        ((TextView) view.findViewById(R.id.tv_pwd)).setText(LocalizedStrings.get("ep_sdk_new_password", StringUtils.getStringById(R.string.epassport_new_pwd)));
        newPwdInput.setHint(LocalizedStrings.get("ep_sdk_number_digits_must_contain_numbers_and_letters", StringUtils.getStringById(R.string.epassport_must_contain_alphanum)));
        completeButton.setText(LocalizedStrings.get("ep_sdk_complete", StringUtils.getStringById(R.string.epassport_complete)));
        ((TextView) view.findViewById(R.id.tv_tips)).setText(LocalizedStrings.get("ep_sdk_inform_all_users_of_the_modified_password", StringUtils.getStringById(R.string.epassport_please_notify_all_users_after_pwd_changed)));
        // The root view takes focus, so no input field holds focus when the screen first appears.
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.bindListeners();
    }

    private void bindListeners() {
        this.actionBar.init();
        // The back arrow does not simply pop the screen: it goes through logout.
        this.actionBar.setBackListener(v -> logout(v));
        this.completeButton.setOnClickListener(v -> submitPassword(v));
    }

    /**
     * Returns without doing anything while detached, since the logout call needs the activity.
     * Otherwise the screen closes on either callback, and the forced-logout toast appears only on
     * success.
     */
    private void logout(View v) {
        if (getActivity() == null) {
            return;
        }
        EPassportSdkManager.logout(getActivity(), new LogoutCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.showToast(WeakPasswordFragment.this.getContext(), LocalizedStrings.get("ep_sdk_this_account_has_been_forced_to_log_out", StringUtils.getStringById(R.string.epassport_error_force_logout)));
                WeakPasswordFragment.this.close();
            }

            @Override
            public void onFailure(final String error) {
                WeakPasswordFragment.this.close();
            }
        });
    }

    /**
     * Does nothing while either field is empty, so no request is sent and no message is shown.
     * Otherwise the raw text, untrimmed, goes to the presenter.
     */
    private void submitPassword(final View v) {
        final String originPwd = originPwdInput.getText().toString();
        final String newPwd = newPwdInput.getText().toString();
        if (TextUtils.isEmpty(originPwd) || TextUtils.isEmpty(newPwd)) {
            return;
        }
        presenter.resetPassword2(originPwd, newPwd);
    }

    @Override
    public void onResult(final EPassportApiResponse<NormalResponse> result) {
        if (!LifecycleHelper.isAlive(this)) {
            return;
        }
        // Without an observer a null or failed response closes the screen and reports failure.
        if (resultObserver == null && (result == null || !result.isSuccess())) {
            close();
            ToastUtils.showToastWithView(getContext(), LocalizedStrings.get("ep_sdk_modify_weak_password_failed", "修改弱密码失败"), completeButton);
            return;
        }
        // With an observer present, a failure leaves the screen open. A non-null response supplies
        // its status message through getStatusMessage, given the generic failure text; a null
        // response shows that text directly.
        if (result == null || !result.isSuccess()) {
            if (result != null) {
                ToastUtils.showToastWithView(getContext(), result.getStatusMessage(LocalizedStrings.get("ep_sdk_modify_weak_password_failed", "修改弱密码失败")), completeButton);
            } else {
                ToastUtils.showToastWithView(getContext(), LocalizedStrings.get("ep_sdk_modify_weak_password_failed", "修改弱密码失败"), completeButton);
            }
            return;
        }
        ToastUtils.showToastWithView(getContext(), LocalizedStrings.get("ep_sdk_modify_password_success", "修改密码成功"), completeButton);
        // Order matters: the flag is cleared and the token saved before the observer sees it, so
        // the observer gets the persisted token. TokenStore must hold a token whose need-change
        // part is non-null.
        TokenBaseModel token = TokenStore.getTokenBaseModel();
        token.getNeedChange().setNeedChangePassword(false);
        TokenStore.saveToken(token);
        if (resultObserver != null) {
            resultObserver.onChanged(token);
        }
        close();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribes in-flight requests when the screen leaves the foreground, so a reply after
        // pause is never delivered and the user must tap complete again.
        presenter.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this the presenter's callbacks find no live view and return early.
        presenter.detachView();
    }
}
