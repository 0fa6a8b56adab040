/*
 * Builds a phone-number login form: a country-code dropdown is attached as the phone field's
 * prefix, a countdown button sits on the captcha field's right, and there is a login button and a
 * voice-code link. Each user action is first checked with checkFormEditText, then spaces are
 * stripped and the values go to the MobileLoginListener given through setLoginListener. The
 * fragment does not send anything itself. Views are looked up in onViewCreated, so the click
 * paths, startCount and setLoginBtnText act only after the view exists. The chosen country code
 * and verification type live in fields and are carried into later callbacks.
 */
package com.meituan.epassport.libcore.modules.loginv2;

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
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.libcore.ui.DropDownHelper;
import com.meituan.epassport.libcore.utils.CountryDefaults;
import com.meituan.epassport.theme.ThemeManager;
import com.meituan.epassport.utils.ResourceUtils;
import com.meituan.epassport.widgets.dropdown.DropDownItem;
import com.meituan.epassport.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.widgets.edittext.EPassportFormEditText;

import java.util.concurrent.TimeUnit;

public class EPassportMobileLoginFragmentV2 extends BaseFragment {

    private EPassportFormEditText phoneForm;
    private EPassportFormEditText captchaForm;
    private CountdownButton codeDownButton;
    private TextView voiceVerify;
    private Button loginBtn;
    /**
     * Country code sent with every callback. It starts at CountryDefaults.DEFAULT_INTER_CODE and
     * changes only when a DropDownItem is picked.
     */
    private int interCode;
    private EPassportDropDown interCodeDropDown;
    private MobileLoginListener loginListener;
    /**
     * Sent with onLogin. getVoiceCode switches it to VOICE and nothing here sets it back, so once
     * a voice code is requested, every later login from this instance reports VOICE.
     */
    private String verifyType = "SMS";

