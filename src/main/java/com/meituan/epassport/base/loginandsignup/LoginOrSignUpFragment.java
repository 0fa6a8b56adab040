/*
 * Runs the screen for one code flow that either logs a phone number in or signs it up. The
 * fragment collects the country code, the mobile number and the code, and checks them. It hands
 * every request to LoginOrSignUpPresenter, which answers through the LoginOrSignUpView and
 * ThirdPartyLoginView callbacks below. Both presenters are built in onCreate and the views are
 * bound in onViewCreated, and the click handlers and callbacks rely on both. verifyType and
 * isVoiceLogin are shared by the code-request handlers, doLogin and onSmsCodeSent. They decide
 * which verify type is sent and whether the captcha countdown starts.
 */
package com.meituan.epassport.base.loginandsignup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.R;
import com.meituan.epassport.base.constants.CountryCodes;
import com.meituan.epassport.base.widget.ButtonStateManager;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.login.MobileSwitchCallback;
import com.meituan.epassport.base.login.mobileswitch.MobileSwitchDialog;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.service.SdkServices;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.thirdparty.ThirdPartyFeatures;
import com.meituan.epassport.base.thirdparty.login.ThirdPartyLoginPresenter;
import com.meituan.epassport.base.thirdparty.login.ThirdPartyLoginPresenterImpl;
import com.meituan.epassport.base.thirdparty.login.ThirdPartyLoginView;
import com.meituan.epassport.base.ui.DropDownFactory;
import com.meituan.epassport.base.util.ActivityUtils;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.base.widgets.dropdown.DropDownItem;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.core.view.CountdownButton;

import java.util.concurrent.TimeUnit;

/**
 * 手机号码登录 或 手机号码注册接收短信码界面， 统一接受短信码，
 * 如果此手机号已注册，则登陆，如果此手机号没注册，并且用了对应的注册逻辑，则注册
 */
public class LoginOrSignUpFragment extends EPassportBaseFragment implements LoginOrSignUpView, ThirdPartyLoginView {

    /**
     * Keeps this fragment as its view. Every code, login and sign-up request goes through it, and
     * its results come back through this fragment's view callbacks.
     */
    private LoginOrSignUpPresenter presenter;
    private ThirdPartyLoginPresenter thirdPartyPresenter;
    private EPassportFormEditText mobileInput;
    private EPassportFormEditText smsCodeInput;
    private EPassportDropDown interCodeDropDown;
    private CountdownButton captchaButton;
    /**
     * Country calling code sent with every code, login and sign-up request. It is set to 86 when
     * the drop-down is built and is replaced by the code of the item picked.
     */
    private int interCode;
    /**
     * Sent with every login request. It starts as "SMS", becomes "VOICE" once requestVoiceLogin
     * runs, and goes back to "SMS" when an SMS code is requested.
     */
    private String verifyType = "SMS";
    /**
     * True after a voice code was requested. onSmsCodeSent runs for both SMS and voice codes and
     * reads this to skip the captcha countdown for voice codes.
     */
    private boolean isVoiceLogin = false;

    private LinearLayout thirdPlatformLayout;

    private TextView wxInfoLayout;

    /**
     * Read once in onCreate; bindViews uses it to show or hide the third-party layout.
     */
    private boolean thirdPartyEnabled;

    /**
     * When true, doLogin takes the third-party path and passes the auth token from
     * thirdPartyPresenter along with the login data.
     */
    private boolean useThirdPartyBind;

    public static LoginOrSignUpFragment newInstance() {
        return new LoginOrSignUpFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before bindViews wires the clicks that call it. The presenter's constructor
        // throws if given a null view.
        presenter = new LoginOrSignUpPresenter(this);
        thirdPartyPresenter = new ThirdPartyLoginPresenterImpl(
                this,
                EPassportSdkManager.getThirdBindType(),
                EPassportSdkManager.getScanUri()
        );

        thirdPartyEnabled = ThirdPartyFeatures.isEnabled();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_login_or_signup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    protected void bindViews(View view) {
        mobileInput = view.findViewById(R.id.ep_input_mobile);
        smsCodeInput = view.findViewById(R.id.ep_input_smscode);
        final Button loginBtn = view.findViewById(R.id.mobile_login_btn);
        final TextView voiceLogin = view.findViewById(R.id.tv_voice_login);
        loginBtn.setBackgroundResource(ThemeConfig.ThemeColors.getButtonBackground());
        // Both init methods return early when their input is null, so they must run after
        // mobileInput and smsCodeInput are looked up.
        initInterCodeDropDown();
        initCaptchaButton();
        // throttleFirst lets the first click through and drops any others in the next second, so a
        // double tap sends one request.
        RxView.clicks(loginBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onLoginClicked);
        RxView.clicks(voiceLogin)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onVoiceLoginClicked);

        thirdPlatformLayout = view.findViewById(R.id.third_platform_layout);
        // The layout is hidden or shown on every bind, so a re-created view follows the flag read
        // in onCreate.
        if (thirdPartyEnabled) {
            thirdPlatformLayout.setVisibility(View.VISIBLE);
        } else {
            thirdPlatformLayout.setVisibility(View.GONE);
        }

        RxView.clicks(view.findViewById(R.id.other_login_icon))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onThirdPartyClicked);

