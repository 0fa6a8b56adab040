/*
 * Collects a phone number with a dialing code and an SMS code, and hands send-code and bind
 * requests to a BindPhonePresenter, which reports back through the BindPhoneView callbacks below.
 * onCreate builds the presenter before any view exists, and onCreateView then wires the inputs,
 * region drop-down and countdown button. Every request reads the shared regionCode field and the
 * trimmed input text at click time. Errors and success go first to HandlerHolder, and this screen
 * only acts itself when the holder does not take them. A server-side conflict goes through
 * ForceBindDialogFragment and is sent again with a force flag, and onDestroy releases the
 * presenter.
 */
package com.meituan.epassport.manage.bindphone;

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

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.constants.CountryCodes;
import com.meituan.epassport.base.widget.ButtonStateManager;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.base.ui.DropDownFactory;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.util.DimenUtils;
import com.meituan.epassport.base.util.LocalizedStrings;
import com.meituan.epassport.base.util.RegexUtils;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.base.widgets.dropdown.DropDownItem;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.manage.ConfirmDialog2;
import com.meituan.epassport.manage.R;
import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerAccountInfo;
import com.meituan.epassport.manage.holder.HandlerHolder;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

public class BindPhoneFragment extends EPassportBaseFragment implements BindPhoneView {

    /**
     * Created in onCreate and released in onDestroy, so it outlives the view and is ready before
     * any click handler can fire.
     */
    private BindPhonePresenter presenter;

    private SimpleActionBar actionBar;
    private EPassportFormEditText phoneInput;
    private EPassportFormEditText smsCodeInput;
    private Button bindButton;
    private EPassportDropDown regionDropDown;
    private CountdownButton countdownButton;

    /**
     * Dialing code sent with every SMS and bind request; set to 86 when the drop-down is built and
     * replaced only by a picked DropDownItem's code.
     */
    private int regionCode;

