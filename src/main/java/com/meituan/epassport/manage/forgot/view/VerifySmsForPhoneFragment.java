/*
 * Runs the SMS step of password recovery when the account is found by phone number. The user picks
 * a country code, enters a phone number and requests a code: the phone is saved on
 * EPassportFindPasswordActivity and AccountPresenter.sendSms receives the area code as a string.
 * On commit, the code is saved as the ticket and fetchAccountList is called. A non-empty account
 * list is stored on the host with saveAccInfo, and then the host's StepCallback advances.
 * initViews has to run before bindListeners, because bindListeners uses the views that initViews
 * finds.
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

import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.StepCallback;
import com.meituan.epassport.base.constants.CountryCodes;
import com.meituan.epassport.base.tracking.StatUtil;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.InputClearText;
import com.meituan.epassport.base.util.ActivityUtils;
import com.meituan.epassport.base.util.LocalizedStrings;
import com.meituan.epassport.base.util.RegexUtils;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.base.widget.ButtonStateManager;
import com.meituan.epassport.base.widgets.dropdown.DropDownItem;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.manage.CustomerNavigator;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.forgot.ForgotConstants;
import com.meituan.epassport.manage.forgot.contract.AccountContract;
import com.meituan.epassport.manage.forgot.model.AccInfo;
import com.meituan.epassport.manage.forgot.presenter.AccountPresenter;

public class VerifySmsForPhoneFragment extends EPassportBaseFragment implements AccountContract.View2 {
    private EPassportDropDown countryCodeDropDown;
    private InputClearText phoneInput;
    private InputClearText smsCodeInput;
    private Button commitButton;
    private CountdownButton sendCodeButton;
    private TextView phoneInactiveText;

    /**
     * The international dialing code, sent as String.valueOf with every request. bindListeners
     * sets it to 86 along with the default label, and a DropDownItem selection replaces it with
     * getValue.
     */
    private int areaCode;
    private AccountPresenter presenter;
    /**
     * Set in onAttach only when the host implements StepCallback. When it is null, a successful
     * account lookup does not advance the flow.
     */
    private StepCallback verifyListener;
    /**
     * Defaults to 1. It is passed with a second argument of 0 to ForgotConstants.getCode and
     * getTag.
     */
    private int launchType = 1;

    /**
     * Stores launchType under "launch_type", and onCreate reads it back.
     */
    public static VerifySmsForPhoneFragment newInstance(int launchType) {
        VerifySmsForPhoneFragment fragment = new VerifySmsForPhoneFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("launch_type", launchType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        // Its results come back through the AccountContract.View2 methods implemented below.
        presenter = new AccountPresenter(this);
        // Automatic page views are disabled, and onStart and onStop track this page by hand with
        // step argument 0.
        StatUtil.disableAutoPv(ForgotConstants.getCode(launchType, 0));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_verfiy_sms, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here: bindListeners dereferences the fields that initViews assigns.
        initViews(view);
        bindListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        StatUtil.trackPageStart(ForgotConstants.getCode(launchType, 0),
                ForgotConstants.getTag(launchType, 0));
    }

    @Override
    public void onStop() {
        super.onStop();
        StatUtil.trackPageEnd(ForgotConstants.getCode(launchType, 0),
                ForgotConstants.getTag(launchType, 0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.unsubscribe();
        }
    }

    private void bindListeners() {
        // The default label and areaCode = 86 are set separately, so changing one without the
        // other would send a code that does not match the label shown.
        countryCodeDropDown.setData(CountryCodes.CODES);
        countryCodeDropDown.setText(getString(R.string.epassport_phone_inter_code_default));
        areaCode = 86;
        countryCodeDropDown.setOnClickListener(this::onCountryCodeClick);
        countryCodeDropDown.setOnItemClickListener(this::onCountryCodeSelected);
        sendCodeButton.setOnClickListener(this::onSendCodeClick);
        phoneInactiveText.setOnClickListener(this::onCustomerServiceClick);
        commitButton.setOnClickListener(this::onCommitClick);
    }

    private void onCountryCodeClick(View view) {
        // Tapping while the view is selected only clears the selection; otherwise the list opens.
        if (view.isSelected()) {
            view.setSelected(false);
        } else {
            countryCodeDropDown.show();
        }
    }

    private void onCountryCodeSelected(Object object) {
        // Any item that is not a DropDownItem is ignored, and the label and areaCode stay as they
        // were.
        if (!(object instanceof DropDownItem)) {
            return;
        }
        DropDownItem dropDownItem = (DropDownItem) object;
        countryCodeDropDown.setText(dropDownItem.getLabel());
        areaCode = dropDownItem.getValue();
    }

    private void onSendCodeClick(View view) {
        String phone = phoneInput.getText().toString();
        // Checks run in order: an empty phone shows one toast, and a phone rejected by
        // RegexUtils.isMaskedNumber shows another. Only a phone that passes both is saved and
        // sent.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getContext(), LocalizedStrings.get("ep_sdk_input_phone_number_v2", getString(R.string.epassport_login_phone_hint)));
            return;
        }
        if (!RegexUtils.isMaskedNumber(phone)) {
            ToastUtils.showToast(getContext(), LocalizedStrings.get("ep_sdk_input_correct_phone_number", StringUtils.getString(R.string.epassport_validate_phone_input_effective)));
            return;
        }
        EPassportFindPasswordActivity.savePhone(getActivity(), phone);
        // With the default selection, this sends "86" and the typed phone. On success,
        // showSendSuccess starts the countdown.
        presenter.sendSms(String.valueOf(areaCode), phone);
    }

    private void onCustomerServiceClick(View view) {
        // Opens the customer flow from the host activity, then logs a click event.
        CustomerNavigator.launch(getFragmentActivity());
        StatUtil.trackClick("40629587", "c_zcfttpbk", "b_eco_9tffu3pf_mc");
    }

    private void onCommitClick(View view) {
        String smsCode = smsCodeInput.getText().toString();
        String phone = phoneInput.getText().toString();
        // Commit checks the phone again with the same two rules as send, then requires a non-empty
        // code. The phone itself is saved only in onSendCodeClick.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getContext(), LocalizedStrings.get("ep_sdk_input_phone_number_v2", getString(R.string.epassport_login_phone_hint)));
            return;
        }
        if (!RegexUtils.isMaskedNumber(phone)) {
            ToastUtils.showToast(getContext(), LocalizedStrings.get("ep_sdk_input_correct_phone_number", StringUtils.getString(R.string.epassport_validate_phone_input_effective)));
            return;
        }
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtils.showToast(getContext(), LocalizedStrings.get("ep_sdk_please_enter_verification_code", getString(R.string.epassport_dialog_captcha_is_null)));
            return;
        }
        // The code is saved as the ticket before the account list is requested.
        EPassportFindPasswordActivity.saveTicket(getActivity(), smsCode);
        // Uses the areaCode and phone current at commit time, not the values captured when the
        // code was sent.
        presenter.fetchAccountList(String.valueOf(areaCode), phone, smsCode);
    }

    private void initViews(View view) {
        TextView textMobileAreaCode = view.findViewById(R.id.mobile_area_code);
        textMobileAreaCode.setText(
                LocalizedStrings.get("ep_sdk_area_code",
                        StringUtils.getString(R.string.epassport_pw_mark_text)));
        TextView tvMobile = view.findViewById(R.id.tv_mobile);
        tvMobile.setText(
                LocalizedStrings.get("ep_sdk_phone_number",
                        StringUtils.getString(R.string.epassport_phone_bind_phone)));
        TextView textMobileVerifyCode = view.findViewById(R.id.tv_mobile_verfiy_code);
        textMobileVerifyCode.setText(LocalizedStrings.get("ep_sdk_verification_code", StringUtils.getString(R.string.epassport_captcha_number)));
        phoneInput = view.findViewById(R.id.phone_number_ict);
        phoneInput.setHint(LocalizedStrings.get("ep_sdk_input_phone_number_v2", StringUtils.getString(R.string.epassport_phone_number)));
        sendCodeButton = view.findViewById(R.id.send_verify_code_btn);
        sendCodeButton.setText(LocalizedStrings.get("ep_sdk_get_verification_code",
                StringUtils.getString(R.string.epassport_retrieve_code)));
        smsCodeInput = view.findViewById(R.id.sms_code_ict);
        smsCodeInput.setHint(LocalizedStrings.get("ep_sdk_please_enter_verification_code",
                StringUtils.getString(R.string.epassport_sms_captcha)));

        phoneInactiveText = view.findViewById(R.id.btn_phone_inactive_first);
        phoneInactiveText.setText(LocalizedStrings.get("ep_sdk_phone_number_disabled_v2",
                StringUtils.getString(R.string.whether_phone_out_of_service)));
        commitButton = view.findViewById(R.id.commit_btn);
        commitButton.setText(LocalizedStrings.get("ep_sdk_next_step",
                StringUtils.getString(R.string.epassport_next_step)));
        countryCodeDropDown = view.findViewById(R.id.inter_code_tv);
        // When the countdown finishes, startCountdown resets the button.
        sendCodeButton.setCompletionListener(this::startCountdown);

        // The phone-inactive entry is shown only when the theme enables it.
        phoneInactiveText.setVisibility(ThemeConfig.ThemeColors.isPhoneInactiveVisible() ? View.VISIBLE : View.GONE);
        commitButton.setBackgroundResource(ThemeConfig.ThemeColors.getButtonBackground());

        // Binds the commit button to both inputs through ButtonStateManager, while onCommitClick
        // keeps its own checks.
        ButtonStateManager.create()
                .bind(phoneInput)
                .bind(smsCodeInput)
                .bindButton((View) commitButton);
    }

    private void startCountdown() {
        sendCodeButton.reset();
    }

    @Override
    public void showSendError(Throwable error) {
        // When ActivityUtils reports the host activity invalid, the error is dropped instead of
        // shown.
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        showErrorMsg(error);
    }

    @Override
    public void showSendSuccess() {
        // The null check covers a success callback that arrives before initViews has assigned the
        // button.
        if (sendCodeButton != null) {
            sendCodeButton.start();
        }
    }

    @Override
    public void showAccountList(AccInfo info) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // A null info, a null list or an empty list returns silently: no message is shown and the
        // flow does not advance.
        if (info == null || info.getList() == null || info.getList().size() == 0) {
            return;
        }

        // The account info is stored on the host before nextStep is called.
        EPassportFindPasswordActivity.saveAccInfo(getActivity(), info);

        if (verifyListener != null) {
            verifyListener.nextStep();
        }
    }

    @Override
    public void showAccountListError(Throwable error) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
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
}
