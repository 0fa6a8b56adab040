/*
 * Screen for binding a phone number by SMS code, acting as the view side of BindPhonePresenter.
 * Input from the country-code dropdown, phone field and code field flows into the presenter's
 * requestSmsCode and bindPhone calls. The presenter reports back through the BindPhoneView
 * callbacks implemented here. Click and text subscriptions go into the presenter's subscription
 * set, and the presenter is destroyed with the fragment. Results are offered to the global bind
 * callback and CallbackManager first; the screen shows its own toast or error only when those
 * decline.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.error.ErrorHandler;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.business.SimpleActionBar;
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
import com.meituan.epassport.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.widgets.dropdown.DropDownItem;
import com.meituan.epassport.widgets.edittext.EPassportFormEditText;
import com.meituan.epassport.widgets.v2.ConfirmDialogBuilder;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class EPassportBindPhoneFragment extends BaseFragment implements BindPhoneView {
    private BindPhonePresenter presenter;
    private SimpleActionBar actionBar;
    private EPassportFormEditText phoneInput;
    private EPassportFormEditText smsCodeInput;
    private Button bindButton;
    private EPassportDropDown countryCodeDropDown;
    private CountdownButton countdownButton;
    /**
     * Country code sent with both SMS and bind requests. It starts at
     * CountryDefaults.DEFAULT_COUNTRY_CODE_ID and changes only when a dropdown item is picked.
     */
    private int countryCodeId;

    public EPassportBindPhoneFragment() {
    }

    public static EPassportBindPhoneFragment newInstance() {
        return new EPassportBindPhoneFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView because initViews adds subscriptions to this presenter.
        this.presenter = new BindPhonePresenter(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epassport_fragment_bind_phone, container, false);
        this.initViews(root);
        return root;
    }

    private void initViews(View root) {
        this.actionBar = (SimpleActionBar) root.findViewById(R.id.action_bar);
        this.phoneInput = (EPassportFormEditText) root.findViewById(R.id.phoneEt);
        this.smsCodeInput = (EPassportFormEditText) root.findViewById(R.id.smsCodeEt);
        this.bindButton = (Button) root.findViewById(R.id.bindBut);
        this.bindButton.setBackgroundResource(ThemeManager.ThemeConfig.getButtonBackgroundRes());
        // Order matters: bindEvents uses the countdownButton made in initCountdown and the phone
        // field set up in initPhoneInput.
        this.initPhoneInput();
        this.initCountdown();
        this.bindEvents();
    }

    private void initCountdown() {
        // The countdown button is created only when the code field is present.
        if (this.smsCodeInput != null) {
            this.countdownButton = new CountdownButton(this.getContext());
            // -2 is WRAP_CONTENT for both sides, and gravity 16 is Gravity.CENTER_VERTICAL.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.gravity = 16;
            this.countdownButton.setLayoutParams(params);
            this.countdownButton.setTextColor(ContextCompat.getColorStateList(this.getContext(), R.color.epassport_sign_up_color_get_captcha));
            this.countdownButton.setTextSize(14.0F);
            this.countdownButton.setBackgroundColor(ContextCompat.getColor(this.getContext(), R.color.epassport_color_transparent));
            this.countdownButton.setText(this.getString(R.string.epassport_retrieve_code));
            // Each click requests a code for the current countryCodeId and the trimmed phone. The
            // countdown itself starts only when the presenter calls resetCountdown.
            this.presenter.getSubscriptions().a(RxView.a(this.countdownButton).b(1L, TimeUnit.SECONDS).c(onClickEvent -> this.presenter.requestSmsCode(this.countryCodeId, this.getPhone())));
            // When the countdown ends, the button returns to its normal state.
            this.countdownButton.setCompletionListener(() -> this.countdownButton.restore());
            this.smsCodeInput.attachCountdown(this.countdownButton);
        }
    }

    private void initPhoneInput() {
        if (this.phoneInput != null) {
            this.countryCodeId = CountryDefaults.DEFAULT_COUNTRY_CODE_ID;
            // Only DropDownItem selections update the shown text and countryCodeId; other item
            // types are ignored.
            this.countryCodeDropDown = DropDownHelper.create(this.getActivity(), CountryDefaults.COUNTRY_CODES, this.getString(R.string.epassport_phone_inter_code_default), (DropDownHelper.DropDownItemListener) item -> {
                if  (item instanceof DropDownItem){
                    DropDownItem d = (DropDownItem) item;
                    this.countryCodeDropDown.setText(d.getText());
                    this.countryCodeId = d.getCountryCodeId();
                }
            });
            // The dropdown is attached to the phone field only if the helper returned one.
            if (this.countryCodeDropDown != null) {
                this.phoneInput.bindDropDown(this.countryCodeDropDown);
            }

        }
    }

    private void bindEvents() {
        // The back arrow closes the whole host activity, not just this fragment.
        this.actionBar.setLeftImage(v -> this.getFragmentActivity().finish());
        // The code button is enabled only while the phone text passes PhoneValidator, re-checked
        // on every text change.
        this.presenter.getSubscriptions().a(RxTextView.a(this.phoneInput.getEditText()).c(charSequence -> this.countdownButton.setEnabled(PhoneValidator.isValid(charSequence.toString()))));
        // Sends the country code, trimmed phone, trimmed SMS code and the constant 1 to the
        // presenter.
        this.presenter.getSubscriptions().a(RxView.a(this.bindButton).b(1L, TimeUnit.SECONDS).b(AndroidSchedulers.a()).c(onClickEvent -> this.presenter.bindPhone(this.countryCodeId, this.getPhone(), this.getSmsCode(), 1)));
        // Both text streams are combined through ResourceUtils.isFormValid, and its result decides
        // whether the bind button is enabled.
        this.presenter.getSubscriptions().a(Observable.a(RxTextView.a(this.phoneInput.getEditText()), RxTextView.a(this.smsCodeInput.getEditText()), (text1, text2) -> {
            return ResourceUtils.isFormValid(text1, text2);
        }).b(AndroidSchedulers.a()).c(enabled -> this.bindButton.setEnabled(enabled)));
    }

    @Override
    public void onCodeRequestStart() {
    }

    @Override
    public void onRequestError(Throwable e) {
        // Request errors go straight to the default handler, without the callback check used in
        // onError.
        NetworkErrorHandler.handle(this, e, 0);
    }

    @Override
    public void resetCountdown() {
        // Starts the countdown and does nothing if no countdown button was built.
        if (this.countdownButton != null) {
            this.countdownButton.start();
        }

    }

    @Override
    public void onError(Throwable e) {
        // Ignored when the activity is invalid. The registered bind callbacks get the first say.
        // The default handler runs only if they return false and the parsed exception is non-null
        // and marked to be shown.
        if (!ActivityUtils.isActivityInvalid(this.getActivity())) {
            EpassportException epassportException = ErrorHandler.getInstance().parse(e);
            if (!CallbackManager.getInstance().getBindCallbacks().onError(this.getFragmentActivity(), e) && epassportException != null && epassportException.isShow()) {
                NetworkErrorHandler.handle(this, e, 0);
            }
        }

    }

    @Override
    public void onRequestComplete() {
    }

    @Override
    public void onCodeError(Throwable e) {
    }

    @Override
    public void onNeedForceBind(Map<String, String> params, String phone) {
        // Shows the phone in the dialog. Choosing to bind only writes forcebind=1 into the given
        // params map; this method sends no request itself. Cancel adds nothing beyond the dialog's
        // own dismissal.
        EPassportAlreadyBindPhoneDialog dialog = new EPassportAlreadyBindPhoneDialog();
        Bundle arg = new Bundle();
        arg.putString("content", phone);
        dialog.setArguments(arg);
        dialog.setListener(new EPassportAlreadyBindPhoneDialog.BindPhoneDialogListener() {
            @Override
            public void onForceBind() {
                params.put("forcebind", "1");
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(this.getFragmentManager(), "EPassportAlreadyBindPhoneDialog");
    }

    @Override
    public void onBindSuccess(String ticket, String areaCode) {
        // The global callback receives the ticket and area code joined into one string; for
        // example, ticket "T" and area code "86" give "T86".
        EPassportSDK.IBindPhoneCallback callback = AccountGlobal.INSTANCE.getBindPhoneCallback();
        if (callback != null) {
            callback.onBindPhoneSuccess(this.getFragmentActivity(), AccountGlobal.INSTANCE.getBindPhoneData(), ticket + areaCode);
        }

        // The default toast and finish happen only if the activity is valid and the bind callbacks
        // do not handle the success.
        if (!ActivityUtils.isActivityInvalid(this.getActivity()) && !CallbackManager.getInstance().getBindCallbacks().onSuccess(this.getFragmentActivity())) {
            ToastUtils.show(this.getFragmentActivity(), this.getString(R.string.epassport_bind_success));
            this.getFragmentActivity().finish();
        }

    }

    @Override
    public void onBindError(Throwable t) {
        // The global callback hears of the failure even when the activity is no longer valid.
        // After that, the same callback-first rule as onError applies.
        EPassportSDK.IBindPhoneCallback callback = AccountGlobal.INSTANCE.getBindPhoneCallback();
        if (callback != null) {
            callback.onBindPhoneFailure(this.getFragmentActivity(), t);
        }

        if (!ActivityUtils.isActivityInvalid(this.getActivity())) {
            EpassportException epassportException = ErrorHandler.getInstance().parse(t);
            if (!CallbackManager.getInstance().getBindCallbacks().onFailure(this.getFragmentActivity(), t) && epassportException != null && epassportException.isShow()) {
                NetworkErrorHandler.handle(this, t, 0);
            }
        }

    }

    @Override
    public void onChangeRequestSubmitted(Throwable t) {
        // Shows a fixed notice that the change request was submitted and awaits confirmation on
        // the merchant's reserved phone. Its only button closes it.
        ConfirmDialogBuilder.create(this.getFragmentActivity()).setTitle(R.string.epassport_phone_bind_fail).setMessage("您的变更申请已提交，我们已将相关信息发送至商家法人/签约人预留手机进行认证，待其完成确认后即可完成变更流程，请耐心等候！").setPositiveButton(R.string.epassport_i_know, (dialog) -> dialog.dismiss()).show();
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return this.getActivity();
    }

    @Override
    public void showLoading() {
        this.showProgress(true);
    }

    @Override
    public void hideLoading() {
        this.showProgress(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is destroyed with the fragment; the view subscriptions were added to its
        // set.
        this.presenter.destroy();
    }

    /**
     * Both getters trim whitespace, so "  138 " is sent as "138".
     */
    private String getPhone() {
        return this.phoneInput.getText().trim();
    }

    private String getSmsCode() {
        return this.smsCodeInput.getText().trim();
    }

    /**
     * The account-info, verification and phone-check callbacks below are no-ops on this screen.
     */
    @Override
    public void onGetCustomerAcctInfoByAcctSuccess(CustomerAccountInfo customerAccountInfo) {
    }

    @Override
    public void onGetCustomerAcctInfoByAcctFailed(Throwable e) {
    }

    @Override
    public void onGetRequestCodeSuccess(String verificationUrl) {
    }

    @Override
    public void onGetRequestCodeFailed(Throwable e) {
    }

    @Override
    public void onGetResponseCodeSuccess(String ticket) {
    }

    @Override
    public void onGetResponseCodeFailed() {
    }

    @Override
    public void onCheckPhoneSuccess(String termId) {
    }

    @Override
    public void onCheckPhoneFailed(Throwable t) {
    }
}
