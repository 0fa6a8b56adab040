/*
 * Runs a two-step screen for moving an account from its current phone number to a new one. In the
 * first step the user proves control of the current number with an SMS code. In the second step
 * the user picks a country code, enters the new number and its SMS code, and binds it. The current
 * number and its country code come from the hosting activity's intent; the new ones come from the
 * form and a drop-down. Clicks go to BindPhonePresenter, which reports back through the
 * BindPhoneView methods here, while the account-verification callbacks are passed straight on to a
 * ByAccountVerifyManager.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.CountryCodes;
import com.meituan.epassport.core.error.ErrorHandler;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.libcore.modules.customerplatform.WorkType;
import com.meituan.epassport.libcore.modules.customerplatform.manager.byaccount.ByAccountVerifyManager;
import com.meituan.epassport.libcore.modules.customerplatform.manager.byaccount.ByAccountVerifyCallback;
import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerAccountInfo;
import com.meituan.epassport.libcore.ui.DropDownHelper;
import com.meituan.epassport.libcore.utils.CountryDefaults;
import com.meituan.epassport.network.NetworkErrorHandler;
import com.meituan.epassport.plugins.callbacks.CallbackManager;
import com.meituan.epassport.theme.ThemeManager;
import com.meituan.epassport.utils.ActivityUtils;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.ResourceUtils;
import com.meituan.epassport.utils.ToastUtils;
import com.meituan.epassport.widgets.StepView;
import com.meituan.epassport.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.widgets.dropdown.DropDownItem;
import com.meituan.epassport.widgets.edittext.EPassportFormEditText;
import com.meituan.epassport.widgets.v2.ConfirmDialogBuilder;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The order of setup matters: onCreate builds the presenter before onCreateView calls bindViews,
 * and every Rx subscription made in bindViews is registered through presenter.getSubscriptions(),
 * so the presenter must already exist.
 */
public class EPassportReBindPhoneFragment extends BaseFragment implements BindPhoneView, ByAccountVerifyCallback {

    private EPassportDropDown inputCountryCodeView;
    private EPassportFormEditText oldPhoneEt;
    private CountdownButton oldSendSMSBut;
    private EPassportFormEditText oldSmsCodeEt;
    private EPassportFormEditText inputPhoneView;
    private SimpleActionBar actionBar;
    private EPassportFormEditText sendCodeSMSView;
    private Button mSubmitButton;
    private ViewFlipper flipper;
    private StepView headerView;
    private BindPhonePresenter presenter;
    /**
     * Current page: 0 verifies the old phone and 1 binds the new one. Only advanceStep increments
     * it, and the submit handler and the enable check both read it each time they run.
     */
    private int step = 0;

    /**
     * Resend button for the new number; bindListeners enables it only while the new-phone field
     * holds a number that PhoneValidator accepts.
     */
    private CountdownButton countdownButton;
    /**
     * Country code for the new number. It starts at CountryDefaults.DEFAULT_COUNTRY_CODE and
     * changes only when the drop-down delivers a DropDownItem; the old number's code is read from
     * the intent instead.
     */
    private int selectedCountryCodeInternational;
    /**
     * Typed as the callback interface so that every ByAccountVerifyCallback method at the end of
     * this class can forward to it unchanged.
     */
    private ByAccountVerifyCallback accountManager;

