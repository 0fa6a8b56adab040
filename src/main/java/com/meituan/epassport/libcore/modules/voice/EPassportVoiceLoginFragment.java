/*
 * Shows a dialog for signing in with a phone number and a code delivered by voice call. Widget
 * events feed buildLoginInfo, and its result goes to VoiceLoginPresenter either to request a code
 * or to log in. The presenter answers through the VoiceLoginView methods here. Each of these first
 * offers the result to the CallbackHandler, and falls back to toasts or finishing the activity
 * when the handler does not take it. Pause, destroy and hidden changes are forwarded to the
 * presenter.
 */
package com.meituan.epassport.libcore.modules.voice;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.AppContextHolder;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.constants.CountryCodes;
import com.meituan.epassport.core.controller.extra.AccountParams;
import com.meituan.epassport.core.error.ErrorHandler;
import com.meituan.epassport.core.view.InputClearText;
import com.meituan.epassport.core.view.TickerInputText;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.libcore.modules.base.CommonDialogFragment;
import com.meituan.epassport.modules.login.model.MobileLoginInfo;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.plugins.callbacks.CallbackHandler;
import com.meituan.epassport.utils.ActivityUtils;
import com.meituan.epassport.utils.ResourceUtils;
import com.meituan.epassport.utils.ToastUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;

public class EPassportVoiceLoginFragment extends CommonDialogFragment implements VoiceLoginView {
    private static final String logTag = EPassportVoiceLoginFragment.class.getSimpleName();

    private TextView internationalCodeText;
    private EditText smsCodeInput;
    private Button sendCodeButton;
    private TickerInputText phoneContainer;
    private InputClearText phoneNumberInput;

    private SimpleActionBar actionBar;
    private VoiceLoginPresenter presenter;

