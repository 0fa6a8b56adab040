/*
 * Runs the bind-phone screen. The user types a phone number and an SMS code and picks a country
 * calling code from a drop-down. The fragment passes these values to BindPhonePresenter, and the
 * presenter reports back through the BindPhoneView callbacks such as onSmsSent, onBindFailed and
 * onSkip. The presenter must exist before the view is built, because bindEvents adds every UI
 * subscription to presenter.getSubscriptions(). A successful bind or a skip goes first to the
 * BindPhoneListener. The fragment shows its own toast and closes the activity only when that
 * listener returns false.
 */
package com.meituan.epassport.libcore.modules.bindphonev2;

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
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.libcore.modules.loginv2.model.AccountInfoNew;
import com.meituan.epassport.libcore.ui.DropDownHelper;
import com.meituan.epassport.libcore.utils.CountryDefaults;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.ResourceUtils;
import com.meituan.epassport.utils.ToastUtils;
import com.meituan.epassport.widgets.TimerTextView;
import com.meituan.epassport.widgets.dropdown.DropDownItem;
import com.meituan.epassport.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.widgets.v2.ConfirmDialogBuilder;
import com.meituan.epassport.widgets.v2.EPassportTitleBar;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class EPassportBindPhoneFragmentV2 extends BaseFragment implements BindPhoneView {

    /**
     * Created in onCreate, which Android runs before onCreateView. bindEvents and onViewCreated
     * both use it without a null check, so it must be set by then.
     */
    private BindPhonePresenter presenter;

    private EPassportTitleBar titleBar;
    private TextView skipButton;
    private EditText phoneInput;
    private EditText codeInput;
    private Button bindButton;
    private TimerTextView smsCodeTimer;
    private FrameLayout interCodeLayout;
    private EPassportDropDown interCodeDropDown;
    /**
     * The calling code sent with both sendSms and bindPhone. It starts at
     * CountryDefaults.DEFAULT_CODE and changes only when the drop-down delivers a DropDownItem.
     */
    private int interCode;
    private TextView accountNameTips;

    /**
     * A default instance is used until setCallback replaces it. Its return values decide whether
     * onBindSuccess and onSkip close the activity here.
     */
    private BindPhoneListener listener = new BindPhoneListener();

    public static EPassportBindPhoneFragmentV2 newInstance() {
        EPassportBindPhoneFragmentV2 fragment = new EPassportBindPhoneFragmentV2();
        return fragment;
    }

    public void setCallback(BindPhoneListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new BindPhonePresenter(this);
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epassport_fragment_bind_phone_v2, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has bound the views, so presenter callbacks such as
        // showAccountTips find the inflated widgets. The presenter is given the host activity's
        // intent.
        presenter.init(getFragmentActivity().getIntent());
    }

    @Override
    public void showAccountTips(AccountInfoNew accountInfo, String mobile) {
        if (accountNameTips != null) {
            // A null accountInfo still shows the sentence, with an empty name in place of the
            // login.
            accountNameTips.setText(String.format("您的账号 %s 未绑定手机号，" +
                    "存在风险，绑定后可使用手机号登录", accountInfo != null ? accountInfo.getLogin() : ""));
        }
    }

    private void bindViews(View view) {
        accountNameTips = view.findViewById(R.id.account_name_tips);
        titleBar = view.findViewById(R.id.title_bar);
        phoneInput = view.findViewById(R.id.phoneEt);
        smsCodeTimer = view.findViewById(R.id.smsCodeTtv);
        codeInput = view.findViewById(R.id.codeEt);
        bindButton = view.findViewById(R.id.bindBut);
        skipButton = view.findViewById(R.id.skipBtn);
        interCodeLayout = view.findViewById(R.id.inter_code_layout);
        // Both steps use the views found above. bindEvents also needs the presenter that onCreate
        // created.
        bindEvents();
        setupInterCodeDropDown();
    }

    private void bindEvents() {
        titleBar.setLeftOnClickListener(v -> {
            if (presenter != null) {
                presenter.onBack();
            }
        });
        // Every subscription goes into the presenter's set and shares its lifetime. The SMS timer
        // is enabled only while the phone text passes PhoneValidator.isValid.
        presenter.getSubscriptions().a(RxTextView.a(phoneInput).c(s -> smsCodeTimer.setEnabled(PhoneValidator.isValid(s.toString()))));
        // The token, calling code, phone and code are all read when the click arrives, not when
        // the subscription is made, so later edits and drop-down choices are used.
        presenter.getSubscriptions().a(RxView.a(bindButton).b(1, TimeUnit.SECONDS).b(AndroidSchedulers.mainThread()).c(v -> presenter.bindPhone(EPassportSDK.getInstance().getToken(getFragmentActivity()), getInterCode(), getPhone(), getCode())));
        presenter.getSubscriptions().a(RxView.a(smsCodeTimer).b(1, TimeUnit.SECONDS).c(v -> presenter.sendSms(getInterCode(), getPhone())));
        // The phone and code text streams are joined through ResourceUtils.isInputValid(v1, v2).
        // The resulting boolean sets whether the bind button is enabled.
        presenter.getSubscriptions().a(Observable.a(RxTextView.a(phoneInput), RxTextView.a(codeInput), (v1, v2) -> ResourceUtils.isInputValid(v1, v2))
                .b(AndroidSchedulers.mainThread())
                .c(aBoolean -> bindButton.setEnabled(aBoolean))
        );
        // Skip goes through presenter.onBack, the same call as the title bar's back arrow.
        presenter.getSubscriptions().a(RxView.a(skipButton).b(1, TimeUnit.SECONDS).b(AndroidSchedulers.mainThread()).c(v -> presenter.onBack()));
    }

    private void setupInterCodeDropDown() {
        if (phoneInput != null) {
            // Reset to the default each time the views are built, so it matches the default label
            // given to the drop-down.
            interCode = CountryDefaults.DEFAULT_CODE;
            interCodeDropDown = DropDownHelper.create(getActivity(), CountryDefaults.DEFAULT_NAME, getString(R.string.epassport_phone_inter_code_default), new DropDownHelper.DropDownItemListener() {
                @Override
                public void onItemSelected(Object item) {
                    // Any other item type is ignored, which leaves both the label and interCode
                    // unchanged.
                    if (item instanceof DropDownItem) {
                        DropDownItem dropDownItem = (DropDownItem) item;
                        interCodeDropDown.setText(dropDownItem.getName());
                        interCode = dropDownItem.getCountryCode();
                    }
                }
            });
            if (interCodeDropDown != null) {
                interCodeLayout.addView(interCodeDropDown);
            }
        }
    }

    private void finishActivity() {
        getFragmentActivity().finish();
    }

    @Override
    public void onSmsSent() {
        ToastUtils.show(getFragmentActivity(), getString(R.string.epassport_phone_bind_send_sms_success));
        // The countdown starts only after the presenter reports a successful send, so a failed
        // send leaves the timer free to tap again.
        smsCodeTimer.start();
    }

    @Override
    public void onSmsFailed(Throwable error) {
        if (error instanceof ServerException) {
            // Server code 1044 is shown in a dialog instead of a toast
            if (((ServerException) error).code == 1044) {
                ConfirmDialogBuilder.create(getFragmentActivity())
                        .setTitle(R.string.epassport_phone_bind_fail)
                        .setMessage(R.string.epassport_phone_bind_fail_tips)
                        .setPositiveButton(R.string.epassport_i_know, dialog -> dialog.dismiss())
                        .show();
            } else {
                ToastUtils.show(getFragmentActivity(), ((ServerException) error).message);
            }
        } else {
            ToastUtils.show(getFragmentActivity(), getString(R.string.epassport_phone_bind_send_sms_fail));
        }
    }

    @Override
    public void onBindSuccess(String mobile, String countryCode) {
        // The listener returns true when it has handled the result itself
        if (!listener.onBindSuccess()) {
            // When the listener does not handle the result, the fragment shows a success toast and
            // closes the host activity.
            ToastUtils.show(getFragmentActivity(), getString(R.string.epassport_phone_bind_success));
            finishActivity();
        }
    }

    @Override
    public void onBindFailed(Throwable error) {
        // A server error shows the server's own message. Any other throwable gets the generic
        // bind-failure string.
        if (error instanceof ServerException) {
            ServerException serverException = (ServerException) error;
            ToastUtils.show(getFragmentActivity(), serverException.message);
        } else {
            ToastUtils.show(getFragmentActivity(), getString(R.string.epassport_phone_bind_fail));
        }
    }

    @Override
    public void onSkip() {
        // Same contract as onBindSuccess: the activity closes only when the listener returns
        // false.
        if (!listener.onSkip()) {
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
        // Lets the presenter release what it holds, including the subscription set filled in
        // bindEvents.
        presenter.onDestroy();
    }

    private String getPhone() {
        // Trimmed so surrounding spaces never reach the presenter; for example " 123 " becomes
        // "123".
        return phoneInput.getText().toString().trim();
    }

    private String getCode() {
        return codeInput.getText().toString().trim();
    }

}