        wxInfoLayout = view.findViewById(R.id.wx_info_layout);

        ButtonStateManager.create()
                .bind(mobileInput.getEditText())
                .bind(smsCodeInput.getEditText())
                .bindButton(loginBtn);
    }

    private void onLoginClicked(Void v) {
        doLogin();
    }

    private void onVoiceLoginClicked(Void v) {
        requestVoiceLogin();
    }

    private void onThirdPartyClicked(Void v) {
        thirdPartyPresenter.startLogin();
    }

    private void initInterCodeDropDown() {
        if (mobileInput == null) {
            return;
        }
        // Starts at 86 before any pick. The drop-down shows the default label string until
        // onInterCodeSelected replaces both the label and this value.
        interCode = 86;
        interCodeDropDown = DropDownFactory.create(
                getActivity(), CountryCodes.countryCodes,
                getString(R.string.epassport_phone_inter_code_default), this::onInterCodeSelected);
        if (interCodeDropDown != null) {
            mobileInput.addLeftView(interCodeDropDown);
        }
    }

    /**
     * Only DropDownItem values are handled. Any other object leaves both the label and interCode
     * unchanged.
     */
    private void onInterCodeSelected(Object object) {
        if (object instanceof DropDownItem) {
            final DropDownItem item = ((DropDownItem) object);
            interCodeDropDown.setText(item.getName());
            interCode = item.getCode();
        }
    }

    private void initCaptchaButton() {
        if (smsCodeInput == null) {
            return;
        }
        // The countdown button is built in code and placed to the right of the code input. A click
        // requests an SMS code, and the completion listener puts the button back to its idle
        // state.
        captchaButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        captchaButton.setLayoutParams(params);
        captchaButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.epassport_sign_up_color_get_captcha));
        captchaButton.setTextSize(14);
        captchaButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));
        captchaButton.setText(getString(R.string.epassport_retrieve_code));

        captchaButton.setNeedThemeColor(true);
        captchaButton.setOnClickListener(this::onCaptchaClicked);
        captchaButton.setCompletionListener(this::onCountdownFinished);
        smsCodeInput.addRightView(captchaButton);
    }

    /**
     * Checks only the mobile field and strips its spaces, so "138 1234" is sent as "1381234". It
     * switches the mode back to SMS before asking the presenter. The countdown starts later, in
     * onSmsCodeSent, once the server has accepted the request.
     */
    private void onCaptchaClicked(View v) {
        if (!checkInputValid(mobileInput, true)) {
            showToast(R.string.epassport_mobile_can_not_be_null);
            return;
        }
        final String strMobile = mobileInput.getText().replace(" ", "");
        isVoiceLogin = false;
        verifyType = "SMS";
        // 发送验证码
        presenter.sendSmsCode(interCode, strMobile);
    }

    private void onCountdownFinished() {
        captchaButton.resetButton();
    }

    /**
     * Both fields must be non-blank. Mobile and code are sent with spaces removed, together with
     * the current verifyType. The presenter then chooses login, sign-up or a prompt to fetch a
     * code, based on its loginStep.
     */
    protected void doLogin() {
        if (!checkLoginInput()) {
            return;
        }
        String strMobile = mobileInput.getText().replace(" ", "");
        final String strCaptcha = smsCodeInput.getText().replace(" ", "");

        // 第三方登录
        if (useThirdPartyBind && thirdPartyPresenter != null) {
            final String thirdCode = thirdPartyPresenter.getAuthToken();
            presenter.loginWithThirdParty(interCode, strMobile, strCaptcha, verifyType, thirdCode);
            return;
        }

        presenter.login(interCode, strMobile, strCaptcha, verifyType);

    }

    /**
     * The mobile field is checked first. A blank mobile shows only the phone toast and never
     * checks the code field.
     */
    private boolean checkLoginInput() {
        if (!checkInputValid(mobileInput, true)) {
            showToast(R.string.epassport_login_phone_number_hint);
            return false;
        }
        if (!checkInputValid(smsCodeInput, false)) {
            showToast(R.string.epassport_retrieve_code_hint);
            return false;
        }
        return true;
    }

    /**
     * verifyType and isVoiceLogin are set before the request is sent, so they stay on VOICE even
     * if the request fails.
     */
    private void requestVoiceLogin() {
        if (!checkInputValid(mobileInput, true)) {
            showToast(R.string.epassport_mobile_can_not_be_null);
            return;
        }

        final String strMobile = mobileInput.getText().replace(" ", "");
        verifyType = "VOICE";
        isVoiceLogin = true;
        presenter.sendVoiceCode(interCode, strMobile);
    }

    /**
     * A null input returns false with no message. Otherwise spaces are removed before the blank
     * check, so "   " counts as empty. The flag chooses the phone or the captcha error text, which
     * is shown on the field itself; callers add their own toast.
     */
    private boolean checkInputValid(EPassportFormEditText input, boolean mobile) {
        if (input != null) {
            final String inputText = input.getText().replace(" ", "");
            if (StringUtils.anyBlank(inputText)) {
                if (mobile) {
                    input.setErrorMsg(input.getContext().getString(R.string.epassport_register_error_need_phone));
                } else {
                    input.setErrorMsg(input.getContext().getString(R.string.epassport_register_error_need_captcha));
                }
                input.showError();
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Starts the countdown on the captcha button. It does nothing when initCaptchaButton returned
     * early and left the button null.
     */
    private void resetCaptchaButton() {
        if (captchaButton != null) {
            captchaButton.startCountdown();
        }
    }

    /**
     * The presenter calls this after either an SMS or a voice code request succeeds. The countdown
     * runs only for SMS codes.
     */
    @Override
    public void onSmsCodeSent() {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        showToast(R.string.epassport_login_send_sms_success);
        if (!isVoiceLogin) {
            resetCaptchaButton();
        }
    }

    /**
     * Any other Throwable shows no message. The presenter also passes this method as the failure
     * callback for its login and switch response checks.
     */
    @Override
    public void onSendCodeFailed(Throwable error) {
        //仅仅针对ServerException的toast
        if (error instanceof ServerException) {
            showToast(((ServerException) error).getErrorMessage());
        }
    }

    /**
     * The token is not read here. A successful login or sign-up ends the flow by finishing the
     * host activity.
     */
    @Override
    public void onLoginSuccess(final TokenBaseModel data) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }

        String toast = getString(R.string.epassport_login_success);
        if (!TextUtils.isEmpty(toast)) {
            showToast(toast);
        }
        getActivity().finish();
    }

    /**
     * Opens MobileSwitchDialog with the original request data, tagged "THIRDPARTY_WX" only for
     * third-party logins. After a successful switch, a null activity fails the instanceof check
     * and nothing happens. Otherwise, when the current mobile is empty or SdkServices does not
     * handle the success, the fragment shows the success toast and finishes the activity itself.
     * The callback always returns true.
     */
    @Override
    public void onMobileSwitch(MobileInfoNew mobileLoginData,
                               MobileSwitchResponse data, boolean isThirdParty, String code) {
        MobileSwitchDialog.show(getChildFragmentManager(), null, mobileLoginData, data, isThirdParty ? "THIRDPARTY_WX" : null, code,
                new MobileSwitchCallback() {
                    @Override
                    public boolean onSwitchSuccess(TokenBaseModel baseModel) {
                        final FragmentActivity activity = getActivity();
                        String mobile = mobileInput.getText().replace(" ", "");
                        if (activity instanceof FragmentActivity) {
                            if (TextUtils.isEmpty(mobile) ||
                                    !SdkServices.getInstance().handleMobileLoginSuccess(getFragmentActivity(),
                                            baseModel, interCode, mobile)) {
                                showToast(R.string.epassport_login_success);
                                getActivity().finish();
                            }
                        }
                        return true;
                    }
                });
    }

    /**
     * As with code failures, only a ServerException produces a toast.
     */
    @Override
    public void onLoginFailed(Throwable error) {
        // ServerException用来显示错误信息
        if (error instanceof ServerException) {
            showToast(((ServerException) error).getErrorMessage());
        }
    }

    /**
     * The presenter uses this for its activity-validity checks and for toasts. It is null once the
     * fragment is detached.
     */
    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    /**
     * Skipped when the activity is invalid, because the presenter may call back after the screen
     * is closing.
     */
    @Override
    public void showLoading() {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        showProgress(false);
    }

    @Override
    public void onPause() {
        // Both presenters are paused before super.onPause runs.
        presenter.onPause();
        thirdPartyPresenter.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unsubscribes the presenter's pending requests so their callbacks no longer reach this
        // fragment after it is destroyed.
        presenter.clearSubscriptions();
        thirdPartyPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onThirdPartyLoginSuccess() {
    }

    @Override
    public void onThirdPartyLoginFailed(Throwable e) {

    }
}