    public static BindPhoneFragment newInstance() {
        return new BindPhoneFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new BindPhonePresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epassport_fragment_bind_phone, container, false);
        initViews(view);
        return view;
    }

    /**
     * Order matters: the drop-down and countdown button attach to phoneInput and smsCodeInput, so
     * both must be found first, and bindInputListeners must run last because its text-change
     * handler touches countdownButton.
     */
    private void initViews(View view) {
        actionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
        actionBar.setTitle(LocalizedStrings.get("ep_sdk_bind_phone_number", StringUtils.getStringById(R.string.epassport_bind_phone)));
        phoneInput = (EPassportFormEditText) view.findViewById(R.id.phoneEt);
        phoneInput.setLabelViewText(LocalizedStrings.get("ep_sdk_phone_number", "手机号"));
        phoneInput.setContentViewHint(LocalizedStrings.get("ep_sdk_input_phone_number", "输入手机号"));
        smsCodeInput = (EPassportFormEditText) view.findViewById(R.id.smsCodeEt);
        smsCodeInput.setLabelViewText(LocalizedStrings.get("ep_sdk_verification_code", "验证码"));
        smsCodeInput.setContentViewHint(LocalizedStrings.get("ep_sdk_input_sms_verification_code", "输入短信验证码"));
        bindButton = (Button) view.findViewById(R.id.bindBut);
        bindButton.setText(LocalizedStrings.get("ep_sdk_complete", StringUtils.getStringById(R.string.epassport_complete)));
        bindButton.setBackgroundResource(ThemeConfig.INSTANCE.getButtonBackgroundRes());
        initRegionDropDown();
        initCountdownButton();
        bindInputListeners();
    }

    private void initCountdownButton() {
        if (smsCodeInput == null) {
            // view hasn't been created
            return;
        }
        // Fixed 110dp width, vertically centred, with a transparent background so it sits inside
        // the right edge of the code field.
        countdownButton = new CountdownButton(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DimenUtils.dpToPx(getContext(), 110.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        countdownButton.setLayoutParams(params);
        countdownButton.setTextColor(ThemeConfig.INSTANCE.getButtonTextColor());
        countdownButton.setTextSize(14f);
        countdownButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));
        countdownButton.setText(LocalizedStrings.get("ep_sdk_get_verification_code", StringUtils.getStringById(R.string.epassport_retrieve_code)));
        // throttleFirst keeps only the first tap in each one-second window, so a quick double tap
        // sends one SMS request, not two.
        RxView.clicks(countdownButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onSendSmsClicked);
        countdownButton.setCompletionListener(this::onCountdownFinished);
        smsCodeInput.addRightView(countdownButton);
    }

    private void onSendSmsClicked(Void aVoid) {
        // Sends whatever phone text is present at tap time, trimmed, with the current regionCode.
        presenter.sendSmsCode(regionCode, getPhoneNumber());
    }

    private void onCountdownFinished() {
        countdownButton.reset();
    }

    private void initRegionDropDown() {
        if (phoneInput == null) {
            // view hasn't been created
            return;
        }
        // The code is set here apart from the default label given to the drop-down, so the two
        // must be changed together; it stays 86 until the user picks an item.
        regionCode = 86;
        regionDropDown = DropDownFactory.create(getActivity(), CountryCodes.COUNTRY_CODES, getString(R.string.epassport_phone_inter_code_default), this::onRegionSelected);
        phoneInput.addLeftView(regionDropDown);
    }

    private void onRegionSelected(Object o) {
        // Only a DropDownItem updates the label and code; any other object leaves the previous
        // region in place.
        if (o instanceof DropDownItem) {
            DropDownItem item = (DropDownItem) o;
            regionDropDown.setText(item.getLabel());
            regionCode = item.getCode();
        }
    }

    private void bindInputListeners() {
        actionBar.init();
        // RxBinding's textChanges emits the current text on subscribe, so the SMS button's enabled
        // state is set at once, not only after the first edit.
        RxTextView.textChanges(phoneInput.getEditText())
                .subscribe(this::onPhoneChanged);
        RxView.clicks(bindButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBindClicked);
        // The bind button's enabled state is driven by both fields together, while its clicks are
        // throttled to one per second above.
        ButtonStateManager.create()
                .bind(phoneInput.getEditText())
                .bind(smsCodeInput.getEditText())
                .bindButton(bindButton);
    }

    private void onPhoneChanged(CharSequence phone) {
        // The SMS button is enabled only while the full phone text passes
        // RegexUtils.isMaskedNumber, and it is re-checked on every change.
        countdownButton.setEnabled(RegexUtils.isMaskedNumber(phone.toString()));
    }

    private void onBindClicked(Void aVoid) {
        // The phone is read again here, so if it was edited after the code was sent, the new
        // number is submitted with the old code.
        presenter.bindPhone(regionCode, getPhoneNumber(), getSmsCode(), 0);
    }

    private String getPhoneNumber() {
        // Trims surrounding whitespace, e.g. " 13800000000 " becomes "13800000000".
        return phoneInput.getText().trim();
    }

    private String getSmsCode() {
        return smsCodeInput.getText().trim();
    }

    @Override
    public void stopCountdown() {
        // The presenter may call this when no countdown button was created, so the null check
        // avoids a crash.
        if (countdownButton != null) {
            countdownButton.stop();
        }
    }

    @Override
    public void onBindPhoneError(Throwable e) {
        // Only when HandlerHolder declines the error and it is a ServerException does a toast
        // appear; any other unhandled error is dropped silently.
        if (!HandlerHolder.getInstance().handleError(getFragmentActivity(), e)) {
            if (e instanceof ServerException) {
                showToast(((ServerException) e).getErrorMessage());
            }
        }
    }

    @Override
    public void onBindSuccess(String username, String userId) {
        // A true result means the holder took over; otherwise the screen shows a success toast and
        // closes its activity.
        if (!HandlerHolder.getInstance().handleTokenResult(getFragmentActivity(), username, userId)) {
            ToastUtils.showToast(getFragmentActivity(), LocalizedStrings.get("ep_sdk_bind_success", StringUtils.getStringById(R.string.epassport_bind_success)));
            getFragmentActivity().finish();
        }
    }

    @Override
    public void onAccountError(Throwable e) {
        if (!HandlerHolder.getInstance().handleAccountError(getFragmentActivity(), e)) {
            if (e instanceof ServerException) {
                showToast(((ServerException) e).getErrorMessage());
            }
        }
    }

    @Override
    public void showForceBindDialog(final Map<String, String> params, String content) {
        // The presenter's params map is changed in place: confirming adds "forcebind"="1" and
        // resubmits the same map, while cancelling leaves it unchanged.
        ForceBindDialogFragment dialog = new ForceBindDialogFragment();
        Bundle arguments = new Bundle();
        // Read back under the same "content" key by ForceBindDialogFragment.onCreate.
        arguments.putString("content", content);
        dialog.setArguments(arguments);
        dialog.setListener(new ForceBindDialogFragment.ForceBindListener() {

            @Override
            public void onForceBind() {
                params.put("forcebind", String.valueOf(1));
                // 再次绑定
                presenter.forceBind(params);
            }

            @Override
            public void onCancel() {
                // no-op
            }
        });
        dialog.show(getFragmentManager(), "dialog");
    }

    @Override
    public void showBindFailedDialog(Throwable e) {
        // Reports the change as submitted and pending, and its only button closes both the dialog
        // and the host activity.
        ConfirmDialog2.create(getFragmentActivity())
                .setTitle(LocalizedStrings.get("ep_sdk_bind_failed", StringUtils.getStringById(R.string.epassport_phone_bind_fail)))
                .setMessage(LocalizedStrings.get("ep_sdk_change_request_submitted",
                        "您的变更申请已提交，我们已将相关信息发送至商家法人、签约人预留手机进行认证，待其完成确认后即可完成变更流程，请耐心等候！"))
                .setPositiveButton(LocalizedStrings.get("ep_sdk_i_know", StringUtils.getStringById(R.string.epassport_i_know)), this::dismissAndFinish)
                .show();
    }

    private void dismissAndFinish(ConfirmDialog2 dialog) {
        dialog.dismiss();
        getActivity().finish();
    }

    /**
     * This screen has no use for the remaining view callbacks, so they do nothing.
     */
    @Override
    public void onUnbindError(Throwable e) {
        // no-op
    }

    @Override
    public void onCustomerInfoLoaded(CustomerAccountInfo customerAccountInfo) {
        //no-op
    }

    @Override
    public void onLoadError(Throwable e) {
        //no-op

    }

    @Override
    public void onEmptyResult() {
        //no-op
    }

    @Override
    public void onTextLoaded(String s) {
        //no-op
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // All HandlerHolder calls and toasts on this screen get their activity through here.
        return getActivity();
    }

    @Override
    public void onRetryError(Throwable e) {
        //no-op

    }

    @Override
    public void onTimeoutError(Throwable e) {
        // no-op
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
    public void onMessageLoaded(String text) {
        //no-op
    }

    @Override
    public void onRefreshStarted() {
        // no-op
    }

    @Override
    public void onRefreshFinished() {
        // no-op
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy so the presenter's work ends along with the fragment.
        presenter.release();
    }


}
