/*
 * Collects a phone number with its country calling code and an SMS code, checks them locally, and
 * hands them to SmsVerifyPresenter, which is built in onCreate with the launch type and the params
 * map. The presenter answers through the View2 callbacks (resetCountdown, showSendError,
 * showError, goNextStep), and goNextStep forwards to the PasswordFlowListener that the host set.
 * The chosen calling code lives in a field that the dropdown updates and both buttons read. Page
 * timing is reported in onStart and onStop under the same page and ref names.
 */
package com.meituan.epassport.modules.password.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.InputClearText;
import com.meituan.epassport.libcore.utils.CountryDefaults;
import com.meituan.epassport.modules.password.PasswordTrackHelper;
import com.meituan.epassport.modules.password.contract.PasswordFlowListener;
import com.meituan.epassport.modules.password.contract.SmsVerifyContract;
import com.meituan.epassport.modules.password.presenter.SmsVerifyPresenter;
import com.meituan.epassport.theme.ThemeManager;
import com.meituan.epassport.track.AnalyticsTracker;
import com.meituan.epassport.utils.ActivityUtils;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.ResourceUtils;
import com.meituan.epassport.utils.ToastUtils;
import com.meituan.epassport.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.widgets.dropdown.DropDownItem;

import java.util.HashMap;
import java.util.Map;

public class VerifySmsFragment extends BaseFragment implements SmsVerifyContract.View2 {

    /**
     * Stays 1 when the fragment has no arguments or the "launch_type" key is absent; it selects
     * the presenter's mode and the tracked page names.
     */
    private int launchType = 1;
    private InputClearText phoneInput;
    private InputClearText smsCodeInput;
    private CountdownButton sendCodeButton;
    private Button commitButton;
    private SmsVerifyPresenter presenter;
    private PasswordFlowListener nextListener;
    private EPassportDropDown interCodeDropDown;
    /**
     * Starts as CountryDefaults.defaultCountryCode in setupListeners and is replaced by each
     * dropdown pick; it is sent as its decimal string, so a code of 1 goes out as "1".
     */
    private int countryCode;
    private Map<String, String> params = new HashMap<>();

    public static VerifySmsFragment newInstance(int launchType) {
        VerifySmsFragment fragment = new VerifySmsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("launch_type", launchType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            launchType = getArguments().getInt("launch_type", 1);
        }
        // The presenter is created before any view exists, so it must not touch views until the
        // layout is built; it receives the params map as it stands at this point.
        presenter = new SmsVerifyPresenter(this, launchType, params);
        AnalyticsTracker.trackPage(PasswordTrackHelper.pageName(launchType, 0));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_v2_fragment_verfiy_sms, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews has to run first, because setupListeners dereferences every view field it
        // assigns.
        findViews(view);
        setupListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.pageStart(PasswordTrackHelper.pageName(launchType, 0), PasswordTrackHelper.refName(launchType, 0));
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTracker.pageEnd(PasswordTrackHelper.pageName(launchType, 0), PasswordTrackHelper.refName(launchType, 0));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
        }
    }

    private void setupListeners() {
        interCodeDropDown.setData(CountryDefaults.countryList);
        // The label comes from a string resource and the code from CountryDefaults, so until the
        // user picks an item the two are set independently of the list.
        interCodeDropDown.setText(getString(R.string.epassport_phone_inter_code_default));
        countryCode = CountryDefaults.defaultCountryCode;

        // A click on an already selected dropdown only clears the selection; otherwise it opens
        // the list.
        interCodeDropDown.setOnClickListener(v -> {
            if (v.isSelected()) {
                v.setSelected(false);
            } else {
                interCodeDropDown.showDropDown();
            }
        });

        // Items that are not DropDownItem are ignored, leaving the previous label and code
        // unchanged.
        interCodeDropDown.setOnItemClickListener(o -> {
            if (o instanceof DropDownItem) {
                DropDownItem dropDownItem = (DropDownItem) o;
                interCodeDropDown.setText(dropDownItem.getText());
                countryCode = dropDownItem.getCode();
            }
        });

        // Checks run in order and stop at the first failure: empty phone shows the phone hint, an
        // invalid phone shows the validation message, and only a valid number reaches sendCode.
        sendCodeButton.setOnClickListener(v -> {
            String phone = phoneInput.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(getContext(), getString(R.string.epassport_login_phone_hint));
            } else if (!PhoneValidator.isValid(phone)) {
                ToastUtils.show(getContext(), ResourceUtils.getString(R.string.epassport_validate_phone_input_effective));
            } else {
                presenter.sendCode(String.valueOf(countryCode), phone);
            }
        });

        // The phone is checked before the SMS code, so with both fields empty only the phone hint
        // appears; verifyCode is reached only when all three checks pass.
        commitButton.setOnClickListener(v -> {
            String smsCode = smsCodeInput.getText().toString();
            String phone = phoneInput.getText().toString();

            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(getContext(), getString(R.string.epassport_login_phone_hint));
            } else if (!PhoneValidator.isValid(phone)) {
                ToastUtils.show(getContext(), ResourceUtils.getString(R.string.epassport_validate_phone_input_effective));
            } else if (TextUtils.isEmpty(smsCode)) {
                ToastUtils.show(getContext(), getString(R.string.epassport_dialog_captcha_is_null));
            } else {
                presenter.verifyCode(String.valueOf(countryCode), phone, smsCode);
            }
        });
    }

    private void findViews(View view) {
        interCodeDropDown = (EPassportDropDown) view.findViewById(R.id.inter_code_tv);
        phoneInput = (InputClearText) view.findViewById(R.id.phone_number_ict);
        smsCodeInput = (InputClearText) view.findViewById(R.id.sms_code_ict);
        sendCodeButton = (CountdownButton) view.findViewById(R.id.send_verify_code_btn);
        // When the countdown finishes the button is reset, so another code can be requested.
        sendCodeButton.setCompletionListener(() -> sendCodeButton.resetButton());
        commitButton = (Button) view.findViewById(R.id.commit_btn);
        commitButton.setBackgroundResource(ThemeManager.config.getButtonBackgroundRes());
    }

    @Override
    public void showError(Throwable error) {
        // Errors are shown only while the host activity is still valid, so a late network reply
        // does not toast over a finishing screen.
        if (!ActivityUtils.isActivityInvalid(getActivity())) {
            showErrorMsg(error);
        }
    }

    @Override
    public void resetCountdown() {
        // Despite its name this starts the countdown; the null check covers a call arriving before
        // findViews has run.
        if (sendCodeButton != null) {
            sendCodeButton.startCountdown();
        }
    }

    @Override
    public void goNextStep() {
        if (!ActivityUtils.isActivityInvalid(getActivity())) {
            // With no listener set, a successful verification is silently dropped.
            if (nextListener != null) {
                nextListener.onNext();
            }
        }
    }

    @Override
    public void showSendError(Throwable error) {
        if (!ActivityUtils.isActivityInvalid(getActivity())) {
            showErrorMsg(error);
        }

    }

    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    @Override
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * The host must call this before verification can succeed, otherwise goNextStep has nowhere to
     * report.
     */
    public void setNextListener(PasswordFlowListener nextListener) {
        this.nextListener = nextListener;
    }
}
