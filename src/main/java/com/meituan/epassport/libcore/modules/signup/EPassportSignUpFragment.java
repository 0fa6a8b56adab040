/*
 * Runs a phone-number sign-up screen. The user picks a country code from a dropdown, enters a
 * phone number and an SMS code, and ticks a privacy box. The register button enables only when
 * both fields are filled and the box is ticked. Code and register requests go through
 * SignUpPresenter, which reports back through the SignUpView methods. Each result, and each tap on
 * the login or privacy link, goes first to the SDK-wide sign-up hook and then to SignUpCallBack;
 * the fragment's own toast or navigation runs only if neither intercepts. After an SMS is sent, a
 * CaptchaTimer counts down on the code button.
 */
package com.meituan.epassport.libcore.modules.signup;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.constants.CountryCodes;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.util.DimensionUtils;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.service.SdkServices;
import com.meituan.epassport.base.util.ActivityUtils;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.base.widgets.dropdown.DropDownItem;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.base.ui.SimpleActionBar;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Acts as the presenter's view and as the text-change listener for both form fields. Each
 * keystroke in either field runs afterTextChange, which recomputes the button states.
 */
public class EPassportSignUpFragment extends EPassportBaseFragment implements SignUpView, EPassportFormEditText
        .TextChangeListener {
    private EPassportFormEditText phoneForm;
    private EPassportFormEditText captchaForm;
    private TextView registerButton;
    private TextView loginView;
    private TextView captchaButton;
    private TextView privacyCheckTextView;
    private CheckBox privacyCheckView;
    private TextView privacyCheckErrorView;

    /**
     * Holds the current countdown, or null before the first successful send. It is replaced on
     * every resend and cancelled in onDestroy.
     */
    private CaptchaTimer captchaTimer;
    /**
     * Holds the country code sent with both requests. It keeps the default until the user picks a
     * dropdown item, even though the dropdown label is set separately from a string resource.
     */
    private int interCode = CountryCodes.DEFAULT_CODE;
    /**
     * Starts as a default instance, so the intercept calls below never meet a null.
     * setSignUpCallBack replaces it.
     */
    private SignUpCallBack signUpCallBack = new SignUpCallBack();
    /**
     * Starts from the theme's policy text. instance() always overwrites it, even with null, and
     * then initView appends nothing.
     */
    private String dynamicPrivacyText = ThemeConfig.ThemeColors.getPolicyText();
    private SimpleActionBar titleBar;
    private TextView titleView;
    private TextView smallTitle;
    private String titleName;
    private String smallTitleName;
    /**
     * Fixed prefix of the privacy sentence. Its length of 8 (seven escaped characters plus a
     * space) is the start offset of the clickable span in initView, so the two must change
     * together.
     */
    private String privacyText = "\u6211\u5df2\u9605\u8bfb\u5e76\u540c\u610f ";
    private boolean isShowLogin = true;
    private SignUpPresenter signUpPresenter;

    /**
     * Copies the arguments into fields through the setters. initView reads those fields only once,
     * so they must be set before the view is created.
     */
    public static EPassportSignUpFragment instance(String dynamicPrivacyText,
                                                   String title, String smallTitle, boolean
                                                           isShowLogin) {
        EPassportSignUpFragment fragment = new EPassportSignUpFragment();
        fragment.setDynamicPrivacyText(dynamicPrivacyText);
        fragment.setShowLogin(isShowLogin);
        fragment.setTitleName(title);
        fragment.setSmallTitleName(smallTitle);
        return fragment;
    }

    public void setSignUpCallBack(SignUpCallBack signUpCallBack) {
        this.signUpCallBack = signUpCallBack;
    }

    public void setDynamicPrivacyText(String dynamicPrivacyText) {
        this.dynamicPrivacyText = dynamicPrivacyText;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public void setSmallTitleName(String smallTitleName) {
        this.smallTitleName = smallTitleName;
    }

    public void setShowLogin(boolean showLogin) {
        isShowLogin = showLogin;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, so the click handlers wired in initView always
        // find a presenter.
        signUpPresenter = new SignUpPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_sign_up_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        titleBar = view.findViewById(R.id.title_bar);
        titleView = view.findViewById(R.id.title_view);
        smallTitle = view.findViewById(R.id.title_view_small);
        // With no title given, the text from the layout stays in place.
        if (!android.text.TextUtils.isEmpty(titleName)) {
            titleView.setText(titleName);
        }

        // The small title is hidden entirely when empty, rather than shown blank.
        if (android.text.TextUtils.isEmpty(smallTitleName)) {
            smallTitle.setVisibility(View.GONE);
        }else{
            smallTitle.setVisibility(View.VISIBLE);
            smallTitle.setText(smallTitleName);
        }

        phoneForm = view.findViewById(R.id.user_register_phone);
        captchaForm = view.findViewById(R.id.user_register_captcha);

        registerButton = view.findViewById(R.id.user_register_button_submit);
        loginView = view.findViewById(R.id.user_register_login);
        privacyCheckView = view.findViewById(R.id.cb_privacy_check);
        privacyCheckTextView = view.findViewById(R.id.tv_privacy_check_text);

        privacyCheckErrorView = view.findViewById(R.id.tv_privacy_error_msg);
        // The login link text is a string resource parsed as HTML, so any markup in it is rendered
        // rather than shown literally.
        loginView.setText(Html.fromHtml(getString(R.string.epassport_sign_up_submit_login)));
        if (isShowLogin) {
            loginView.setVisibility(View.VISIBLE);
        } else {
            loginView.setVisibility(View.GONE);
        }

        // Built in code and placed at the right of the code field. It starts disabled because the
        // phone field starts empty; resetRegisterBtnState enables it once a phone number is typed.
        captchaButton = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        captchaButton.setLayoutParams(layoutParams);
        captchaButton.setTextColor(ContextCompat.getColorStateList
                (getContext(), R.color.epassport_sign_up_color_get_captcha));
        captchaButton.setEnabled(false);
        captchaButton.setTextSize(14);
        captchaButton.setText(R.string.epassport_retrieve_code);
        captchaForm.addRightView(captchaButton);

        captchaButton.setOnClickListener(v -> getCaptcha());

        phoneForm.addLeftView(interCodeDropDown());

        registerButton.setOnClickListener(v -> register());

        // Checks run in a fixed order: a dead activity, then the SDK hook, then the local
        // callback. Only if none of them stops the tap does it open the login screen and finish
        // this one.
        loginView.setOnClickListener(v -> {
            if (ActivityUtils.isActivityInvalid(getActivity())) {
                return;
            }
            if (SdkServices.getSignUpHook().interceptLogin(getActivity())) {
                return;
            }
            if (signUpCallBack.interceptLogin()) {
                return;
            }
            EPassportSdkManager.startLoginActivity(getContext());
            getFragmentActivity().finish();
        });
        phoneForm.setTextChangeListener(this);
        captchaForm.setTextChangeListener(this);
        // The visible sentence is the fixed prefix plus the optional policy text. With no policy
        // text, only the prefix is shown.
        String fullPrivacyText = privacyText;
        if(!TextUtils.isEmpty(dynamicPrivacyText)){
            fullPrivacyText += dynamicPrivacyText;
        }
        SpannableStringBuilder style = new SpannableStringBuilder(fullPrivacyText);
        // Starts at offset 8, the prefix length, so only the appended policy text is clickable and
        // drawn in grey. The prefix keeps the TextView's normal style.
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Only notifies the callbacks; there is no default action.
                if (ActivityUtils.isActivityInvalid(getActivity())) {
                    return;
                }
                if (SdkServices.getSignUpHook().interceptPrivacy(getActivity())) {
                    return;
                }
                if (signUpCallBack.interceptPrivacy()) {
                    return;
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#555555"));
            }
        }, 8, fullPrivacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps on the ClickableSpan would not be delivered.
        privacyCheckTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyCheckTextView.setText(style);

        privacyCheckView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Ticking the box hides the error that register() showed, but unticking does not
                // show it again. That happens only on the next register attempt.
                if (isChecked && privacyCheckErrorView != null) {
                    privacyCheckErrorView.setVisibility(View.GONE);
                }
                resetRegisterBtnState();
            }
        });

        // Enter on the code field submits like the register button. Only ACTION_DOWN is handled,
        // so one key press triggers a single register call, not one for the press and one for the
        // release.
        captchaForm.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                register();
                return true;
            } else {
                return false;
            }
        });

        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentActivity().finish();
            }
        });
    }

    private View interCodeDropDown() {
        // Uses the shared country-code list from CountryCodes as the dropdown's data.
        List<DropDownItem> interCodeList = CountryCodes.countryCodes;
        final EPassportDropDown<DropDownItem> dropDown = new EPassportDropDown<>(getFragmentActivity());
        dropDown.setData(interCodeList);
        dropDown.setText(getString(R.string.epassport_phone_inter_code_default));
        dropDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // The 12dp arrow icon needs explicit bounds, because setCompoundDrawables does not size
        // drawables itself.
        int iconSize = DimensionUtils.dp2px(getContext(), 12);
        dropDown.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.epassport_dropdown_arrow);
        if (icon != null) {
            icon.setBounds(0, 0, iconSize, iconSize);
            dropDown.setCompoundDrawables(null, null, icon, null);
        }


        int padding = DimensionUtils.dp2px(getContext(), 5);
        dropDown.setPadding(padding, padding, padding, padding);
        // A tap while the view is selected only clears the selection. Any other tap opens the
        // list.
        dropDown.setOnClickListener(view -> {
            if (view.isSelected()) {
                view.setSelected(false);
            } else {
                dropDown.show();
            }
        });
        dropDown.setOnItemClickListener(new EPassportDropDown.OnItemClickListener() {
            @Override
            public void onItemClick(Object item) {
                // Only DropDownItem entries update the label and interCode. Any other object is
                // ignored and the previous code stays.
                if (item instanceof DropDownItem) {
                    DropDownItem noticePlan = (DropDownItem) item;
                    dropDown.setText(noticePlan.getName());
                    interCode = noticePlan.getCode();
                }
            }
        });
        return dropDown;
    }

    /**
     * 再次编辑后重新设置按钮状态
     */
    private void resetRegisterBtnState() {
        // Register needs all three conditions: phone filled, code filled and box ticked. The code
        // button needs only a non-empty phone. Both are recomputed from scratch on every call, so
        // any earlier enabled state is overwritten.
        if (!phoneForm.isInputEmpty() && !captchaForm.isInputEmpty() && privacyCheckView.isChecked()) {
            registerButton.setEnabled(true);
        } else {
            registerButton.setEnabled(false);
        }
        if (phoneForm.isInputEmpty()) {
            captchaButton.setEnabled(false);
        } else {
            captchaButton.setEnabled(true);
        }
    }

    /**
     * All three checks run before returning, so every problem is flagged in one pass. A single
     * toast then sums them up.
     */
    private void register() {
        boolean isError = false;
        if (!checkMobile(phoneForm)) {
            isError = true;
        }
        if (!privacyCheckView.isChecked()) {
            privacyCheckErrorView.setVisibility(View.VISIBLE);
            isError = true;
        } else {
            privacyCheckErrorView.setVisibility(View.GONE);
        }
        // Unlike the phone number, the code is sent exactly as typed, spaces included.
        String captcha = captchaForm.getText();
        if (TextUtils.isEmpty(captcha)) {
            isError = true;
            captchaForm.setErrorMsg(getString(R.string.epassport_register_error_need_captcha));
            captchaForm.showError();
        }
        if (isError) {
            ToastUtils.showToast(getContext(), getString(R.string.epassport_sign_up_info_error));
            return;
        }
        // Spaces are stripped because the phone field may contain them; for example "138 0000
        // 0000" is sent as "13800000000".
        String phone = phoneForm.getText().replace(" ", "");
        // The button stays disabled while the request is in flight, to block double submits.
        // onSignUpFailed turns it back on, but onSignUpSuccess does not.
        registerButton.setEnabled(false);
        signUpPresenter.signUp(interCode, phone, captcha);
    }

    /**
     * Returns true for any non-blank value once spaces are removed; there is no format or length
     * check. For a null field it returns false without showing an error; for an empty one it shows
     * the need-phone error.
     */
    boolean checkMobile(EPassportFormEditText phoneEditText) {
        if (phoneEditText != null) {
            String phone = phoneEditText.getText().replace(" ", "");
            if (TextUtils.isEmpty(phone)) {
                phoneEditText.setErrorMsg(phoneEditText.getContext().getString(R.string
                        .epassport_register_error_need_phone));
                phoneEditText.showError();
            } else {
                return true;
            }
        }

        return false;
    }

    private void getCaptcha() {
        if (checkMobile(phoneForm)) {
            String phone = phoneForm.getText().replace(" ", "");
            // Sends the same space-stripped number that register() later submits.
            signUpPresenter.sendSms(interCode, phone);
        }
    }

    @Override
    public void onSendSmsSuccess() {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // The SDK is told the SMS was sent before the fragment shows its own toast or timer.
        SdkServices.getInstance().handleSmsSent(getActivity());
        if (getContext() != null) {
            ToastUtils.showToast(getContext(), StringUtils.getStringById(R.string
                    .epassport_sms_send_success));
        }
        // Any running countdown is cancelled before the new one starts, so two timers never write
        // to the button at once.
        if (captchaTimer != null) {
            captchaTimer.cancel();
        }
        captchaTimer = new CaptchaTimer(this);
        captchaTimer.start();
    }

    @Override
    public void onSendSmsFailed(Throwable error) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // Errors go to the SDK hook first, then the local callback. Only if both decline does the
        // fragment show a toast.
        if (SdkServices.getSignUpHook().interceptSendSmsFailed(getActivity(), error)) {
            return;
        }
        if (signUpCallBack.interceptSendSmsFailed(error)) {
            return;
        }
        // Server errors show their server-side message. Other errors show getMessage(), and a null
        // error shows nothing.
        if (error instanceof ServerException) {
            ServerException serverException = (ServerException) error;
            if (serverException != null) {
                showToast(serverException.getErrorMessage());
            }
        } else if (error != null) {
            showToast(error.getMessage());
        }
    }

    @Override
    public void onSignUpSuccess(TokenBaseModel data) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // The stripped phone number and interCode are offered to the hook along with the token,
        // before the plain success hook runs.
        String phone = phoneForm.getText().replace(" ", "");
        if (SdkServices.getSignUpHook().interceptSignUpWithPhone(getActivity(), data, interCode, phone)) {
            return;
        }
        if (SdkServices.getSignUpHook().interceptSignUpSuccess(getActivity(), data)) {
            return;
        }
        if (signUpCallBack.interceptSignUpSuccess(data)) {
            return;
        }
        // The default success handling is only a toast; moving on from this screen is left to the
        // hooks.
        ToastUtils.showToast(getContext(), getString(R.string.epassport_register_success));
    }

    @Override
    public void onSignUpFailed(Throwable error) {
        // Re-enabled before the validity check, so the button recovers even if the activity is
        // gone.
        registerButton.setEnabled(true);
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        if (SdkServices.getSignUpHook().interceptSignUpFailed(getActivity(), error)) {
            return;
        }
        if (signUpCallBack.interceptSignUpFailed(error)) {
            return;
        }
        if (error instanceof ServerException) {
            ServerException exception = (ServerException) error;

            // A server error with an empty message shows no toast. Non-server errors fall back to
            // the generic failure text.
            if (exception != null && !TextUtils.isEmpty(exception.getErrorMessage())) {
                ToastUtils.showToast(getContext(), exception.getErrorMessage());
            }
        } else {
            ToastUtils.showToast(getContext(), getString(R.string.epassport_register_failed));
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // May return null once the fragment is detached. Callers above guard against this with
        // ActivityUtils.isActivityInvalid, except the back and login finish calls.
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
    public void onPause() {
        super.onPause();
        // Forwards the pause to the presenter so it can react to the screen leaving the
        // foreground.
        signUpPresenter.pause();
    }

    @Override
    public void onDestroy() {
        // The countdown is stopped before teardown so no more ticks reach the fragment's views.
        if (captchaTimer != null) {
            captchaTimer.cancel();
        }
        super.onDestroy();
        signUpPresenter.destroy();
    }

    /**
     * Holds the fragment only weakly, so a running countdown does not keep the fragment in memory.
     * Each callback returns early once the fragment has been collected.
     */
    private static class CaptchaTimer extends CountDownTimer {
        private WeakReference<EPassportSignUpFragment> fragmentRef;

        public CaptchaTimer(EPassportSignUpFragment fragment) {
            // Runs for 60,000 ms with a 1,000 ms tick, which gives about 60 label updates.
            super(60000, 1000);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (fragmentRef == null) {
                return;
            }
            EPassportSignUpFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.captchaButton.setTextColor(ContextCompat.getColor(fragment.getContext(), R
                    .color.color_999999));
            // The button is disabled again on every tick, because typing in the phone field calls
            // resetRegisterBtnState, which may re-enable it.
            fragment.captchaButton.setEnabled(false);
            // Shows whole seconds left through integer division. For example, 59,400 ms gives 59
            // and 999 ms gives 0.
            fragment.captchaButton.setText(String.format(fragment.getString(R.string
                    .epassport_sign_up_reget_mv_time), String.valueOf(millisUntilFinished / 1000)));
        }

        @Override
        public void onFinish() {
            if (fragmentRef == null) {
                return;
            }
            EPassportSignUpFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // When the countdown ends, the button gets the resend label, its normal colour list
            // and a usable state.
            fragment.captchaButton.setText(fragment.getString(R.string.epassport_sign_up_reget_mv));
            fragment.captchaButton.setTextColor(ContextCompat.getColorStateList(fragment.getContext(),
                    R.color.epassport_sign_up_color_get_captcha));
            fragment.captchaButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChange(Editable text) {
        // Each edit in either field recomputes both buttons, so they always match the current
        // input.
        resetRegisterBtnState();
    }
}
