/*
 * Presents a verification screen that signs in either with tenant, username and password or with a
 * phone number and an SMS code, toggled by switchLoginMethod. Clicks pass through one-second
 * throttles and local checks (protocol box, non-empty fields, phone format) before reaching
 * WaiMaiVerifyPresenter. The presenter reports back through the WaiMaiVerifyView methods. These
 * hand each result to the WaiMaiVerify callback from CallbackManager and fall back to toasts or
 * finishing the activity. The chosen international code lives in selectedInterCode, which the
 * country code popup keeps in step with its label.
 */
package com.meituan.epassport.libcore.modules.waimaiverify;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.constants.CountryCodes;
import com.meituan.epassport.core.error.ErrorHandler;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.modules.login.model.SendSmsResult;
import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.plugins.callbacks.CallbackManager;
import com.meituan.epassport.theme.ThemeManager;
import com.meituan.epassport.utils.ActivityUtils;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.ResourceUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListItem;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindow;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class EPassportWaiMaiVerifyFragment extends EPassportBaseFragment implements WaiMaiVerifyView {
    private WaiMaiVerifyPresenter presenter;

    private TextView titleText;

    private ViewGroup accountLoginContainer;
    private ViewGroup tenantContainer;
    private EditText tenantInput;
    private EditText usernameInput;
    private EditText passwordInput;

    private ViewGroup mobileLoginContainer;
    private ViewGroup internationalCodeContainer;
    private TextView internationalCodeText;
    private ImageView internationalCodeArrow;
    private EditText phoneInput;
    private EditText smsCodeInput;
    private CountdownButton countdownButton;
    private TextView switchMethodButton;
    private Button loginButton;

    private CheckBox protocolCheckBox;
    private TextView protocolHintText;
    private PopupListWindow countryCodePopup;

    /**
     * Starts at the default code and is overwritten by initCountryCodePopup and by each popup
     * selection. This field, not the label text, is what goes to the presenter.
     */
    private int selectedInterCode = CountryCodes.getDefaultInterCode();
    /**
     * True shows the account form and false the mobile form. It starts true and is flipped only by
     * switchLoginMethod.
     */
    private boolean isAccountLogin = true;

    public static EPassportWaiMaiVerifyFragment newInstance() {
        return new EPassportWaiMaiVerifyFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before any view exists, so the pause, destroy and hidden-change
        // forwarding below has a presenter to call.
        presenter = new WaiMaiVerifyPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_waimai_verify, container, false);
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

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SimpleActionBar actionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
        // Back finishes the hosting activity rather than just removing this fragment.
        actionBar.setBackListener(v -> finishActivity());

        titleText = (TextView) view.findViewById(R.id.title);

        accountLoginContainer = (ViewGroup) view.findViewById(R.id.account_login_container);
        tenantContainer = (ViewGroup) view.findViewById(R.id.tenant_container);
        tenantInput = (EditText) view.findViewById(R.id.tenant);
        usernameInput = (EditText) view.findViewById(R.id.username);
        passwordInput = (EditText) view.findViewById(R.id.password);

        mobileLoginContainer = (ViewGroup) view.findViewById(R.id.mobile_login_container);
        internationalCodeContainer = (ViewGroup) view.findViewById(R.id.international_code_container);
        // Each tap on the code area opens the popup. As with the other buttons below,
        // throttleFirst keeps only the first tap in any one-second window.
        RxView.clicks(internationalCodeContainer).throttleFirst(1, TimeUnit.SECONDS).subscribe(v -> showCountryCodePopup());
        internationalCodeText = (TextView) view.findViewById(R.id.international_code_tv);
        internationalCodeArrow = (ImageView) view.findViewById(R.id.international_code_arrow);
        phoneInput = (EditText) view.findViewById(R.id.phone_number);
        smsCodeInput = (EditText) view.findViewById(R.id.sms_code);
        countdownButton = (CountdownButton) view.findViewById(R.id.countdown_btn);
        RxView.clicks(countdownButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(v -> requestSms());
        // Resetting the button at the end of the countdown lets the user ask for another code.
        countdownButton.setCompletionListener(() -> countdownButton.resetButton());
        switchMethodButton = (TextView) view.findViewById(R.id.switch_method_btn);
        // The link color and the login button background both come from the current ThemeManager
        // theme.
        switchMethodButton.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.INSTANCE.getAccentColorRes()));
        RxView.clicks(switchMethodButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(v -> switchLoginMethod());

        loginButton = (Button) view.findViewById(R.id.login_btn);
        loginButton.setBackgroundResource(ThemeManager.INSTANCE.getButtonBackgroundRes());
        RxView.clicks(loginButton).throttleFirst(1, TimeUnit.SECONDS).subscribe(v -> submitLogin());

        protocolCheckBox = (CheckBox) view.findViewById(R.id.simple_checkbox);
        protocolHintText = (TextView) view.findViewById(R.id.simple_hint);

        // A tap anywhere in the protocol row flips the check box, so the whole row acts as one
        // toggle.
        RxView.clicks(view.findViewById(R.id.protocol_container)).throttleFirst(1, TimeUnit.SECONDS).subscribe(v -> {
            if (protocolCheckBox != null) {
                protocolCheckBox.setChecked(!protocolCheckBox.isChecked());
            }
        });

        // Runs last because its listener and initial label write to internationalCodeArrow and
        // internationalCodeText, which must already be bound.
        initCountryCodePopup(view.findViewById(R.id.mobile_container));
    }

    /**
     * Guards against calling finish on an activity that is already finishing.
     */
    private void finishActivity() {
        if (!ActivityUtils.isActivityFinished(getActivity())) {
            getActivity().finish();
        }
    }

    private void showCountryCodePopup() {
        if (countryCodePopup != null) {
            countryCodePopup.show(true);
        }
    }

    /**
     * A request goes out only when PhoneValidator accepts the number, and it uses the current
     * selectedInterCode. Otherwise a toast asks for a valid number.
     */
    private void requestSms() {
        if (isPhoneValid()) {
            presenter.sendSms(getSelectedInterCode(), getPhoneText());
        } else {
            showToast(ResourceUtils.getString(R.string.epassport_validate_phone_input_effective));
        }
    }

    /**
     * Flips the mode and updates both containers and both texts. Starting from account mode, one
     * call shows the mobile form, titles the screen with the mobile login title, and labels the
     * switch button with the account login title, since the button always names the other mode.
     */
    private void switchLoginMethod() {
        isAccountLogin = !isAccountLogin;
        accountLoginContainer.setVisibility(isAccountLogin ? View.VISIBLE : View.GONE);
        mobileLoginContainer.setVisibility(isAccountLogin ? View.GONE : View.VISIBLE);
        switchMethodButton.setText(!isAccountLogin ? R.string.epassport_waimai_account_login_title : R.string.epassport_waimai_mobile_login_title);
        titleText.setText(isAccountLogin ? R.string.epassport_waimai_account_login_title : R.string.epassport_waimai_mobile_login_title);
    }

    /**
     * Checks run in order, and each failing check shows its own toast: protocol agreement first,
     * then only the fields of the visible form. The tenant is never checked and may be passed
     * empty.
     */
    protected void submitLogin() {
        if (isProtocolChecked()) {
            if (isAccountLogin) {
                if (isAccountInputValid()) {
                    presenter.accountLogin(getTenantText(), getUsernameText(), getPasswordText());
                }
            } else {
                if (isPhoneInputValid()) {
                    presenter.mobileLogin(getSelectedInterCode(), getPhoneText(), getSmsCodeText());
                }
            }
        }
    }

    /**
     * Reuses an existing popup but sets a fresh listener on every call. After init with
     * CountryCodes.INTER_CODES, both the label and selectedInterCode are taken from the popup's
     * current selection. When the activity is already finished nothing is set up, and the default
     * code stays.
     */
    private void initCountryCodePopup(View ref) {
        if (!ActivityUtils.isActivityFinished(getActivity())) {
            if (countryCodePopup == null) {
                countryCodePopup = new PopupListWindow<Integer>(getActivity());
            }
            countryCodePopup.setListener(new PopupListWindow.Listener<Integer>() {
                @Override
                public void onShow() {
                    internationalCodeArrow.setImageResource(R.drawable.epassport_ic_arrow_up);
                }

                @Override
                public void onDismiss() {
                    internationalCodeArrow.setImageResource(R.drawable.epassport_ic_arrow_down);
                }

                @Override
                public void onItemSelected(PopupListItem.PopupItem<Integer> item) {
                    // Items with a null value are ignored. An item valued 44 sets the label to +44
                    // and selectedInterCode to 44.
                    if (item != null && item.getValue() != null) {
                        internationalCodeText.setText(String.format(Locale.getDefault(), "+%d", item.getValue()));
                        selectedInterCode = item.getValue();
                    }
                }
            });
            countryCodePopup.init(ref, CountryCodes.INTER_CODES, R.layout.epassport_poplist_item);
            internationalCodeText.setText(CountryCodes.toDisplayText(countryCodePopup.getSelected()));
            selectedInterCode = CountryCodes.toInterCode(countryCodePopup.getSelected());
        }
    }

    private boolean isPhoneValid() {
        return PhoneValidator.isValid(getPhoneText());
    }

    private int getSelectedInterCode() {
        return selectedInterCode;
    }

    private String getPhoneText() {
        return ViewUtils.getTextString((TextView) phoneInput);
    }

    protected boolean isProtocolChecked() {
        // A missing check box counts as unchecked, so login stays blocked behind the agreement
        // toast.
        if (protocolCheckBox == null || !protocolCheckBox.isChecked()) {
            showToast(ResourceUtils.getString(R.string.epassport_read_and_agree_protocol));
            return false;
        }
        return true;
    }

    protected boolean isAccountInputValid() {
        if (TextUtils.isEmpty(getUsernameText()) || TextUtils.isEmpty(getPasswordText())) {
            showToast(ResourceUtils.getString(R.string.epassport_input_account_and_password));
            return false;
        } else {
            return true;
        }
    }

    private String getTenantText() {
        return ViewUtils.getTextString((TextView) tenantInput);
    }

    private String getUsernameText() {
        return ViewUtils.getTextString((TextView) usernameInput);
    }

    private String getPasswordText() {
        return ViewUtils.getTextString((TextView) passwordInput);
    }

    /**
     * Only checks that both fields are non-empty. The phone format is validated only when a code
     * is requested.
     */
    protected boolean isPhoneInputValid() {
        if (TextUtils.isEmpty(getPhoneText()) || TextUtils.isEmpty(getSmsCodeText())) {
            showToast(ResourceUtils.getString(R.string.epassport_input_phone_and_captcha));
            return false;
        } else {
            return true;
        }
    }

    private String getSmsCodeText() {
        // Falls back to an empty string when the view is null, which isPhoneInputValid then
        // rejects.
        return smsCodeInput != null ? smsCodeInput.getText().toString() : "";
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
    public void onSmsSent(SendSmsResult result) {
        // The success toast and the countdown come first, then the callback is told. Its return
        // value is ignored, so it cannot suppress them.
        if (!ActivityUtils.isActivityFinished(getActivity())) {
            showToast(ResourceUtils.getString(R.string.epassport_sms_send_success));
            if (countdownButton != null) {
                countdownButton.startCountdown();
            }
            CallbackManager.getInstance().getWaiMaiVerifyCallback().onSendSmsSuccess(getActivity(), result);
        }
    }

    @Override
    public void onSmsSendError(Throwable t) {
        if (!ActivityUtils.isActivityFinished(getActivity())) {
            EpassportException exception = ErrorHandler.getInstance().convert(t);
            // A true return from the callback suppresses the default toast. A null exception from
            // convert also shows nothing.
            if (!CallbackManager.getInstance().getWaiMaiVerifyCallback().onSendSmsFailure(getActivity(), exception)) {
                if (exception != null && exception.isShow()) {
                    showToast(exception.getMessage());
                }
            }
        }
    }

    @Override
    public void onLoginSuccess(User user) {
        if (!ActivityUtils.isActivityFinished(getActivity())) {
            // When the callback returns false, the fragment shows the success toast and finishes
            // the activity itself.
            if (!CallbackManager.getInstance().getWaiMaiVerifyCallback().onVerifySuccess(getActivity(), user)) {
                showToast(ResourceUtils.getString(R.string.epassport_validate_success));
                getActivity().finish();
            }
        }
    }

    @Override
    public void onLoginError(Throwable t) {
        if (!ActivityUtils.isActivityFinished(getActivity())) {
            EpassportException exception = ErrorHandler.getInstance().convert(t);
            // Same pattern as the SMS error path: the toast appears only when the callback
            // declines and the converted exception is non-null and flagged isShow.
            if (!CallbackManager.getInstance().getWaiMaiVerifyCallback().onVerifyFailure(getActivity(), exception)) {
                if (exception != null && exception.isShow()) {
                    showToast(exception.getMessage());
                }
            }
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }
}