    /**
     * Receives each result first, and its boolean return says whether it handled it; false makes
     * the fragment show its own toast or finish. onDismiss sets it to null, and
     * ensureCallbackHandler creates a new one.
     */
    private CallbackHandler callbackHandler = new CallbackHandler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.epassport_v2_login_voice, container, false);
        initFragment(contentView);
        ViewUtils.setThemeBackground((ViewGroup) contentView.findViewById(R.id.root));
        return contentView;
    }

    private void initFragment(View contentView) {
        presenter = new VoiceLoginPresenter(this);
        bindViews(contentView);
        initActionBar();
        ensureCallbackHandler();
    }

    /**
     * Replaces a handler that onDismiss set to null, so a view built again after dismissal still
     * has one to report to.
     */
    private void ensureCallbackHandler() {
        if (callbackHandler == null) {
            callbackHandler = new CallbackHandler();
        }
    }

    private void bindViews(View contentView) {
        sendCodeButton = (Button) contentView.findViewById(R.id.mobile_controller_btn);
        internationalCodeText = (TextView) contentView.findViewById(R.id.international_code);
        smsCodeInput = (EditText) contentView.findViewById(R.id.sms_code);
        phoneContainer = (TickerInputText) contentView.findViewById(R.id.container_phone);
        phoneNumberInput = (InputClearText) contentView.findViewById(R.id.phone_number);
        phoneContainer.setCountDownButtonText(R.string.epassport_retrieve_voice_code);
        actionBar = (SimpleActionBar) contentView.findViewById(R.id.weak_action_bar);
        // The label is shown only for platforms that AccountParams marks as supporting
        // international codes. buildLoginInfo repeats the same check to decide whether to read the
        // label.
        int visibility = AccountParams.supportsInterCode(getAccountPlatform()) ? View.VISIBLE : View.GONE;
        internationalCodeText.setVisibility(visibility);

        // The ticker's own button requests a voice code using the current inputs.
        phoneContainer.setOnButtonClickListener(v -> presenter.sendVoiceCode(buildLoginInfo()));
        // throttleFirst passes on only the first click in each one-second window, so two taps 300
        // ms apart start a single login.
        RxView.clicks(sendCodeButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(view -> {
            presenter.login(buildLoginInfo());
        });
        // The button is enabled only while both the phone number and the code are filled in
        Observable.combineLatest(RxTextView.textChanges(phoneNumberInput), RxTextView.textChanges(smsCodeInput),
                (c, c2) ->
                        ResourceUtils.isAllNotEmpty(c, c2)
        ).subscribe(aBoolean -> {
            // combineLatest emits only once both streams have emitted. Because textChanges emits
            // the current text on subscribe, the enabled state is set right away.
            sendCodeButton.setEnabled(aBoolean);
        });
    }

    /**
     * Builds a new MobileLoginInfo from the widgets on each call. The part type is 0 for platforms
     * that skip it, and otherwise comes from the global account params. The inter code is parsed
     * from the label text when the platform supports it, and is the default otherwise. The mobile
     * number is read from the ticker container's text.
     */
    protected MobileLoginInfo buildLoginInfo() {
        MobileLoginInfo loginInfo = new MobileLoginInfo();
        int type = AccountParams.skipsPartType(getAccountPlatform()) ? 0 : AccountGlobal.INSTANCE.getAccountParams().getPartType();
        if (AccountParams.supportsInterCode(getAccountPlatform())) {
            loginInfo.setInterCode(CountryCodes.toInterCode(internationalCodeText.getText().toString()));
        } else {
            loginInfo.setInterCode(CountryCodes.getDefaultInterCode());
        }
        loginInfo.setSmsCode(smsCodeInput.getText().toString());
        loginInfo.setMobile(phoneContainer.getText());
        loginInfo.setPartType(type);
        return loginInfo;
    }

    private void initActionBar() {
        actionBar.setBackListener(v -> dismissDialog());
    }

    /**
     * Does nothing once detached. dismissAllowingStateLoss still dismisses after state has been
     * saved, and any throwable is logged instead of propagating.
     */
    private void dismissDialog() {
        if (getActivity() != null) {
            try {
                dismissAllowingStateLoss();
            } catch (Throwable t) {
                Log.e(logTag, "initViewAction: ", t);
            }
        }
    }

    public int getAccountPlatform() {
        return AccountParams.getPlatform();
    }

    @Override
    public void onLoginSuccess(User user) {
        // A finished activity gets only a toast. Otherwise the handler decides, and if it returns
        // false the fragment shows a success toast and finishes the activity.
        if (ActivityUtils.isActivityFinished(getActivity())) {
            ToastUtils.showShort(AppContextHolder.appContext, getString(R.string.epassport_error_activity_finish));
        } else {
            if (!callbackHandler.onLoginSuccess(user)) {
                ToastUtils.showShort(AppContextHolder.appContext, getString(R.string.epassport_login_success));
                getActivity().finish();
            }
        }
    }

    @Override
    public void onLoginFailed(Throwable throwable) {
        if (ActivityUtils.isActivityFinished(getActivity())) {
            ToastUtils.showShort(AppContextHolder.appContext, getString(R.string.epassport_error_activity_finish));
        } else {
            // convert may yield null, so a message is shown only when the handler returned false
            // and the exception is non-null and flagged isShow.
            EpassportException exception = ErrorHandler.getInstance().convert(throwable);
            if (!callbackHandler.onLoginFailure(exception)) {
                if (exception != null && exception.isShow()) {
                    ToastUtils.showShort(AppContextHolder.appContext, exception.getMessage());
                }
            }
        }
    }

    @Override
    public void onSendSmsResult(SendSmsResult result) {
        if (ActivityUtils.isActivityFinished(getActivity())) {
            ToastUtils.showShort(AppContextHolder.appContext, getString(R.string.epassport_error_activity_finish));
        } else {
            // Only a result code of 1 counts as sent and starts the countdown. Anything else,
            // including a null result, shows the failure toast. The handler is notified in both
            // cases and its return value is ignored.
            if (result != null && result.getResult() == 1) {
                phoneContainer.startCountdown();
                ToastUtils.showShort(AppContextHolder.appContext, getString(R.string.epassport_retrieve_voice_code_send));
            } else {
                ToastUtils.showShort(AppContextHolder.appContext, getString(R.string.epassport_retrieve_voice_code_fail));
            }
            callbackHandler.onSendSmsSuccess(result);
        }
    }

    @Override
    public void onSendSmsFailed(Throwable throwable) {
        // Unlike the other callbacks, nothing at all is shown once the activity has finished.
        if (!ActivityUtils.isActivityFinished(getActivity())) {
            EpassportException exception = ErrorHandler.getInstance().convert(throwable);
            if (!callbackHandler.onSendSmsFailure(exception)) {
                if (exception != null && exception.isShow()) {
                    ToastUtils.showShort(AppContextHolder.appContext, exception.getMessage());
                }
            }
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        callbackHandler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        presenter.onHiddenChanged(hidden);
    }
}
