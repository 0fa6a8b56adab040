/*
 * Collects a phone number, a calling code and an SMS code, and hands them to a LoginBindPresenter,
 * which makes the network calls and reports back through the LoginBindView methods here. The
 * presenter is created in onCreate, so it exists before onCreateView wires the views to RxBinding
 * streams. Every subscription is stored in the presenter's CompositeSubscription, so onDestroy can
 * drop them all at once. Bind and skip outcomes go first to the BindResultListener. Only when it
 * returns false does the fragment show its own toast and finish the host activity.
 */
package com.meituan.epassport.manage.loginbind;

import com.meituan.epassport.manage.R;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.constants.CountryCodes;
import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.util.LocalizedStrings;
import com.meituan.epassport.base.util.RegexUtils;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.base.ui.DropDownFactory;
import com.meituan.epassport.base.ui.SimpleActionBar;
import com.meituan.epassport.base.widgets.TimerTextView;
import com.meituan.epassport.base.widgets.dropdown.DropDownItem;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.manage.ConfirmDialog2;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class LoginBindPhoneFragment extends EPassportBaseFragment implements LoginBindView {
    public static LoginBindPhoneFragment newInstance() {
        return new LoginBindPhoneFragment();
    }

    private LoginBindPresenter presenter;
    /**
     * Defaults to the base listener, whose hooks both return false, so without setListener the
     * fragment handles success and skip itself.
     */
    private BindResultListener listener = new BindResultListener();

    private SimpleActionBar actionBar;
    private TextView skipButton;
    private Button bindButton;
    private EditText codeEt;
    private TimerTextView smsCodeTimer;
    private EditText phoneEt;
    private TextView tipsText;
    private EPassportDropDown interCodeDropDown;
    private FrameLayout interCodeLayout;
    /**
     * Numeric calling code sent with both requests; it is set to 86 in setupInterCodeDropDown and
     * replaced by the code of whichever drop-down item is chosen.
     */
    private int interCode;


    public void setListener(BindResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, not in onCreateView, because initViews adds subscriptions to the
        // presenter's CompositeSubscription, so the presenter must already exist.
        presenter = new LoginBindPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View view = inflater.inflate(
                R.layout.epassport_fragment_login_bind_phone,
                container,
                false
        );

        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(
            View view,
            @Nullable Bundle savedInstanceState
    ) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after initViews, so tipsText is already bound when the presenter calls back into
        // showAccountNotBindTips with the host activity's intent extras.
        presenter.loadAccountFromIntent(getFragmentActivity().getIntent());
    }


    @Override
    public void showAccountNotBindTips(AccountInfoNew account, String token) {

        // A null account leaves the tip text as inflated from the layout; the token argument is
        // not used here.
        if (tipsText != null && account != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("account", account.getLogin());
            // The map supplies the value for the account placeholder in the localized template,
            // and the formatted sentence is passed as the fallback argument.
            tipsText.setText(LocalizedStrings.get(
                    "ep_sdk_account_not_bind_phone_number",
                    map,
                    String.format("您的账号 %s 未绑定手机号，存在风险，绑定后可使用手机号登录", account.getLogin())
                    ));
        }
    }

    private void initViews(View view) {
        tipsText = (TextView) view.findViewById(R.id.account_name_tips);
        /*actionbar*/
        actionBar = (SimpleActionBar) view.findViewById(R.id.title_bar);
        /*主标题*/
        ((TextView) view.findViewById(R.id.tv_title)).setText(LocalizedStrings.get(
                "ep_sdk_bind_phone_number",
                StringUtils.getStringById(R.string.epassport_bind_phone)
        ));
        ((TextView) view.findViewById(R.id.tv_mobile)).setText(LocalizedStrings.get(
                "ep_sdk_phone_number",
                StringUtils.getStringById(R.string.epassport_phone_bind_phone)
        ));
        phoneEt = (EditText) view.findViewById(R.id.phoneEt);
        phoneEt.setHint(LocalizedStrings.get(
                "ep_sdk_input_phone_number",
                StringUtils.getStringById(R.string.epassport_phone_bind_input_phone_tips)
        ));
        ((TextView) view.findViewById(R.id.tv_code)).setText(LocalizedStrings.get(
                "ep_sdk_verification_code",
                StringUtils.getStringById(R.string.epassport_phone_bind_code)
        ));
        smsCodeTimer = (TimerTextView) view.findViewById(R.id.smsCodeTtv);
        smsCodeTimer.setText(LocalizedStrings.get(
                "ep_sdk_get_verification_code",
                StringUtils.getStringById(R.string.epassport_retrieve_code)
        ));
        codeEt = (EditText) view.findViewById(R.id.codeEt);
        codeEt.setHint(LocalizedStrings.get(
                "ep_sdk_input_sms_verification_code",
                StringUtils.getStringById(R.string.epassport_phone_bind_input_code_tips)
        ));
        bindButton = (Button) view.findViewById(R.id.bindBut);
        bindButton.setText(LocalizedStrings.get(
                "ep_sdk_bind",
                StringUtils.getStringById(R.string.epassport_phone_bind_btn_tips)
        ));
        skipButton = (TextView) view.findViewById(R.id.skipBtn);
        skipButton.setText(LocalizedStrings.get(
                "ep_sdk_not_bind_temporarily",
                StringUtils.getStringById(R.string.epassport_phone_bind_skip)
        ));
        interCodeLayout = (FrameLayout) view.findViewById(R.id.inter_code_layout);
        // Events are wired only after every view field is assigned, since the streams reference
        // phoneEt, codeEt, bindButton, smsCodeTimer and skipButton.
        bindEvents();
        setupInterCodeDropDown();
    }

    private void bindEvents() {
        //回退事件
        actionBar.init();
        // The back arrow in the action bar goes through the same skipBind path as the skip button.
        actionBar.setBackListener(v -> onBackClick(v));

        // Each change to the phone text re-evaluates whether the SMS-code timer view can be
        // tapped.
        presenter.getSubscriptions().add(
                RxTextView.textChanges(phoneEt)
                        .subscribe(this::updateSmsButtonState)
        );

        // Taps on bindButton submit the bind request through onSmsClick. throttleFirst keeps only
        // the first tap in each one-second window, so a double tap sends one request.
        presenter.getSubscriptions().add(
                RxView.clicks(bindButton)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onSmsClick)
        );

        // Taps on the timer view request an SMS code through onBindClick, throttled the same way.
        presenter.getSubscriptions().add(
                RxView.clicks(smsCodeTimer)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe(this::onBindClick)
        );

        // combineLatest emits only after both fields have emitted. textChanges emits the current
        // text on subscribe, so the bind button's enabled state is set at once and then follows
        // every edit in either field.
        presenter.getSubscriptions().add(
                Observable
                        .combineLatest(
                                RxTextView.textChanges(phoneEt),
                                RxTextView.textChanges(codeEt),
                                LoginBindPhoneFragment::isInputValid
                        )
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::updateBindButton)
        );
        presenter.getSubscriptions().add(
                RxView.clicks(skipButton)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onSkipClick)
        );
    }

    private void onBackClick(View view) {
        if (presenter != null)
            presenter.skipBind();
    }

    /**
     * Returns true only when StringUtils reports both values as non-blank; for example, a filled
     * phone with an empty code yields false and disables the bind button.
     */
    private static Boolean isInputValid(
            CharSequence phone,
            CharSequence vcode
    ) {
        return StringUtils.allNonBlank(phone, vcode);
    }

    private void updateSmsButtonState(CharSequence charSequence) {
        // Enables the timer view only while RegexUtils.isMaskedNumber accepts the raw, untrimmed
        // phone text.
        smsCodeTimer.setEnabled(
                RegexUtils.isMaskedNumber(charSequence.toString()));
    }

    /**
     * Sends the SDK token read at click time, together with the selected calling code and the
     * trimmed phone and code.
     */
    private void onSmsClick(Void ret) {
        presenter.requestBindPhone(
                EPassportSdkManager.getToken(),
                getInterCode(),
                getPhone(),
                getSmsCode()
        );
    }

    /**
     * Requests a code for the trimmed phone and the current calling code; the countdown starts
     * only if onSmsSendSuccess is called.
     */
    private void onBindClick(Void ret) {
        presenter.requestSmsCode(
                getInterCode(),
                getPhone()
        );
    }

    private void updateBindButton(Boolean isValid) {
        bindButton.setEnabled(isValid);
    }

    private void onSkipClick(Void ret) {
        presenter.skipBind();
    }

    private void setupInterCodeDropDown() {
        if (phoneEt == null) {
            return;
        }

        // Initial code used until onInterCodeSelected runs; meanwhile the drop-down shows the
        // default label resource.
        interCode = 86;
        interCodeDropDown = DropDownFactory.create(
                getActivity(),
                CountryCodes.INTER_CODE_LIST,
                getString(R.string.epassport_phone_inter_code_default),
                this::onInterCodeSelected
        );

        interCodeLayout.addView(interCodeDropDown);
    }

    private void onInterCodeSelected(Object selected) {
        // Any other selection object is ignored, leaving both the label and interCode unchanged.
        if (selected instanceof DropDownItem) {
            DropDownItem dropDownItem = (DropDownItem) selected;
            interCodeDropDown.setText(dropDownItem.getLabel());
            interCode = dropDownItem.getCode();
        }
    }

    private void finishActivity() {
        getFragmentActivity().finish();
    }

    @Override
    public void onSmsSendSuccess() {
        ToastUtils.showToast(getFragmentActivity(), LocalizedStrings.get(
                "ep_sdk_verification_code_sent_successfully",
                StringUtils.getStringById(R.string.epassport_phone_bind_send_sms_success)
        ));
        // The countdown starts only after the server accepts the request, not when the view is
        // tapped.
        smsCodeTimer.startTimer();
    }

    @Override
    public void onSmsSendError(Throwable e) {
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            // Server code 1044 gets a modal dialog with a single dismissing button. Any other
            // server error shows the server's own message as a toast, and a non-server error shows
            // a generic send-failed toast.
            if (serverException.code == 1044) {
                ConfirmDialog2.create(getFragmentActivity())
                        .setTitle(LocalizedStrings.get("ep_sdk_bind_failed", StringUtils.getStringById(R.string.epassport_phone_bind_fail)))
                        .setMessage(LocalizedStrings.get("ep_sdk_phone_number_already_bind_account", StringUtils.getStringById(R.string.epassport_phone_bind_fail_tips)))
                        .setPositiveButton(LocalizedStrings.get("ep_sdk_i_know", StringUtils.getStringById(R.string.epassport_i_know)), Dialog::dismiss)
                        .show();
            } else {
                ToastUtils.showToast(getFragmentActivity(), serverException.message);
            }
        } else {
            ToastUtils.showToast(getFragmentActivity(), LocalizedStrings.get(
                    "ep_sdk_verification_code_send_failed",
                    StringUtils.getStringById(R.string.epassport_phone_bind_send_sms_fail
                    )));
        }
    }

    @Override
    public void onBindSuccess(String interCode, String mobile) {
        // The listener runs first; a true return means it has already handled the result, so this
        // default toast and finish are skipped.
        if (!listener.onBound()) {
            ToastUtils.showToast(getFragmentActivity(), LocalizedStrings.get(
                    "ep_sdk_bind_success",
                    StringUtils.getStringById(R.string.epassport_phone_bind_success)
            ));
            finishActivity();
        }
    }

    @Override
    public void onBindError(Throwable e) {
        // Server failures show the server-supplied message; any other throwable shows the generic
        // bind-failed text.
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            ToastUtils.showToast(getFragmentActivity(), serverException.message);
        } else {
            ToastUtils.showToast(getFragmentActivity(), LocalizedStrings.get(
                    "ep_sdk_bind_failed",
                    StringUtils.getStringById(R.string.epassport_phone_bind_fail
                    )));
        }
    }

    @Override
    public void onBindSkipped() {
        // Same contract as onBindSuccess: the fragment finishes the activity only when the
        // listener returns false.
        if (!listener.onSkipped()) {
            finishActivity();
        }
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

    private int getInterCode() {
        return interCode;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every subscription, both the view event streams from bindEvents and any request
        // still running, so no further callbacks are delivered to this destroyed fragment.
        presenter.release();

    }

    private String getPhone() {
        // Trimmed so surrounding spaces never reach the request parameters.
        return phoneEt.getText().toString().trim();
    }

    private String getSmsCode() {
        return codeEt.getText().toString().trim();
    }


}
