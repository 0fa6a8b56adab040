/*
 * Collects a phone number, a country code and a verification code, checks that the fields are not
 * blank, and forwards send-code, voice-code and login actions to a LoginPagerCallback instead of
 * making requests itself. Views are looked up and wired in initView after inflation; the country
 * code starts at 86 and follows the drop-down choice. Clicking the code button does not start its
 * countdown; the countdown runs only when startCount is called, and its completion resets the
 * button.
 */
package com.meituan.epassport.base.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.R;
import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.widget.ButtonStateManager;
import com.meituan.epassport.base.constants.CountryCodes;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.ui.DropDownFactory;
import com.meituan.epassport.base.ui.PrivacyView;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.base.widgets.dropdown.DropDownItem;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.core.view.CountdownButton;

import java.util.concurrent.TimeUnit;

public class MobileLoginFragment extends EPassportBaseFragment {

    /**
     * Set through setLoginListener; send-code and voice-code clicks do nothing while it is null.
     */
    private LoginPagerCallback loginListener;

    // 手机号录入表单
    private EPassportFormEditText phoneForm;

    // 验证码录入表单
    private EPassportFormEditText captchaForm;

    // 语音验证按钮
    private TextView voiceVerify;

    // 登录按钮
    private Button loginBtn;

    // 手机号国际码
    private EPassportDropDown interCodeDropDown;
    /**
     * Country code sent with every action; 86 until the user picks another drop-down entry.
     */
    private int interCode;

    // 获取验证码按钮
    private CountdownButton codeDownButton;

    // 用户协议与隐私
    private PrivacyView privacyView;

    /**
     * Sent with the login; becomes VOICE once a voice code is requested and is never set back
     * within this fragment.
     */
    private String verifyType = "SMS";

    public MobileLoginFragment() {
    }

    public void setLoginListener(LoginPagerCallback loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Returns a new instance of this fragment.
     */
    public static MobileLoginFragment instance() {
        return new MobileLoginFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epassport_fragment_mobile_login,
                container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child views exist only after inflation, so wiring happens here rather than in
        // onCreateView.
        initView(view);
    }


    protected void initView(View view) {
        phoneForm = (EPassportFormEditText) view.findViewById(R.id.ep_input_mobile);
        captchaForm = (EPassportFormEditText) view.findViewById(R.id.ep_input_smscode);
        loginBtn = (Button) view.findViewById(R.id.mobile_login_btn);
        voiceVerify = (TextView) view.findViewById(R.id.tv_voice_login);
        loginBtn.setBackgroundResource(ThemeConfig.ThemeColors.getButtonBackground());
        privacyView = (PrivacyView) view.findViewById(R.id.privacy_view);
        showMobileLeftView();
        addCaptchaFormRightView();

        // throttleFirst keeps only the first tap in each one-second window, so a quick double tap
        // sends one login.
        RxView.clicks(loginBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> {
            doLogin();
        });

        RxView.clicks(voiceVerify).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> getVoiceCode());

        // Registers the privacy view and both edit texts with ButtonStateManager, bound to the
        // login button.
        ButtonStateManager.create()
                .bind((Object) privacyView)
                .bind(phoneForm.getEditText())
                .bind(captchaForm.getEditText())
                .bindButton((View) loginBtn);
    }

    /**
     * create left inter code drop down
     */
    private void showMobileLeftView() {
        if (phoneForm == null) {
            return;
        }

        // 初始化国际区号
        interCode = 86;
        // The callback ignores anything that is not a DropDownItem; for one, label and interCode
        // change together so the shown code matches the one sent.
        interCodeDropDown = DropDownFactory.create(getActivity(), CountryCodes.countryCodes,
                getString(R.string.epassport_phone_inter_code_default),
                object -> {
                    if (object instanceof DropDownItem) {
                        DropDownItem dropDownItem = (DropDownItem)object;
                        interCodeDropDown.setText(dropDownItem.getName());
                        interCode = dropDownItem.getCode();
                    }
                });

        // Added to the phone form only when the factory returned a view.
        if (interCodeDropDown != null) {
            phoneForm.addLeftView(interCodeDropDown);
        }
    }