    public static EPassportReBindPhoneFragment newInstance() {
        EPassportReBindPhoneFragment fragment = new EPassportReBindPhoneFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter gets this fragment as its view and is detached again in onDestroy.
        presenter = new BindPhonePresenter(this);
        // Given the same presenter, the REBIND work type and the child fragment manager; it
        // receives every account-verification result this fragment is told about.
        accountManager = new ByAccountVerifyManager(this, presenter,
                WorkType.REBIND, getChildFragmentManager());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epassport_fragment_rebind_phone, container,
                false);
        bindViews(root);
        return root;
    }

    private void bindViews(final View root) {
        oldPhoneEt = root.findViewById(R.id.oldPhoneEt);
        // The old number is only shown here, because getPhoneNumber reads it from the intent
        // rather than from this field, so the field cannot take focus.
        oldPhoneEt.getEditText().setFocusable(false);
        oldSmsCodeEt = root.findViewById(R.id.oldSmsCodeEt);
        actionBar = root.findViewById(R.id.action_bar);
        inputPhoneView = root.findViewById(R.id.phoneEt);
        sendCodeSMSView = root.findViewById(R.id.smsCodeEt);
        mSubmitButton = root.findViewById(R.id.bindBut);
        mSubmitButton.setBackgroundResource(ThemeManager.INSTANCE.getButtonBackground());
        headerView = root.findViewById(R.id.step_header);
        // Declares two steps; a title is looked up only for positions inside labels, and any other
        // position yields null.
        headerView.setAdapter(new StepView.StepAdapter() {
            int[] labels = new int[]{
            };

            @Override
            public int getStepCount() {
                return 2;
            }

            @Override
            public String getStepTitle(int position) {
                return position < labels.length ? getString(labels[position]) : null;
            }
        });
        // Syncs the header with step, which is 0 on a fresh view.
        headerView.setStepPosition(step);
        flipper = root.findViewById(R.id.mFlipper);
        // Shows the current number with its code, e.g. code 86 and phone "5551234" give "+86
        // 5551234"; if the phone extra is absent, StringBuilder appends the text "null".
        StringBuilder b = new StringBuilder();
        b.append("+").append(getCountryCode())
                .append(" ").append(getPhoneNumber());
        oldPhoneEt.setText(b.toString());
        // These three calls must come before bindListeners, which calls countdownButton.setEnabled
        // and adds views created here.
        setupOldPhoneCountdown();
        setupNewPhoneCountdown();
        setupCountryCodeDropDown();
        bindListeners();
        // The inactive-phone link starts the presenter's flow with a null argument, whatever step
        // is showing.
        root.findViewById(R.id.btn_phone_inactive).setOnClickListener(v -> {
            presenter.startPhoneInactiveFlow(null);
        });
    }

    /**
     * Builds a resend button and puts it on the right side of the old SMS field. A click requests
     * a code for the number and country code taken from the intent. The countdown does not start
     * on the click; it starts only when the presenter calls resetOldSmsCountdown.
     */
    private void setupOldPhoneCountdown() {
        if (oldSmsCodeEt != null) {
            oldSendSMSBut = new CountdownButton(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            oldSendSMSBut.setLayoutParams(layoutParams);
            oldSendSMSBut.setTextColor(ContextCompat.getColorStateList(getContext(),
                    R.color.epassport_sign_up_color_get_captcha));
            oldSendSMSBut.setTextSize(14);
            oldSendSMSBut.setBackgroundColor(ContextCompat.getColor(getContext(),
                    R.color.epassport_color_transparent));
            oldSendSMSBut.setText(getString(R.string.epassport_retrieve_code));
            oldSendSMSBut.setNeedThemeColor(true);
            presenter.getSubscriptions().a(
                    RxView.a(oldSendSMSBut)
                            .b(1L, TimeUnit.SECONDS)
                            .c(aVoid -> {
                                presenter.sendOldPhoneSmsCode(getCountryCode(), getPhoneNumber());
                            }));
            // When the countdown finishes, the button is reset so a new code can be requested.
            oldSendSMSBut.setCompletionListener(() -> oldSendSMSBut.resetButton());
            oldSmsCodeEt.addRightView((oldSendSMSBut));
        }
    }

    /**
     * Same setup as the old-phone button, but a click sends selectedCountryCodeInternational and
     * the trimmed new-phone text, and the countdown starts from resetNewSmsCountdown.
     */
    private void setupNewPhoneCountdown() {
        if (sendCodeSMSView != null) {
            countdownButton = new CountdownButton(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            countdownButton.setLayoutParams(layoutParams);
            countdownButton.setTextColor(ContextCompat.getColorStateList(getContext(),
                    R.color.epassport_sign_up_color_get_captcha));
            countdownButton.setTextSize(14);
            countdownButton.setBackgroundColor(ContextCompat.getColor(getContext(),
                    R.color.epassport_color_transparent));
            countdownButton.setText(getString(R.string.epassport_retrieve_code));
            countdownButton.setNeedThemeColor(true);
            presenter.getSubscriptions().a(
                    RxView.a(countdownButton)
                            .b(1L, TimeUnit.SECONDS)
                            .c(aVoid -> {
                                presenter.sendNewPhoneSmsCode(selectedCountryCodeInternational, getNewPhone());
                            }));
            countdownButton.setCompletionListener(() -> countdownButton.resetButton());
            sendCodeSMSView.addRightView((countdownButton));
        }
    }

    /**
     * Places a country-code drop-down to the left of the new-phone field. If createDropDown
     * returns null, the field simply has no picker and the default code stays in use.
     */
    private void setupCountryCodeDropDown() {
        if (inputPhoneView != null) {
            selectedCountryCodeInternational = CountryDefaults.DEFAULT_COUNTRY_CODE;
            inputCountryCodeView = DropDownHelper.createDropDown(getActivity(),
                    CountryDefaults.COUNTRY_CODES, getString(R.string.epassport_phone_inter_code_default),
                    new DropDownHelper.DropDownItemListener() {
                        @Override
                        public void onItemSelected(Object item) {
                            // Selections that are not DropDownItem are ignored, so the shown label
                            // and the stored code keep their previous values.
                            if (item instanceof DropDownItem) {
                                DropDownItem dropDownItem = (DropDownItem) item;
                                inputCountryCodeView.setText(dropDownItem.getLabel());
                                selectedCountryCodeInternational = dropDownItem.getCode();
                            }
                        }
                    });
            if (inputCountryCodeView != null) {
                inputPhoneView.addLeftView(inputCountryCodeView);
            }
        }
    }

    private void bindListeners() {
        // The back arrow closes the whole activity from either step without calling the bind
        // callbacks.
        actionBar.setLeftImage(v -> getFragmentActivity().finish());
        presenter.getSubscriptions().a(
                RxTextView.a(inputPhoneView.getEditText()).c(charSequence -> {
                    countdownButton.setEnabled(PhoneValidator.isValidPhone(charSequence.toString()));
                })
        );
        presenter.getSubscriptions().a(
                RxView.a(mSubmitButton)
                        .b(1L, TimeUnit.SECONDS)
                        .b(AndroidSchedulers.a())
                        .c(aVoid -> {
                            // Step 0 sends the intent's code and number with the typed SMS code;
                            // step 1 sends the selected code, the new number, its SMS code and a
                            // literal 0. Any other step value makes a click do nothing.
                            if (step == 0) {
                                presenter.verifyOldPhone(getCountryCode(),
                                        getPhoneNumber(),
                                        getOldSmsCode());
                            } else if (step == 1) {
                                presenter.bindPhone(selectedCountryCodeInternational,
                                        getNewPhone(),
                                        getNewSmsCode(),
                                        0);
                            }
                        }));
        // The submit button is enabled only when both fields of the current step are filled
        presenter.getSubscriptions().a(
                Observable.a(
                        RxTextView.a(oldPhoneEt.getEditText()),
                        RxTextView.a(oldSmsCodeEt.getEditText()),
                        RxTextView.a(inputPhoneView.getEditText()),
                        RxTextView.a(sendCodeSMSView.getEditText()),
                        (oldPhone, oldSmsCode, newPhone, newSmsCode) -> {
                            // step is read each time this function runs, not when it is
                            // subscribed, so after advanceStep disables the button it stays
                            // disabled until one of the four fields changes again.
                            if (step == 0) {
                                return ResourceUtils.allNotEmpty(oldPhone, oldSmsCode);
                            } else {
                                return ResourceUtils.allNotEmpty(newPhone, newSmsCode);
                            }
                        })
                        .b(AndroidSchedulers.a())
                        .c(result -> {
                            mSubmitButton.setEnabled(result);
                        }));
    }

    /**
     * Read from the intent on every call, falling back to CountryCodes.getDefaultCountryCode()
     * when the extra is missing.
     */
    private int getCountryCode() {
        return getFragmentActivity().getIntent().getIntExtra(CountryCodes.EXTRA_COUNTRY_CODE,
                CountryCodes.getDefaultCountryCode());
    }

    /**
     * Returns null when the intent has no phone extra; that null is then passed on to the
     * presenter unchecked.
     */
    private String getPhoneNumber() {
        return getFragmentActivity().getIntent().getStringExtra(CountryCodes.EXTRA_PHONE);
    }

    /**
     * Called by the presenter once an old-phone code has been requested. Despite the name it
     * starts the countdown, and it is skipped if the button was never created.
     */
    @Override
    public void resetOldSmsCountdown() {
        if (oldSendSMSBut != null) {
            oldSendSMSBut.startCountdown();
        }
    }

    /**
     * The error goes through a fixed order: stop if the activity is gone; convert it; let a
     * registered bind-phone hook consume it; otherwise show it.
     */
    @Override
    public void handleOldPhoneError(Throwable e) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        EpassportException exception = ErrorHandler.getInstance().convert(e);
        if (CallbackManager.getInstance().getBindPhoneHooks().onOldPhoneError(getFragmentActivity(), e)) {
            return;
        }
        // A failed conversion (null) or one not marked to show leaves the screen silent.
        if (exception != null && exception.isShow()) {
            NetworkErrorHandler.showError(this, e, 0);
        }
    }

    @Override
    public void resetNewSmsCountdown() {
        if (countdownButton != null) {
            countdownButton.startCountdown();
        }
    }

    @Override
    public void handleNewPhoneError(Throwable e) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // Same order as handleOldPhoneError, but routed to the hook's onNewPhoneError.
        EpassportException exception = ErrorHandler.getInstance().convert(e);
        if (CallbackManager.getInstance().getBindPhoneHooks().onNewPhoneError(getFragmentActivity(), e)) {
            return;
        }
        if (exception != null && exception.isShow()) {
            NetworkErrorHandler.showError(this, e, 0);
        }
    }

    /**
     * Only leading and trailing whitespace is removed, so " 555 1234 " becomes "555 1234".
     */
    private String getNewPhone() {
        return inputPhoneView.getText().trim();
    }

    private String getOldSmsCode() {
        return oldSmsCodeEt.getText().trim();
    }

    private String getNewSmsCode() {
        return sendCodeSMSView.getText().trim();
    }

    /**
     * Moves to the bind page: the header and flipper advance together and the submit label
     * changes. The button is disabled because the new page's fields start empty.
     */
    private void advanceStep() {
        step++;
        headerView.setStepPosition(step);
        flipper.showNext();
        mSubmitButton.setText(getString(R.string.epassport_complete));
        mSubmitButton.setEnabled(false);
    }

    /**
     * Reached after the old phone is verified; shows a confirmation toast and then switches pages.
     */
    @Override
    public void onVerifySuccess() {
        ToastUtils.show(getFragmentActivity(), getString(R.string.epassport_mobile_verify_success));
        advanceStep();
    }

    @Override
    public void handleSmsError(Throwable e) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // Same handling order as the other error paths, routed to the hook's onSmsError.
        EpassportException exception = ErrorHandler.getInstance().convert(e);
        if (CallbackManager.getInstance().getBindPhoneHooks().onSmsError(getFragmentActivity(), e)) {
            return;
        }
        if (exception != null && exception.isShow()) {
            NetworkErrorHandler.showError(this, e, 0);
        }
    }

    @Override
    public void showAlreadyBoundDialog(final Map<String, String> data, String forceBindWarnText) {
        // The warning text is passed to the dialog under the "content" key.
        EPassportAlreadyBindPhoneDialog fragment = new EPassportAlreadyBindPhoneDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", forceBindWarnText);
        fragment.setArguments(bundle);
        EPassportAlreadyBindPhoneDialog.BindPhoneDialogListener listener = new EPassportAlreadyBindPhoneDialog.BindPhoneDialogListener() {
            @Override
            public void onForceBind() {
                // Retry the bind with the force flag set
                data.put("forcebind", String.valueOf(1));
                presenter.bindPhoneWithParams(data);
            }

            @Override
            public void onCancel() {
            }
        };
        fragment.setListener(listener);
        fragment.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onBindSuccess(String from, String to) {
        // The external callback is told before the activity check, so it fires even if the screen
        // is already gone.
        EPassportSDK.IBindPhoneCallback callback = AccountGlobal.INSTANCE.getBindPhoneCallback();
        if (callback != null) {
            // from and to are joined with no separator, e.g. "a" and "b" become "ab".
            callback.onBindPhoneSuccess(getFragmentActivity(), AccountGlobal.INSTANCE.getBindPhoneData(), from + to);
        }
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // A hook that returns true takes over; otherwise the user sees a toast and the activity
        // closes.
        if (CallbackManager.getInstance().getBindPhoneHooks().onBindSuccess(getFragmentActivity())) {
            return;
        }
        ToastUtils.show(getFragmentActivity(), getString(R.string.epassport_bind_success));
        getFragmentActivity().finish();
    }

    @Override
    public void handleBindFailure(Throwable throwable) {
        // The failure callback is likewise told before the activity check. Unlike the other error
        // paths, the message is shown with showToast using the converted message.
        EPassportSDK.IBindPhoneCallback callback = AccountGlobal.INSTANCE.getBindPhoneCallback();
        if (callback != null) {
            callback.onBindPhoneFailure(getFragmentActivity(), throwable);
        }
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        EpassportException exception = ErrorHandler.getInstance().convert(throwable);
        if (CallbackManager.getInstance().getBindPhoneHooks().onBindFailure(getFragmentActivity(), throwable)) {
            return;
        }
        if (exception != null && exception.isShow()) {
            showToast(exception.getShowMessage());
        }
    }

    @Override
    public void showChangeSubmittedDialog(Throwable throwable) {
        // Shows a fixed message saying the change request was submitted; confirming closes the
        // dialog and the activity.
        ConfirmDialogBuilder.create(getFragmentActivity())
                .setTitle(R.string.epassport_phone_bind_fail)
                .setMessage("您的变更申请已提交，我们已将相关信息发送至商家法人/签约人预留手机进行认证，待其完成确认后即可完成变更流程，请耐心等候！")
                .setPositiveButton(R.string.epassport_i_know, dialog -> {
                    dialog.dismiss();
                    getActivity().finish();
                })
                .show();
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
    public void onDestroy() {
        super.onDestroy();
        // Detaching the presenter stops it from calling back into this fragment after it is
        // destroyed.
        presenter.detachView();
    }

    /**
     * This method and the seven below it forward each account-verification result to
     * accountManager without handling it here.
     */
    @Override
    public void onGetCustomerAcctInfoByAcctSuccess(CustomerAccountInfo data) {
        accountManager.onGetCustomerAcctInfoByAcctSuccess(data);
    }

    @Override
    public void onGetCustomerAcctInfoByAcctFailed(Throwable e) {
        accountManager.onGetCustomerAcctInfoByAcctFailed(e);
    }

    @Override
    public void onGetRequestCodeSuccess(String data) {
        accountManager.onGetRequestCodeSuccess(data);
    }

    @Override
    public void onGetRequestCodeFailed(Throwable e) {
        accountManager.onGetRequestCodeFailed(e);
    }

    @Override
    public void onGetResponseCodeSuccess(String data) {
        accountManager.onGetResponseCodeSuccess(data);
    }

    @Override
    public void onGetResponseCodeFailed() {
        accountManager.onGetResponseCodeFailed();
    }

    @Override
    public void onCheckPhoneSuccess(String data) {
        accountManager.onCheckPhoneSuccess(data);
    }

    @Override
    public void onCheckPhoneFailed(Throwable e) {
        accountManager.onCheckPhoneFailed(e);
    }
}
