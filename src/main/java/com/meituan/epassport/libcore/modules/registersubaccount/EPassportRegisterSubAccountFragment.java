/*
 * Collects a login name, password and confirmation, mobile number with country code, and nickname,
 * and hands them to RegisterSubAccountPresenter to register a sub-account. onCreate builds the
 * presenter; onViewCreated binds the views, builds the country-code popup, wires the
 * code-container and register-button clicks, and ties the button's enabled state to the five
 * fields. The presenter reports back through the RegisterSubAccountView methods (success, failure,
 * loading), and the fragment forwards its pause, hidden and destroy events to it. The countryCode
 * field is shared state: the picker writes it and a register attempt reads it.
 */
package com.meituan.epassport.libcore.modules.registersubaccount;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding.widget.c;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.CountryCodes;
import com.meituan.epassport.core.error.ExceptionConverter;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.business.SimpleActionBar;
import com.meituan.epassport.libcore.network.bean.SubAccountBean;
import com.meituan.epassport.plugins.callbacks.PluginCallbacks;
import com.meituan.epassport.utils.ActivityUtils;
import com.meituan.epassport.utils.LogUtils;
import com.meituan.epassport.utils.ResourceUtils;
import com.meituan.epassport.utils.ValidateUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListItem;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class EPassportRegisterSubAccountFragment extends BaseFragment implements RegisterSubAccountView {

    private RegisterSubAccountPresenter presenter;
    private SimpleActionBar actionBar;

    private EditText loginEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private EditText mobileEditText;
    private EditText nicknameEditText;
    private Button registerButton;

    private PopupListWindow countryCodePopup;
    private TextView countryCodeText;
    private ImageView countryCodeArrow;
    /**
     * The picker overwrites this default with the popup's selected item during setup, and again on
     * each selection. This int is what gets sent to the presenter, not the "+NN" text on screen.
     */
    private int countryCode = CountryCodes.getDefaultCode();

    public static EPassportRegisterSubAccountFragment newInstance() {
        return new EPassportRegisterSubAccountFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onViewCreated because onPause, onHiddenChanged and onDestroy
        // all call the presenter without a null check.
        presenter = new RegisterSubAccountPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_register_sub_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginEditText = (EditText) view.findViewById(R.id.login_et);
        passwordEditText = (EditText) view.findViewById(R.id.password_et);
        confirmPasswordEditText = (EditText) view.findViewById(R.id.confirm_password_et);
        mobileEditText = (EditText) view.findViewById(R.id.mobile_et);
        nicknameEditText = (EditText) view.findViewById(R.id.nickname_et);
        registerButton = (Button) view.findViewById(R.id.register_btn);
        countryCodeArrow = (ImageView) view.findViewById(R.id.international_code_arrow);
        countryCodeText = (TextView) view.findViewById(R.id.international_code_tv);

        // Must run after countryCodeText and countryCodeArrow are assigned, because setup writes
        // the code text at once and the popup listener swaps the arrow image.
        setupCountryCodePicker(view.findViewById(R.id.mobile_container));

        // If the activity was invalid during setup, the popup stays null and
        // toggleCountryCodePopup does nothing.
        com.jakewharton.rxbinding.view.b.a(view.findViewById(R.id.international_code_container))
                .b(1, TimeUnit.SECONDS)
                .c(v -> toggleCountryCodePopup());

        // Clicks still go through validateInput, because the enabled state only guarantees that
        // the fields are non-empty, not that they are valid.
        com.jakewharton.rxbinding.view.b.a(registerButton)
                .b(1, TimeUnit.SECONDS)
                .c(v -> {
                    attemptRegister();
                });

        actionBar = (SimpleActionBar) view.findViewById(R.id.action_bar);
        // The back image finishes the host activity only while ActivityUtils reports it as valid,
        // so a detached or finishing host is left alone.
        actionBar.setLeftImage(backView -> {
            if (!ActivityUtils.isActivityInvalid(getActivity())) {
                getActivity().finish();
            }
        });

        // Runs last because it reads all five EditText fields and registerButton, which must
        // already be assigned.
        bindRegisterButtonState();
    }

    // The register button is enabled only while every input field has text.
    private void bindRegisterButtonState(){
        List<rx.c<?>> cs = new ArrayList<>();
        cs.add(c.a(loginEditText));
        cs.add(c.a(passwordEditText));
        cs.add(c.a(confirmPasswordEditText));
        cs.add(c.a(mobileEditText));
        cs.add(c.a(nicknameEditText));
        // The lambda returns false at the first value that is not a CharSequence or is empty. For
        // example, if all fields are filled except the nickname, it returns false and the button
        // is disabled.
        rx.c.a(cs, objects -> {
            for (Object o : objects) {
                if (!(o instanceof CharSequence) || TextUtils.isEmpty((CharSequence) o)) {
                    return false;
                }
            }
            return true;
        }).c(isEnable -> {
            LogUtils.debug("enable","is enable:" + isEnable);
            registerButton.setEnabled(isEnable);
        });
    }

    private void attemptRegister() {
        if (validateInput()) {
            // The text is read from the fields at click time, and the country code comes from the
            // countryCode field rather than from the displayed text.
            presenter.register(getLogin(), getPassword(), getCountryCodeValue(), getMobile(), getNickname());
        }
    }

    /**
     * The checks run in a fixed order, and only the first failure shows a toast. For example, a
     * bad username combined with mismatched passwords shows only the username rule.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(getLogin())) {
            showToast(R.string.epassport_login_can_not_be_null);
        } else if (!ValidateUtils.isValidUsername(getLogin())) {
            showToast(R.string.epassport_username_rule);
        } else if (!ValidateUtils.isValidPassword(getPassword())) {
            showToast(R.string.epassport_password_rule);
        } else if (!TextUtils.equals(getPassword(), getConfirmPassword())) {
            showToast(R.string.epassport_confirm_password_not_same);
        } else if (!ValidateUtils.isValidMobile(getMobile())) {
            showToast(R.string.epassport_mobile_illegle);
        } else {
            return true;
        }
        return false;
    }

    private void toggleCountryCodePopup() {
        if (countryCodePopup != null) {
            countryCodePopup.toggle(true);
        }
    }

    private void setupCountryCodePicker(View anchorView) {
        if (!ActivityUtils.isActivityInvalid(getActivity())) {
            // An existing popup instance is reused; the listener and init are applied to it again.
            if (countryCodePopup == null) {
                countryCodePopup = new PopupListWindow<Integer>(getActivity());
            }
            countryCodePopup.setListener(new PopupListWindow.Listener<Integer>() {
                @Override
                public void onShow() {
                    countryCodeArrow.setImageResource(R.drawable.epassport_ic_arrow_up);
                }

                @Override
                public void onItemSelected(PopupListItem.PopupItem<Integer> selected) {
                    // A null item or a null value is ignored, so the previous text and code stay.
                    // Picking an item with value 44 sets the text to "+44" and countryCode to 44.
                    if (selected != null && selected.getValue() != null) {
                        countryCodeText.setText(String.format(Locale.getDefault(), "+%d", selected.getValue()));
                        countryCode = selected.getValue();
                    }
                }

                @Override
                public void onDismiss() {
                    countryCodeArrow.setImageResource(R.drawable.epassport_ic_arrow_down);
                }
            });
            countryCodePopup.init(anchorView, CountryCodes.CODE_LIST, R.layout.epassport_poplist_item);
            // After init, the text and code are synced to whatever item the popup reports as
            // selected, which may replace the CountryCodes default.
            countryCodeText.setText(CountryCodes.getDisplayText(countryCodePopup.getSelectedItem()));
            countryCode = CountryCodes.getCode(countryCodePopup.getSelectedItem());
        }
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
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }

    private String getLogin() {
        return ViewUtils.getTextString((TextView) loginEditText);
    }

    private String getPassword() {
        return ViewUtils.getTextString((TextView) passwordEditText);
    }

    private String getConfirmPassword() {
        return ViewUtils.getTextString((TextView) confirmPasswordEditText);
    }

    private String getMobile() {
        return ViewUtils.getTextString((TextView) mobileEditText);
    }

    private String getNickname() {
        return ViewUtils.getTextString((TextView) nicknameEditText);
    }

    private int getCountryCodeValue() {
        return countryCode;
    }

    @Override
    public void onRegisterSuccess(SubAccountBean data) {
        // The plugin callback runs only if the activity is valid, because the check
        // short-circuits. If the callback returns true, the fragment does nothing more; if it
        // returns false, the fragment shows the success toast and finishes the activity.
        if (!ActivityUtils.isActivityInvalid(getActivity())
            && !PluginCallbacks.getInstance().getRegisterSubAccountCallback().onRegisterSubAccountSuccess(getFragmentActivity(), data)) {
            showToast(ResourceUtils.getString(R.string.epassport_sub_account_register_success));
            getActivity().finish();
        }
    }

    @Override
    public void onRegisterFailed(Throwable throwable) {
        if (!ActivityUtils.isActivityInvalid(getActivity())) {
            // The throwable is converted first, so the plugin callback and the toast both work on
            // the EpassportException form. A toast appears only if the plugin does not handle the
            // error, the converted value is non-null, and it is marked to be shown.
            EpassportException exception = ExceptionConverter.getInstance().convert(throwable);
            if (!PluginCallbacks.getInstance().getRegisterSubAccountCallback().onRegisterSubAccountFailure(getActivity(), exception)) {
                if (exception != null && exception.isShow()) {
                    showToast(exception.getShowMessage());
                }
            }
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // This returns getActivity(), which is null while the fragment is not attached.
        return getActivity();
    }

    @Override
    public void showLoading() {
        // Both loading methods route to BaseFragment.showProgress, with true to show it and false
        // to hide it.
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }
}
