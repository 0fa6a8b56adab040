/*
 * Runs the SMS step of password recovery for an account that is already known. Once the view
 * exists, it asks MaskPhonePresenter for the masked mobile of the account stored on
 * EPassportFindPasswordActivity and shows it in the hint. The user can then resend a code and
 * submit it. Presenter results come back through the MaskPhoneContract.View2 callbacks, and a
 * successful verification calls the host's StepCallback.nextStep. Customer-verification callbacks
 * are handed unchanged to a CustomerForgetPresenter, which onCreate builds around the same
 * MaskPhonePresenter. Views are looked up in onViewCreated, and callbacks such as showMaskMobile
 * depend on them.
 */
package com.meituan.epassport.manage.forgot.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meituan.epassport.base.ConfigHolder;
import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.StepCallback;
import com.meituan.epassport.base.tracking.StatUtil;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.InputClearText;
import com.meituan.epassport.base.util.BrowserLauncher;
import com.meituan.epassport.base.util.LocalizedStrings;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.base.widget.ButtonStateManager;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.customer.AuthFlowType;
import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.mvp.base.CustomerAccountPresenter;
import com.meituan.epassport.manage.customer.mvp.presenter.CustomerForgetPresenter;
import com.meituan.epassport.manage.forgot.ForgotConstants;
import com.meituan.epassport.manage.forgot.contract.MaskPhoneContract;
import com.meituan.epassport.manage.forgot.presenter.MaskPhonePresenter;

import java.util.HashMap;

/**
 * description: 短信验证码输入页面
 */
