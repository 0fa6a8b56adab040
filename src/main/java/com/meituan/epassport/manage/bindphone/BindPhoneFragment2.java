/*
 * Runs a two-step phone rebinding screen: it first checks the currently bound phone, read from the
 * activity intent, with an SMS code, and then binds a new phone confirmed by its own SMS code. The
 * step field decides which pair of inputs enables the next button and which presenter request
 * onNextClick sends; advanceStep moves it from 0 to 1 once onVerifySuccess is called.
 * BindPhonePresenter makes the requests and reports back through the BindPhoneView callbacks here,
 * which show errors, open a force-bind dialog or close the activity. Customer-account callbacks
 * are passed straight on to a CustomerForgetPresenter. Every Rx subscription goes into the
 * presenter's collection, so the presenters must exist before the views are wired.
 */
package com.meituan.epassport.manage.bindphone;

import com.meituan.epassport.manage.R;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.constants.CountryCodes;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.tracking.StatUtil;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.util.ActivityUtils;
import com.meituan.epassport.base.util.DimenUtils;
import com.meituan.epassport.base.util.LocalizedStrings;
import com.meituan.epassport.base.util.RegexUtils;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.base.ui.DropDownFactory;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.base.widgets.dropdown.DropDownItem;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.manage.ConfirmDialog2;
import com.meituan.epassport.manage.StepView;
import com.meituan.epassport.manage.holder.HandlerHolder;
import com.meituan.epassport.manage.customer.AuthFlowType;
import com.meituan.epassport.manage.customer.mvp.base.CustomerAccountPresenter;
import com.meituan.epassport.manage.customer.mvp.presenter.CustomerForgetPresenter;
import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerAccountInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class BindPhoneFragment2 extends EPassportBaseFragment implements BindPhoneView {

    private EPassportFormEditText phoneInput;
    private EPassportFormEditText oldPhoneInput;
    private EPassportFormEditText smsCodeInput;
    private EPassportFormEditText oldSmsCodeInput;
    private Button bindButton;
    private CountdownButton smsCodeButton;

    private CountdownButton oldSmsCodeButton;

    private EPassportDropDown interCodeDropDown;
    /**
     * Country code for the new phone only. It starts at 86 in initInterCodeDropDown and changes
     * when a dropdown item is picked. The old phone's code comes from getInterCode instead.
     */
    private int interCode;
    private BindPhonePresenter presenter;
    /**
     * 0 while the old phone is being verified, 1 while the new phone is being bound. Only
     * advanceStep changes it.
     */
    private int step = 0;
    private ViewFlipper flipper;
    private SimpleActionBar actionBar;
    private StepView stepView;

    private CustomerAccountPresenter customerPresenter;

    /**
     * Business account id copied from the SDK account in onCreateView and sent in every tracking
     * payload.
     */
    private int accountId;

    public static BindPhoneFragment2 newInstance() {
        return new BindPhoneFragment2();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate because initViews, which runs later from onCreateView, adds
        // subscriptions to this presenter's collection.
        presenter = new BindPhonePresenter(this);
        // Given both this view and the bind presenter, with the REBIND flow type and the child
        // fragment manager for any dialogs it shows.
        customerPresenter = new CustomerForgetPresenter(this, presenter, AuthFlowType.REBIND, getChildFragmentManager());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epassport_fragment_rebind_phone, container, false);
        initViews(view);
        // Read after the views are built and before onStart, whose page tracking uses it.
        accountId = EPassportSdkManager.getAccount().getBizAcctId();
        return view;
    }

    private void initViews(View view) {
        oldPhoneInput = view.findViewById(R.id.oldPhoneEt);
        EditText editText = oldPhoneInput.getEditText();
        // The old number is only shown here, not typed. It is filled from the intent below.
        editText.setFocusable(false);
        oldPhoneInput.setLabelViewText(LocalizedStrings.get("ep_sdk_phone_number", "手机号"));

        oldSmsCodeInput = view.findViewById(R.id.oldSmsCodeEt);
        oldSmsCodeInput.setLabelViewText(LocalizedStrings.get("ep_sdk_verification_code", "验证码"));
        oldSmsCodeInput.setContentViewHint(LocalizedStrings.get("ep_sdk_input_sms_verification_code", "输入短信验证码"));

        actionBar = view.findViewById(R.id.action_bar);
        actionBar.setTitle(LocalizedStrings.get("ep_sdk_bind_phone_number", StringUtils.getStringById(R.string.epassport_bind_phone)));
        phoneInput = view.findViewById(R.id.phoneEt);
        phoneInput.setLabelViewText(LocalizedStrings.get("ep_sdk_phone_number", "手机号"));
        phoneInput.setContentViewHint(LocalizedStrings.get("ep_sdk_input_phone_number", "输入手机号"));

        smsCodeInput = view.findViewById(R.id.smsCodeEt);
        smsCodeInput.setLabelViewText(LocalizedStrings.get("ep_sdk_verification_code", "验证码"));
        smsCodeInput.setContentViewHint(LocalizedStrings.get("ep_sdk_input_sms_verification_code", "输入短信验证码"));

        bindButton = view.findViewById(R.id.bindBut);
        bindButton.setText(LocalizedStrings.get("ep_sdk_next_step", StringUtils.getStringById(R.string.epassport_next_step)));
        bindButton.setBackgroundResource(ThemeConfig.ThemeColors.getButtonBackground());

        stepView = view.findViewById(R.id.step_header);
        stepView.setAdapter(new StepView.StepAdapter() {
            String[] titles = {
                LocalizedStrings.get("ep_sdk_verify_original_phone_number", StringUtils.getStringById(R.string.epassport_check_previous_phone)),
                LocalizedStrings.get("ep_sdk_bind_new_phone_number", StringUtils.getStringById(R.string.epassport_bind_new_phone))
            };

            @Override
            public int getStepCount() {
                return 2;
            }

            @Override
            public String getStepTitle(int index) {
                // Any index past the two titles gives null rather than throwing.
                return index < titles.length ? titles[index] : null;
            }
        });
        stepView.setStepPosition(step);
        flipper = view.findViewById(R.id.mFlipper);
        int interCode = getInterCode();
        String phoneNum = getPhoneNum();
        // For example, intent code 86 and number 12345678901 show as "+86 12345678901".
        String oldPhone = "+" + interCode + " " + phoneNum;
        oldPhoneInput.setText(oldPhone);

        initOldSmsButton();
        initSmsButton();
        initInterCodeDropDown();
        bindInputWatchers();

        TextView tvPhoneInactive = view.findViewById(R.id.btn_phone_inactive);
        tvPhoneInactive.setVisibility(ThemeConfig.ThemeColors.isPhoneInactiveVisible() ? View.VISIBLE : View.GONE);
        tvPhoneInactive.setText(LocalizedStrings.get("ep_sdk_phone_number_disabled_v2", StringUtils.getStringById(R.string.whether_phone_out_of_service)));
        // Shown only when the theme allows it; a click starts the customer verification flow
        // instead of the SMS flow.
        tvPhoneInactive.setOnClickListener(this::onPhoneInactiveClick);
    }


    private void onPhoneInactiveClick(View view) {
        // Starts customer verification with null, then records the click with the account id.
        presenter.startCustomerVerification(null);

        HashMap<String, Object> valLab = new HashMap<>();
        HashMap<String, Object> custom = new HashMap<>();
        custom.put("accountId", accountId);
        valLab.put("custom", custom);
        StatUtil.trackClick("42229329", "c_merchant_hdslfe9k", "b_merchant_ldjrloo2_mc", valLab);
    }

    private void initOldSmsButton() {
        if (oldSmsCodeInput == null) {
            return;
        }

        // Countdown button placed on the right side of the old-code field, 110dp wide, text in the
        // theme colour on a transparent background.
        oldSmsCodeButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DimenUtils.dpToPx(getContext(), 110.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        oldSmsCodeButton.setLayoutParams(params);
        oldSmsCodeButton.setTextColor(ThemeConfig.ThemeColors.getThemeColor());
        oldSmsCodeButton.setTextSize(14);
        oldSmsCodeButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));
        oldSmsCodeButton.setText(LocalizedStrings.get("ep_sdk_get_verification_code", StringUtils.getStringById(R.string.epassport_retrieve_code)));
        oldSmsCodeButton.setNeedThemeColor(true);

        presenter.getSubscriptions().add(
                RxView.clicks(oldSmsCodeButton)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(this::onOldSmsClick)
        );

        // When the countdown completes, the button is reset so it can be used again.
        oldSmsCodeButton.setCompletionListener(this::resetOldSmsCountdown);
        oldSmsCodeInput.addRightView(oldSmsCodeButton);
    }

    private void onOldSmsClick(Void aVoid) {
        // Sends the code to the number and country code from the intent, not to the text shown in
        // the field.
        presenter.sendOldSms(getInterCode(), getPhoneNum());
    }

    private void resetOldSmsCountdown() {
        oldSmsCodeButton.reset();
    }

    private void initSmsButton() {
        if (smsCodeInput == null) {
            return;
        }

        smsCodeButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            DimenUtils.dpToPx(getContext(), 110.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        smsCodeButton.setLayoutParams(params);
        smsCodeButton.setTextColor(ThemeConfig.ThemeColors.getThemeColor());
        smsCodeButton.setTextSize(14);
        smsCodeButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));
        smsCodeButton.setText(LocalizedStrings.get("ep_sdk_get_verification_code", StringUtils.getStringById(R.string.epassport_retrieve_code)));
        smsCodeButton.setNeedThemeColor(true);

        presenter.getSubscriptions().add(
             RxView.clicks(smsCodeButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onSmsClick)
        );

        smsCodeButton.setCompletionListener(this::resetSmsCountdown);
        smsCodeInput.addRightView(smsCodeButton);
    }

    private void onSmsClick(Void aVoid) {
        // Uses the dropdown code and the trimmed new-phone text. The button is only enabled when
        // onPhoneTextChanged accepts that text.
        presenter.sendNewSms(interCode, getPhone());
    }



    private void resetSmsCountdown() {
        smsCodeButton.reset();
    }

    private void initInterCodeDropDown() {
        if (phoneInput == null) {
            return;
        }

        // Default set before the dropdown is built, so the code is still 86 if DropDownFactory
        // returns null or no item is ever picked.
        interCode = 86;
        interCodeDropDown = DropDownFactory.create(
            getActivity(),
            CountryCodes.COUNTRIES,
            getString(R.string.epassport_phone_inter_code_default),
            this::onInterCodeSelected
        );

        if (interCodeDropDown != null) {
            phoneInput.addLeftView(interCodeDropDown);
        }
    }

    private void onInterCodeSelected(Object item) {
        // Callbacks whose item is not a DropDownItem are ignored, leaving both the label and
        // interCode unchanged.
        if (item instanceof DropDownItem) {
            DropDownItem dropDownItem = (DropDownItem) item;
            interCodeDropDown.setText(dropDownItem.getText());
            interCode = dropDownItem.getCode();
        }
    }


    private void bindInputWatchers() {
        actionBar.init();
        // Each change to the new-phone text turns the new-SMS button on or off.
        presenter.getSubscriptions().add(RxTextView.textChanges(phoneInput.getEditText())
                .subscribe(this::onPhoneTextChanged));
        // The next button uses the same one-second throttle, so a double tap does not send verify
        // or bind twice.
        presenter.getSubscriptions().add(RxView.clicks(bindButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onNextClick));

        // combineLatest re-runs validateInputs whenever any of the four fields changes. The step
        // is read at that moment, so when the step changes without a text change, the button state
        // is not re-evaluated; advanceStep disables the button itself to cover this.
        presenter.getSubscriptions().add(Observable.combineLatest(
                RxTextView.textChanges(oldPhoneInput.getEditText()),
                RxTextView.textChanges(oldSmsCodeInput.getEditText()),
                RxTextView.textChanges(phoneInput.getEditText()),
                RxTextView.textChanges(smsCodeInput.getEditText()),
                (oldPhone, oldSmsCode, phone, smsCode) -> validateInputs(oldPhone, oldSmsCode, phone, smsCode)
                ).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setNextEnabled));
    }

    private void onPhoneTextChanged(CharSequence text) {
        // Enabled only while RegexUtils.isMaskedNumber accepts the current text.
        smsCodeButton.setEnabled(RegexUtils.isMaskedNumber(text.toString()));
    }

    private void onNextClick(Void aVoid) {
        // Step 0 verifies the old phone with values from the intent plus the typed old code. Step
        // 1 binds the typed new phone. The tracking click is recorded right after the request is
        // sent, whatever its result.
        if (step == 0) {
            presenter.verifyOldPhone(getInterCode(), getPhoneNum(), getOldSmsCode());
            HashMap<String, Object> valLab = new HashMap<>();
            HashMap<String, Object> custom = new HashMap<>();
            custom.put("accountId", accountId);
            valLab.put("custom", custom);
            StatUtil.trackClick("42229329", "c_merchant_hdslfe9k", "b_merchant_b8uf4ep3_mc", valLab);
        } else if (step == 1) {
            // The final argument is passed as 0. A later force bind goes through
            // showForceBindDialog instead of this call.
            presenter.bindNewPhone(interCode, getPhone(), getSmsCode(), 0);
            HashMap<String, Object> valLab = new HashMap<>();
            HashMap<String, Object> custom = new HashMap<>();
            custom.put("accountId", accountId);
            valLab.put("custom", custom);
            StatUtil.trackClick("42229329", "c_merchant_hdslfe9k", "b_merchant_wzgjb6dk_mc", valLab);
        }
    }

    /**
     * Step 0 needs the old phone and old code to be non-blank; any later step needs the new phone
     * and new code. Fields from the other step are ignored.
     */
    private Boolean validateInputs(CharSequence oldPhone, CharSequence oldSmsCode, CharSequence phone, CharSequence smsCode) {
        if (step == 0) {
            return StringUtils.allNonBlank(oldPhone, oldSmsCode);
        } else {
            return StringUtils.allNonBlank(phone, smsCode);
        }
    }

    private void setNextEnabled(Boolean enabled) {
        bindButton.setEnabled(enabled);
    }

    @Override
    public void stopOldSmsCountdown() {
        if (oldSmsCodeButton != null) {
            oldSmsCodeButton.stop();
        }
    }

    @Override
    public void showVerifyError(Throwable throwable) {
        // Does nothing once the activity is invalid. Next, HandlerHolder may take the error; if
        // not, a ServerException shows its error message, and any other throwable shows its
        // message only when that message is non-null.
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        if (HandlerHolder.getInstance().handleError(getFragmentActivity(), throwable)) {
            return;
        }
        if (throwable instanceof ServerException) {
            showToast(((ServerException) throwable).getErrorMessage());
        } else if (throwable.getMessage() != null) {
            showToast(throwable.getMessage());
        }
    }

    @Override
    public void stopSmsCountdown() {
        if (smsCodeButton != null) {
            smsCodeButton.stop();
        }
    }

    @Override
    public void showBindPhoneError(Throwable throwable) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // Only network errors go to HandlerHolder here. After that, only a ServerException shows a
        // toast; any other error is dropped without showing anything.
        if (HandlerHolder.getInstance().handleNetworkError(getFragmentActivity(), throwable)) {
            return;
        }
        if (throwable instanceof ServerException) {
            showToast(((ServerException) throwable).getErrorMessage());
        }
    }

    private void advanceStep() {
        // Moves the header and the flipper to the second page together, renames the button for the
        // last step and disables it until new-phone input re-runs validation.
        step++;
        stepView.setStepPosition(step);
        flipper.showNext();
        bindButton.setText(LocalizedStrings.get("ep_sdk_complete", StringUtils.getStringById(R.string.epassport_complete)));
        bindButton.setEnabled(false);
    }

    @Override
    public void onVerifySuccess() {
        // Called after the old phone is verified. The toast is shown before the page changes.
        ToastUtils.showToast(getFragmentActivity(), LocalizedStrings.get("ep_sdk_phone_number_verification_successful", StringUtils.getStringById(R.string.epassport_mobile_verify_success)));
        advanceStep();
    }

    @Override
    public void showSmsError(Throwable throwable) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // Errors from SMS sending go to HandlerHolder's password error handler first; only a
        // ServerException left unhandled shows a toast.
        if (HandlerHolder.getInstance().handlePasswordError(getFragmentActivity(), throwable)) {
            return;
        }
        if (throwable instanceof ServerException) {
            showToast(((ServerException) throwable).getErrorMessage());
        }
    }

    @Override
    public void showForceBindDialog(final Map<String, String> parameters, String phoneNumber) {
        ForceBindDialogFragment forceBindDialogFragment = new ForceBindDialogFragment();
        Bundle bundle = new Bundle();
        // The phone number is passed to the dialog under the key "content".
        bundle.putString("content", phoneNumber);
        forceBindDialogFragment.setArguments(bundle);
        forceBindDialogFragment.setListener(new ForceBindDialogFragment.ForceBindListener() {
            @Override
            public void onForceBind() {
                // Writes forcebind=1 into the map the caller passed in, then sends that same map
                // back through the presenter.
                parameters.put("forcebind", String.valueOf(1));
                presenter.forceBind(parameters);
            }

            // Cancelling only closes the dialog. The screen stays on the bind step with its input
            // kept.
            @Override
            public void onCancel() {

            }
        });
        forceBindDialogFragment.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onBindSuccess(String phone, String message) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // HandlerHolder may consume the result. Only when it does not does the screen show a
        // success toast and close the activity.
        if (HandlerHolder.getInstance().handleTokenResult(getFragmentActivity(), phone, message)) {
            return;
        }
        ToastUtils.showToast(getFragmentActivity(), LocalizedStrings.get("ep_sdk_bind_success", StringUtils.getStringById(R.string.epassport_bind_success)));
        getFragmentActivity().finish();
    }

    @Override
    public void showChangePhoneError(Throwable throwable) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // Errors from changing the phone go to HandlerHolder's session error handler first; only a
        // ServerException left unhandled shows a toast.
        if (HandlerHolder.getInstance().handleSessionError(getFragmentActivity(), throwable)) {
            return;
        }
        if (throwable instanceof ServerException) {
            showToast(((ServerException) throwable).getErrorMessage());
        }
    }

    @Override
    public void showBindFailure(Throwable throwable) {
        // Shows a fixed notice, not the throwable's message. Its only button closes both the
        // dialog and the activity.
        ConfirmDialog2.create(getFragmentActivity())
                .setTitle(LocalizedStrings.get("ep_sdk_bind_failed", StringUtils.getStringById(R.string.epassport_phone_bind_fail)))
                .setMessage(LocalizedStrings.get("ep_sdk_change_request_submitted", "您的变更申请已提交，我们已将相关信息发送至商家法人、签约人预留手机进行认证，待其完成确认后即可完成变更流程，请耐心等候！"))
                .setPositiveButton(LocalizedStrings.get("ep_sdk_i_know", StringUtils.getStringById(R.string.epassport_i_know)), this::dismissFailureDialog)
                .show();
    }

    private void dismissFailureDialog(ConfirmDialog2 dialog) {
        dialog.dismiss();
        getActivity().finish();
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

    /**
     * Country code of the old phone, read again from the activity intent on each call rather than
     * cached.
     */
    private int getInterCode() {
        // Falls back to CountryCodes.DEFAULT_CODE when the intent has no "inter_code"
        // extra.
        return getFragmentActivity().getIntent().getIntExtra(
            "inter_code",
            CountryCodes.DEFAULT_CODE);
    }

    @Override
    public void onStart() {
        super.onStart();

        HashMap<String, Object> valLab = new HashMap<>();
        HashMap<String, Object> custom = new HashMap<>();
        custom.put("accountId", accountId);
        valLab.put("custom", custom);
        // Runs every time the fragment starts, so returning to the screen records another page
        // start.
        StatUtil.trackPageStart("42229329", "c_merchant_hdslfe9k", valLab);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter that holds every subscription made in initViews and
        // bindInputWatchers.
        presenter.release();
    }

    private String getPhoneNum() {
        // Number of the currently bound phone, shown in the old-phone field and used for old-phone
        // SMS and verification.
        return getFragmentActivity().getIntent().getStringExtra("phone_num");
    }

    private String getPhone() {
        // Leading and trailing spaces are removed before the number is sent, and the same holds
        // for both code getters below.
        return phoneInput.getText().trim();
    }


    private String getOldSmsCode() {
        return oldSmsCodeInput.getText().trim();
    }

    private String getSmsCode() {
        return smsCodeInput.getText().trim();
    }


    /**
     * This method and the customer-account callbacks after it only pass their arguments on to the
     * CustomerForgetPresenter built in onCreate.
     */
    @Override
    public void showCustomerAccountInfo(CustomerAccountInfo customerAccountInfo) {
        customerPresenter.showCustomerAccountInfo(customerAccountInfo);
    }

    @Override
    public void showCustomerAccountInfoError(Throwable throwable) {
        customerPresenter.showCustomerAccountInfoError(throwable);
    }

    @Override
    public void showAccountMobile(String message) {
        customerPresenter.showAccountMobile(message);
    }

    @Override
    public void showAccountMobileError(Throwable throwable) {
        customerPresenter.showAccountMobileError(throwable);
    }

    @Override
    public void showBoundPhone(String message) {
        customerPresenter.showBoundPhone(message);
    }

    @Override
    public void onCustomerFlowFinish() {
        customerPresenter.onCustomerFlowFinish();
    }
}
