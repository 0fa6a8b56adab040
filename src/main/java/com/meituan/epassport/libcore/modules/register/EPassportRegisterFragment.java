/*
 * Collects a phone number, country code, SMS code and password, and drives registration through
 * RegisterPresenter, which reports back through the RegisterView methods. onViewCreated binds the
 * views, prepares the country-code popup and attaches throttled click handlers to the popup area,
 * the get-code button and the register button. Requesting a code validates only the phone, while
 * registering validates the whole form first; both requests send the interCode currently selected.
 * A successful code request starts the button's countdown. Results are offered to the register
 * callback from CallbackManager before any default toast or finish.
 */
package com.meituan.epassport.libcore.modules.register;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.CountryCodes;
import com.meituan.epassport.core.error.ErrorHandler;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.plugins.callbacks.CallbackManager;
import com.meituan.epassport.utils.ActivityUtils;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.ResourceUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListItem;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindow;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

@Deprecated
public class EPassportRegisterFragment extends BaseFragment implements RegisterView {

    private EditText phoneEditText;
    private EditText smsCodeEditText;
    private EditText passwordEditText;
    private PopupListWindow interCodePopup;
    private ImageView interCodeArrow;
    private TextView countryCodeText;
    private RegisterPresenter presenter;
    private CountdownButton getCodeButton;
    private View registerButton;
    /**
     * Starts at the default code but is replaced by the popup's initial selection in
     * initInterCodePopup and then by each picked item. Both presenter calls read it.
     */
    private int interCode = CountryCodes.getDefaultInterCode();