    public void setLoginListener(MobileLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * The fragment is created with no arguments, so setLoginListener must be called separately
     * before any action can reach a listener.
     */
    public static EPassportMobileLoginFragmentV2 instance() {
        return new EPassportMobileLoginFragmentV2();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_mobile_login_v2, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneForm = view.findViewById(R.id.ep_input_mobile);
        captchaForm = view.findViewById(R.id.ep_input_smscode);
        loginBtn = view.findViewById(R.id.mobile_login_btn);
        voiceVerify = view.findViewById(R.id.tv_voice_login);
        // The background comes from the global theme config, so the button follows whatever
        // ThemeManager holds when the view is created.
        loginBtn.setBackgroundResource(ThemeManager.config.getLoginButtonBackground());
        // Both helpers run after the lookups above because they null-check phoneForm and
        // captchaForm and attach views to them.
        showMobileLeftView();
        addCaptchaFormRightView();

        // Clicks on the login button go through the RxView chain to doLogin, and the voice link
        // below is wired the same way to getVoiceCode.
        RxView.a(loginBtn)
                .b(1L, TimeUnit.SECONDS)
                .c(o -> doLogin());

        RxView.a(voiceVerify)
                .b(1L, TimeUnit.SECONDS)
                .c(o -> getVoiceCode());

    }

    private void showMobileLeftView() {

        if (phoneForm != null) {
            interCode = CountryDefaults.DEFAULT_INTER_CODE;
            interCodeDropDown = DropDownHelper.create(getActivity(),
                    CountryDefaults.COUNTRIES,
                    getString(R.string.epassport_phone_inter_code_default),
                    new DropDownHelper.DropDownItemListener() {
                        @Override
                        public void onItemSelected(Object text) {
                            // Only DropDownItem selections are applied. Any other object is
                            // ignored, so the label and interCode stay as they were.
                            if (text instanceof DropDownItem) {
                                DropDownItem dropDownItem = (DropDownItem) text;
                                // The label and interCode are updated together, so the prefix
                                // shown matches the code sent in callbacks.
                                interCodeDropDown.setText(dropDownItem.getText());
                                interCode = dropDownItem.getCode();
                            }
                        }
                    });

            // If DropDownHelper.create gives null, the phone field has no prefix and interCode
            // keeps its default.
            if (interCodeDropDown != null) {
                phoneForm.attachPrefix(interCodeDropDown);
            }
        }
    }

    private void addCaptchaFormRightView() {
        if (captchaForm != null) {
            codeDownButton = new CountdownButton(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            codeDownButton.setLayoutParams(layoutParams);
            codeDownButton.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.epassport_sign_up_color_get_captcha));
            codeDownButton.setTextSize(14);
            codeDownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));
            codeDownButton.setText(getString(R.string.epassport_retrieve_code));
            codeDownButton.setNeedThemeColor(true);
            // A tap only asks the listener to send a code. The countdown itself starts only when
            // the owner calls startCount.
            codeDownButton.setOnClickListener(view -> {
                // With no listener the tap does nothing at all, and the phone field is not even
                // validated.
                if (loginListener == null) {
                    return;
                }
                if (!checkFormEditText(phoneForm, true)) {
                    showToast(R.string.epassport_mobile_can_not_be_null);
                } else {
                    // Spaces are removed before sending, e.g. "138 0000 0000" becomes
                    // "13800000000".
                    String phone = phoneForm.getText().replace(" ", "");
                    loginListener.onSendCode(interCode, phone);
                }
            });
            // When the countdown ends, the button is reset so a new code can be requested.
            codeDownButton.setCompletionListener(() -> codeDownButton.resetButton());
            captchaForm.setRightView(codeDownButton);
        }
    }

    private void doLogin() {

        // Validation stops at the first empty field, so an empty phone shows only the phone error
        // even when the captcha is empty too.
        if (!checkMobileLoginParams()) return;

        String phone = phoneForm.getText().replace(" ", "");
        String code = captchaForm.getText().replace(" ", "");
        loginListener.onLogin(interCode, phone, code, verifyType);
    }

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
     * Unlike the send-code button, this validates the phone before looking at the listener, so an
     * empty phone still shows an error when no listener is set.
     */
    private void getVoiceCode() {
        if (!checkFormEditText(phoneForm, true)) {
            showToast(R.string.epassport_mobile_can_not_be_null);
        } else {
            String phone = phoneForm.getText().replace(" ", "");
            // This is set before the listener check, so the type changes even when no listener is
            // registered.
            verifyType = "VOICE";
            if (loginListener != null) {
                loginListener.onVoiceCode(interCode, phone);
            }
        }
    }

    // isPhone selects the phone or the captcha error message shown on an empty field
    private boolean checkFormEditText(EPassportFormEditText formEditText, boolean isPhone) {
        // Returns true only for a non-null field whose text is non-blank after spaces are removed.
        // Text of only spaces, like "   ", counts as empty and gets its error shown. A null field
        // returns false with no message.
        boolean result = false;
        if (formEditText != null) {
            String text = formEditText.getText().replace(" ", "");
            if (ResourceUtils.isBlank(text)) {
                if (isPhone) {
                    formEditText.setErrorMsg(formEditText.getContext().getString(R.string.epassport_register_error_need_phone));
                } else {
                    formEditText.setErrorMsg(formEditText.getContext().getString(R.string.epassport_register_error_need_captcha));
                }
                formEditText.showError();
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * The owner calls this to begin the countdown on the send-code button. It does nothing before
     * addCaptchaFormRightView has created the button.
     */
    public void startCount() {
        if (codeDownButton != null) {
            codeDownButton.startCountdown();
        }
    }

    /**
     * This does nothing until onViewCreated has found the button, so text set earlier is not
     * applied.
     */
    public void setLoginBtnText(String text) {
        if (loginBtn != null) {
            loginBtn.setText(text);
        }
    }
}
