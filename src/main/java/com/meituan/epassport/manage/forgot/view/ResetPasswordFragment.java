/*
 * Final step of the flow: takes a new password and submits it through ResetPasswordPresenter,
 * which reports back through the ResetPasswordContract.View2 callbacks. With launch type 1 the
 * request uses the account and the value stored with saveTicket from the activity's shared view
 * model; any other launch type uses the value stored by savePhone. On success it records a
 * tracking event and asks the host's StepCallback to close the flow, while errors go to
 * showErrorMsg. An eye toggle switches the field between visible and hidden text, and the
 * presenter is unsubscribed in onDestroy.
 */
package com.meituan.epassport.manage.forgot.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.StepCallback;
import com.meituan.epassport.base.tracking.StatUtil;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.core.view.PrettyPasswordInputText;
import com.meituan.epassport.base.util.LocalizedStrings;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.forgot.ForgotConstants;
import com.meituan.epassport.manage.forgot.contract.ResetPasswordContract;
import com.meituan.epassport.manage.forgot.presenter.ResetPasswordPresenter;

/**
 * 重置密码页面
 */
public class ResetPasswordFragment extends EPassportBaseFragment implements ResetPasswordContract.View2 {

    /**
     * Defaults to 1 and keeps that value when there are no arguments. It decides both the reset
     * request in onCommitClick and the tracking codes.
     */
    private int launchType = 1;

    private ToggleButton eyeToggle;
    private PrettyPasswordInputText passwordInput;
    /**
     * Non-null only when the host implements StepCallback; without it, showResetSuccess does
     * nothing.
     */
    private StepCallback navigator;

    private ResetPasswordPresenter presenter;

    public static ResetPasswordFragment newInstance(int launchType) {

        ResetPasswordFragment instance = new ResetPasswordFragment();
        Bundle args = new Bundle();
        args.putInt("launch_type", launchType);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StepCallback) {
            navigator = (StepCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            launchType = getArguments().getInt("launch_type", 1);
        }
        presenter = new ResetPasswordPresenter(this);
        // Automatic page views are disabled for step index 2, so only the explicit onStart and
        // onStop events are counted.
        StatUtil.disableAutoPv(ForgotConstants.getCode(launchType, 2));
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_reset_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.tv_new_pwd))
                .setText(LocalizedStrings.get("ep_sdk_new_password", StringUtils.getStringById(R.string.epassport_new_pwd)));
        ((TextView) view.findViewById(R.id.tv_pwd_tips))
                .setText(
                        LocalizedStrings.get(
                                "ep_sdk_new_password_setting_number_digits",
                                StringUtils.getStringById(R.string.epassport_find_password_reset_hint)));

        passwordInput = view.findViewById(R.id.new_password_ict);
        passwordInput.setHint(
                LocalizedStrings.get("ep_sdk_please_enter_password", StringUtils.getStringById(R.string.epassport_login_password_hint)));

        Button commitButton = view.findViewById(R.id.commit_btn);
        commitButton.setText(LocalizedStrings.get("ep_sdk_confirm", StringUtils.getStringById(R.string.epassport_dialog_confirm)));
        eyeToggle = view.findViewById(R.id.password_eye);

        commitButton.setBackgroundResource(ThemeConfig.ThemeColors.getButtonBackground());

        commitButton.setOnClickListener(this::onCommitClick);

        com.meituan.epassport.base.widget.ButtonStateManager.create().bind(passwordInput).bindButton((View) commitButton);

        setupEyeToggle();
    }

    private void onCommitClick(View view) {
        String password = passwordInput.getText().toString();
        // An empty password is rejected locally with a toast and never reaches the presenter.
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(
                    getContext(),
                    LocalizedStrings.get(
                            "ep_sdk_please_enter_password_number",
                            getString(R.string.epassport_sign_up_password)));
            return;
        }

        // Launch type 1 resets with the account saved by VerifyAccountFragment and the value
        // stored with saveTicket. Any other type uses only what savePhone stored, which
        // AccountListFragment sets from the chosen account's ticket.
        if (launchType == 1) {
            presenter.resetPasswordBySms(
                    EPassportFindPasswordActivity.getAccount(getActivity()),
                    EPassportFindPasswordActivity.getTicket(getActivity()),
                    password);
        } else {
            presenter.resetPasswordByTicket(
                    EPassportFindPasswordActivity.getPhone(getActivity()), password);
        }
    }

    private void setupEyeToggle() {
        eyeToggle.setOnClickListener(this::onEyeToggled);
        // performClick flips the toggle once and runs onEyeToggled, so the field's input type
        // matches the toggle's state before the user types.
        eyeToggle.performClick();
    }

    private void onEyeToggled(View view) {

        // 145: visible password text, 129: hidden password text
        if (eyeToggle.isChecked()) {
            passwordInput.setInputType(145);
        } else {
            passwordInput.setInputType(129);
        }

        // Changing the input type can move the cursor, so the selection is put back at the end of
        // any existing text.
        Editable text = passwordInput.getText();
        if (!TextUtils.isEmpty(text)) {
            Selection.setSelection(text, text.length());
        }
    }

    @Override
    public void showResetSuccess() {

        if (navigator != null) {

            // Other launch types close the flow without a tracking event; types 1 and 2 each use
            // their own event id.
            if (launchType == 1 || launchType == 2) {
                StatUtil.trackView(
                        ForgotConstants.getCode(launchType, 2),
                        ForgotConstants.getTag(launchType, 2),
                        launchType == 1
                                ? "b_0kxsp3ib"
                                : "b_pjocosgo");
            }

            navigator.closeFlow();
        }
    }

    @Override
    public void showResetError(Throwable error) {
        showErrorMsg(error);
    }

    @Override
    public void onStart() {
        super.onStart();
        StatUtil.trackPageStart(ForgotConstants.getCode(launchType, 2), ForgotConstants.getTag(launchType, 2));
    }

    @Override
    public void onStop() {
        super.onStop();
        StatUtil.trackPageEnd(ForgotConstants.getCode(launchType, 2), ForgotConstants.getTag(launchType, 2));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.presenter != null) {
            // Ends the presenter's subscriptions together with the fragment's lifecycle.
            this.presenter.unsubscribe();
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // Hands the presenter the host activity; getActivity returns null while the fragment is
        // detached.
        return getActivity();
    }

    @Override
    public void showLoading() {
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }
}