    /**
     * add show verify code button
     */
    private void addCaptchaFormRightView() {
        if (captchaForm == null) {
            return;
        }

        // Built in code and placed inside the captcha form as its right-hand view.
        codeDownButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        codeDownButton.setLayoutParams(layoutParams);
        codeDownButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.epassport_sign_up_color_get_captcha));
        codeDownButton.setTextSize(14);
        codeDownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));
        codeDownButton.setText(getString(R.string.epassport_retrieve_code));
        codeDownButton.setNeedThemeColor(true);
        // The phone field is checked before anything is sent; an empty or all-space number shows a
        // toast and the listener is not called.
        codeDownButton.setOnClickListener(v -> {

            if (loginListener == null) {
                return;
            }

            // 验证用户输入的手机号是否满足要求
            if (!checkFormEditText(phoneForm, true)) {
                showToast(R.string.epassport_mobile_can_not_be_null);
                return;
            }

            // 移除内部空格字符
            String phone = phoneForm.getText().replace(" ", "");

            // 触发点击获取验证码事件
            loginListener.onSendSmsCode(interCode, phone);
        });

        // When the countdown ends the button returns to its initial state so another code can be
        // requested.
        codeDownButton.setCompletionListener(() -> codeDownButton.resetButton());

        captchaForm.addRightView(codeDownButton);
    }

    /**
     * Example: phone "138 0013 8000" and code "12 34" become "13800138000" and "1234", then go to
     * the listener with interCode and verifyType.
     */
    protected void doLogin() {
        if (!checkMobileLoginParams()) {
            return;
        }

        // 移除内部空格字符
        String phone = phoneForm.getText().replace(" ", "");
        String code = captchaForm.getText().replace(" ", "");

        // 执行手机号登录操作
        loginListener.onMobileLogin(interCode, phone, code, verifyType);
    }

    /**
     * The phone is checked before the code, so only the first failing field gets a toast, and
     * checkFormEditText marks that field with an error.
     */
    private boolean checkMobileLoginParams() {

        if (!checkFormEditText(phoneForm, true)) {
            showToast(R.string.epassport_login_phone_number_hint);
            return false;
        }

        if (!checkFormEditText(captchaForm, false)) {
            showToast(R.string.epassport_retrieve_code_hint);
            return false;
        }

        return true;
    }

    /**
     * The phone check runs before the listener check, so verifyType switches to VOICE even when no
     * listener is set.
     */
    private void getVoiceCode() {
        // 验证用户输入的手机号是否满足要求
        if (!checkFormEditText(phoneForm, true)) {
            showToast(R.string.epassport_mobile_can_not_be_null);
            return;
        }

        // 移除内部空格字符
        String phone = phoneForm.getText().replace(" ", "");
        verifyType = "VOICE";
        // 触发点击获取语音验证码事件
        if (loginListener != null) {
            loginListener.onSendVoiceCode(interCode, phone);
        }
    }

    /**
     * 校验手机号码或验证码
     */
    private boolean checkFormEditText(EPassportFormEditText form, boolean mobile) {
        // A missing form fails without any error message on the form; the caller still shows its
        // toast.
        if (form == null) {
            return false;
        }

        // Spaces are stripped before the blank test, so "   " counts as empty; the mobile flag
        // only picks which error message the form shows.
        String str = form.getText().replace(" ", "");
        if (StringUtils.anyBlank(str)) {
            if (mobile) {
                form.setErrorMsg(form.getContext().getString(R.string.epassport_register_error_need_phone));
            } else {
                form.setErrorMsg(form.getContext().getString(R.string.epassport_register_error_need_captcha));
            }

            form.showError();
            return false;
        }

        return true;
    }

    /**
     * Does nothing until initView has created the button.
     */
    public void startCount() {
        if (codeDownButton != null) {
            codeDownButton.startCountdown();
        }
    }

    /**
     * Does nothing until initView has looked up the button.
     */
    public void setLoginBtnText(String text) {
        if (loginBtn == null) {
            return;
        }
        loginBtn.setText(text);
    }
}