    public static EPassportRegisterFragment newInstance() {
        return new EPassportRegisterFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new RegisterPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneEditText = (EditText) view.findViewById(R.id.register_phone_input);
        smsCodeEditText = (EditText) view.findViewById(R.id.sms_code);
        passwordEditText = (EditText) view.findViewById(R.id.password);
        countryCodeText = (TextView) view.findViewById(R.id.register_country_code);
        interCodeArrow = (ImageView) view.findViewById(R.id.inter_code_arrow);
        // Needs countryCodeText and interCodeArrow bound first, since it sets the label
        // immediately and its listener swaps the arrow image.
        initInterCodePopup(view.findViewById(R.id.mobile_container));

        RxView.clicks(view.findViewById(R.id.inter_code_container))
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        showInterCodePopup();
                    }
                });
        getCodeButton = (CountdownButton) view.findViewById(R.id.button_getCode);
        // When the countdown ends, the button is reset so a new code can be requested.
        getCodeButton.setCompletionListener(new CountdownButton.CompletionListener() {
            @Override
            public void onCountdownFinished() {
                getCodeButton.resetButton();
            }
        });
        // throttleFirst passes only the first click in each one-second window, so a double tap
        // sends one SMS request.
        RxView.clicks(getCodeButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        requestSmsCode();
                    }
                });

        SimpleActionBar actionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
        actionBar.setLeftImage(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        registerButton = view.findViewById(R.id.register_btn);
        // The same throttle applies to registration, so a burst of taps yields one register
        // request.
        RxView.clicks(registerButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        submitRegister();
                    }
                });
    }

    /**
     * Only the phone is checked here, because the SMS code and password are not needed to request
     * a code.
     */
    private void requestSmsCode() {
        if (!validatePhone()) {
            return;
        }
        presenter.sendSmsCode(interCode, getPhone());
    }

    /**
     * Empty and malformed numbers get different toasts, and the empty check comes first.
     */
    private boolean validatePhone(){
        //Phone number validation
        if (TextUtils.isEmpty(getPhone())) {
            showToast(ResourceUtils.getString(R.string.epassport_register_error_need_phone));
            return false;
        }
        if (!PhoneValidator.isValidMobile(getPhone())) {
            showToast(R.string.epassport_mobile_illegle);
            return false;
        }

        return true;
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

    private void submitRegister() {
        if (!validateRegisterForm()) {
            return;
        }

        presenter.register(getPhone(), interCode, getPhone(), getSmsCode(), getPassword());
    }


    /**
     * The checks run in a fixed order, and the first failure shows its toast and stops: phone
     * present, phone valid, SMS code present, password present, password rule. For example, with
     * an empty phone and an empty password the user sees only the missing-phone message.
     */
    private boolean validateRegisterForm() {

        //Phone number validation
        if (TextUtils.isEmpty(getPhone())) {
            showToast(ResourceUtils.getString(R.string.epassport_register_error_need_phone));
            return false;
        }
        if (!PhoneValidator.isValidMobile(getPhone())) {
            showToast(R.string.epassport_mobile_illegle);
            return false;
        }

        //CheckCode validation
        if (TextUtils.isEmpty(getSmsCode())) {
            showToast(ResourceUtils.getString(R.string.epassport_register_error_need_captcha));
            return false;
        }

        if (TextUtils.isEmpty(getPassword())) {
            showToast(ResourceUtils.getString(R.string.epassport_register_error_need_password));
            return false;
        }

        if (!PhoneValidator.isValidPassword(getPassword())) {
            showToast(R.string.epassport_password_rule);
            return false;
        }

        return true;
    }

    private String getSmsCode() {
        return ViewUtils.getText((TextView) smsCodeEditText);
    }

    private String getPassword() {
        return ViewUtils.getText((TextView) passwordEditText);
    }

    private String getPhone() {
        return ViewUtils.getText((TextView) phoneEditText);
    }




    /**
     * Used by the action bar's back button. It does nothing if the Activity is already invalid.
     */
    private void finishActivity() {
        if (ActivityUtils.isInvalid(getActivity())) {
            return;
        }
        getActivity().finish();
    }



    /**
     * An existing popup is reused, its listener is replaced and it is set up on the anchor with
     * the shared item list; the label and interCode then follow the popup's current selection.
     * When the Activity is invalid, the method returns before creating a popup, and interCode
     * stays at its default.
     */
    private void initInterCodePopup(View anchor) {
        if (ActivityUtils.isInvalid(getActivity())) {
            return;
        }
        if (interCodePopup == null) {
            interCodePopup = new PopupListWindow<Integer>(getActivity());
        }
        interCodePopup.setListener(new PopupListWindow.Listener<Integer>() {
            @Override
            public void onShow() {
                interCodeArrow.setImageResource(R.drawable.epassport_ic_arrow_up);
            }

            @Override
            public void onItemSelected(PopupListItem.PopupItem<Integer> item) {
                // Example: an item with value 44 shows "+44" and sets interCode to 44. Null items
                // and null values are ignored.
                if (item != null && item.getValue() != null) {
                    countryCodeText.setText(String.format(Locale.getDefault(), "+%d", item.getValue()));
                    interCode = item.getValue();
                }
            }

            @Override
            public void onDismiss() {
                interCodeArrow.setImageResource(R.drawable.epassport_ic_arrow_down);
            }
        });
        interCodePopup.setup(anchor, CountryCodes.INTER_CODE_ITEMS, R.layout.epassport_poplist_item);
        countryCodeText.setText(CountryCodes.getInterCodeText(interCodePopup.getSelection()));
        interCode = CountryCodes.getInterCodeValue(interCodePopup.getSelection());
    }

    private void showInterCodePopup() {
        if (interCodePopup != null) {
            interCodePopup.show(true);
        }
    }

    @Override
    public void onSmsSent() {
        if (ActivityUtils.isInvalid(getActivity())) {
            return;
        }
        // The callback's return value is not used here, so the success toast and the countdown
        // always follow.
        CallbackManager.getInstance().getRegisterCallback().onSendSmsSuccess(getActivity());
        showToast(ResourceUtils.getString(R.string.epassport_sms_send_success));
        resetCountdown();
    }

    /**
     * Starts the button's countdown; the completion listener set in onViewCreated resets the
     * button when the countdown finishes.
     */
    private void resetCountdown() {
        if (getCodeButton != null) {
            getCodeButton.startCountdown();
        }
    }

    @Override
    public void showError(Throwable error) {
        if (ActivityUtils.isInvalid(getActivity())) {
            return;
        }
        // Routes errors to onSendSmsFailure. The toast, when the error is displayable, comes
        // first, and the callback is then always called with its result ignored, whether or not a
        // message was shown.
        EpassportException epassportError = ErrorHandler.getInstance().toEpassportException(error);

        if (epassportError != null && epassportError.isShow()) {
            showToast(epassportError.getShowMessage());
        }

        CallbackManager.getInstance().getRegisterCallback().onSendSmsFailure(getActivity(), epassportError);
    }

    @Override
    public void onRegisterSuccess(User user) {
        if (ActivityUtils.isInvalid(getActivity())) {
            return;
        }

        // A true return means the callback took over. Otherwise the success toast shows and the
        // Activity closes.
        if (CallbackManager.getInstance().getRegisterCallback().onRegisterSuccess(getActivity(), user)) {
            return;
        }

        showToast(ResourceUtils.getString(R.string.epassport_register_success));
        getActivity().finish();
    }

    @Override
    public void onRegisterError(Throwable error) {
        if (ActivityUtils.isInvalid(getActivity())) {
            return;
        }
        // A registration error leaves the screen open. The toast shows only when the callback did
        // not consume the error and the error is marked for showing.
        EpassportException epassportError = ErrorHandler.getInstance().toEpassportException(error);

        if (CallbackManager.getInstance().getRegisterCallback().onRegisterFailure(getActivity(), epassportError)) {
            return;
        }

        if (epassportError != null && epassportError.isShow()) {
            showToast(epassportError.getShowMessage());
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


}