public class VerifySmsForAccountFragment extends EPassportBaseFragment
        implements MaskPhoneContract.View2 {
    private TextView mHintText;
    private InputClearText mSmsCodeInput;
    private CountdownButton mSendCodeButton;
    private Button mCommitButton;
    private TextView mServiceText;

    /**
     * Set in onAttach only when the host activity implements StepCallback. Otherwise it stays
     * null, and showVerifySuccess then does nothing.
     */
    private StepCallback verifyListener;
    private MaskPhonePresenter presenter;
    /**
     * Stays 1 when there are no arguments or no "launch_type" key. It is used only as the first
     * argument to ForgotConstants.getCode and getTag for page tracking, and this fragment always
     * passes 1 as the second argument.
     */
    private int launchType = 1;

    /**
     * Receives every customer-verification callback of this view; the field is typed as the base
     * presenter.
     */
    private CustomerAccountPresenter customerPresenter;

    /**
     * Stores launchType in the arguments bundle under "launch_type", where onCreate reads it back,
     * including after the fragment is recreated.
     */
    public static VerifySmsForAccountFragment newInstance(int launchType) {
        VerifySmsForAccountFragment fragment = new VerifySmsForAccountFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("launch_type", launchType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The instanceof check lets the fragment attach to hosts that do not implement
        // StepCallback without a ClassCastException.
        if (context instanceof StepCallback) {
            verifyListener = (StepCallback) context;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            launchType = bundle.getInt("launch_type", 1);
        }
        // Must be created before customerPresenter, which takes it as a constructor argument.
        presenter = new MaskPhonePresenter(this);
        // Automatic page views are disabled for this page code, so onStart and onStop report page
        // start and end by hand.
        StatUtil.disableAutoPv(ForgotConstants.getCode(launchType, 1));
        // Built with the FORGET_PASSWORD flow type, the shared MaskPhonePresenter and this
        // fragment's child fragment manager.
        customerPresenter = new CustomerForgetPresenter(this, presenter,
                AuthFlowType.FORGET_PASSWORD, getChildFragmentManager());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_verify_sms_for_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHintText = view.findViewById(R.id.hint_tv);
        TextView verifyCodeText = view.findViewById(R.id.tv_verfiy_code);
        // Each label comes from LocalizedStrings.get, which takes a key plus a string resource
        // passed as the default text.
        verifyCodeText.setText(
                LocalizedStrings.get("ep_sdk_verification_code",
                        StringUtils.getString(R.string.epassport_captcha_number))
        );
        mSmsCodeInput = view.findViewById(R.id.sms_code_ict);
        mSmsCodeInput.setHint(
                LocalizedStrings.get("ep_sdk_please_enter_verification_code",
                        StringUtils.getString(R.string.epassport_sms_captcha))
        );
        mSendCodeButton = view.findViewById(R.id.send_verify_code_btn);
        mSendCodeButton.setText(
                LocalizedStrings.get("ep_sdk_get_verification_code",
                        StringUtils.getString(R.string.epassport_retrieve_code)));
        mServiceText = view.findViewById(R.id.call_service);
        // Here the default text is an inline literal instead of a string resource.
        mServiceText.setText(LocalizedStrings.get("ep_sdk_encountering_problems_call_business_service",
                "\u9047\u5230\u95ee\u9898?\u81f4\u7535\u5546\u670d"));
        mServiceText.setTextColor(ThemeConfig.ThemeColors.getThemeColor());
        // Starts the countdown as soon as the page opens. showSmsSent starts it again after each
        // successful resend.
        mSendCodeButton.start();
        // When the countdown finishes, the listener calls startCountdown, which resets the button.
        mSendCodeButton.setCompletionListener(this::startCountdown);
        mSendCodeButton.setOnClickListener(this::onSendCodeClick);
        mServiceText.setOnClickListener(this::onCallServiceClick);
        mCommitButton = view.findViewById(R.id.commit_btn);
        mCommitButton.setText(
                LocalizedStrings.get("ep_sdk_next_step",
                        StringUtils.getString(R.string.epassport_next_step)));
        mCommitButton.setBackgroundResource(ThemeConfig.ThemeColors.getButtonBackground());
        mCommitButton.setOnClickListener(this::onCommitClick);
        // The account is read from the host activity. The masked phone arrives later through
        // showMaskMobile, or a failure arrives through showMaskError.
        presenter.fetchMaskMobile(EPassportFindPasswordActivity.getAccount(getActivity()));

        TextView phoneInactiveBottomBtn = view.findViewById(R.id.btn_phone_inactive);
        phoneInactiveBottomBtn.setText(LocalizedStrings.get("ep_sdk_phone_number_disabled_v2",
                StringUtils.getString(R.string.whether_phone_out_of_service)));
        phoneInactiveBottomBtn.setOnClickListener(this::onPhoneInactiveClick);
        // The phone-inactive entry is shown only when the theme enables it.
        phoneInactiveBottomBtn.setVisibility(ThemeConfig.ThemeColors.isPhoneInactiveVisible() ? View.VISIBLE : View.GONE);

        // Binds the commit button to the SMS input through ButtonStateManager. onCommitClick still
        // checks for an empty code on its own.
        ButtonStateManager.create()
                .bind(mSmsCodeInput)
                .bindButton((View) mCommitButton);
    }

    /**
     * Despite its name, this resets the countdown button; it is installed as the button's
     * completion listener.
     */
    private void startCountdown() {
        mSendCodeButton.reset();
    }

    private void onSendCodeClick(View view) {
        // Resends to the same stored account that fetchMaskMobile used. On success, showSmsSent
        // restarts the countdown.
        presenter.sendSms(EPassportFindPasswordActivity.getAccount(getActivity()));
    }

    private void onCallServiceClick(View view) {
        // Opens the customer service link from the global config, then logs a click event.
        BrowserLauncher.open(getActivity(), ConfigHolder.INSTANCE.getConfig().getCustomerServiceLink());
        StatUtil.trackClick("40629565", "c_fas57u0t", "b_eco_e5cdrrmb_mc");
    }

    private void onCommitClick(View view) {
        String mSmsCode = mSmsCodeInput.getText().toString();
        // An empty code shows a toast and returns before anything is saved or sent to the
        // presenter.
        if (TextUtils.isEmpty(mSmsCode)) {
            ToastUtils.showToast(getContext(), LocalizedStrings.get("ep_sdk_please_enter_verification_code",getString(R.string.epassport_sms_captcha)));
            return;
        }
        // The code is saved as the ticket on the host before the verify request, whatever that
        // request returns.
        EPassportFindPasswordActivity.saveTicket(getActivity(), mSmsCode);
        presenter.verifySms(EPassportFindPasswordActivity.getAccount(getActivity()), mSmsCode);
    }

    private void onPhoneInactiveClick(View view) {
        // The results of customer verification come back through showCustomerAccountInfo and the
        // related callbacks, which forward them to customerPresenter.
        presenter.startCustomerVerification(EPassportFindPasswordActivity.getAccount(getActivity()));
    }

    @Override
    public void showSmsSent() {
        mSendCodeButton.start();
    }

    @Override
    public void showSmsError(Throwable error) {
        showErrorMsg(error);
    }

    @Override
    public void showMaskMobile(String mobile) {
        // The map fills the phoneNumber placeholder of the localized text. The default text
        // formats epassport_phone_captcha with the same mobile, so for "138****0000" both forms
        // contain that masked number.
        HashMap<String, Object> params = new HashMap<>();
        params.put("phoneNumber", mobile);
        String hintMessage = LocalizedStrings.get("ep_sdk_to_ensure_the_security_of_your_account", params, getString(R.string.epassport_phone_captcha, mobile));
        mHintText.setText(hintMessage);
    }

    @Override
    public void showMaskError(Throwable error) {
        showErrorMsg(error);
    }

    @Override
    public void showVerifySuccess() {
        // Without a StepCallback host, a successful verification does not advance the flow.
        if (verifyListener != null) {
            verifyListener.nextStep();
        }
    }

    @Override
    public void showVerifyError(Throwable error) {
        showErrorMsg(error);
    }

    @Override
    public FragmentActivity getFragmentActivity() {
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

    @Override
    public void onStart() {
        super.onStart();
        // Reports start on every onStart, so leaving the page and coming back logs a new start/end
        // pair.
        StatUtil.trackPageStart(ForgotConstants.getCode(launchType, 1), ForgotConstants.getTag(launchType, 1));
    }

    @Override
    public void onStop() {
        super.onStop();
        StatUtil.trackPageEnd(ForgotConstants.getCode(launchType, 1), ForgotConstants.getTag(launchType, 1));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes the presenter on destroy; the null check covers the case where onCreate
        // never created it.
        if (presenter != null) {
            presenter.unsubscribe();
        }
    }

    @Override
    public void showCustomerAccountInfo(CustomerAccountInfo accountInfo) {
        // Each customer-flow callback from here to the end passes its argument straight to
        // customerPresenter.
        customerPresenter.showCustomerAccountInfo(accountInfo);
    }

    @Override
    public void showCustomerAccountInfoError(Throwable error) {
        customerPresenter.showCustomerAccountInfoError(error);
    }

    @Override
    public void showAccountMobile(String countMobile) {
        customerPresenter.showAccountMobile(countMobile);
    }

    @Override
    public void showAccountMobileError(Throwable error) {
        customerPresenter.showAccountMobileError(error);
    }

    @Override
    public void showBoundPhone(String phone) {
        customerPresenter.showBoundPhone(phone);
    }

    @Override
    public void onCustomerFlowFinish() {
        customerPresenter.onCustomerFlowFinish();
    }
}
