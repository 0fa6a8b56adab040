/*
 * Shows the code login page: a phone field, a code field, a send-code button with a countdown, and
 * a country-code picker in a popup list. Pressing send hands the selected country code and phone
 * to the listener set by the pager adapter, and the host starts the countdown through
 * resetCountdown once the code is sent. The picker keeps countryCode and the shown "+code" label
 * in step with the popup selection.
 */
package com.meituan.epassport.libcore.modules.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.CountryCodes;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.utils.ActivityUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListItem;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindow;

import java.util.Locale;

@Deprecated
public class EPassportMobileLoginFragment extends BaseFragment {

    private EditText phoneInput;
    private EditText smsCodeInput;
    private CountdownButton sendCodeButton;
    private LoginRequestListener loginListener;
    /**
     * Starts at the default code, then setupCountryPopup overwrites it with the popup's initial
     * selection.
     */
    private int countryCode = CountryCodes.getDefaultCode();

    private View interCodeContainer;
    private TextView internationalCodeView;
    private ImageView interCodeArrow;
    private PopupListWindow countryCodePopup;
    /**
     * Mirrors the popup state from its open and close callbacks; toggleCountryPopup uses it to
     * pick the next state.
     */
    private boolean countryPopupExpanded;

    public static EPassportMobileLoginFragment newInstance() {
        EPassportMobileLoginFragment fragment = new EPassportMobileLoginFragment();
        return fragment;
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_mobile_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        phoneInput = view.findViewById(R.id.phone_number);
        smsCodeInput = view.findViewById(R.id.sms_code);
        sendCodeButton = view.findViewById(R.id.button_getCode);
        // The phone is passed on unchecked, and the listener's owner validates it; with no
        // listener set, the press does nothing.
        sendCodeButton.setOnClickListener(v -> {
            if (loginListener != null) {
                loginListener.onSendSmsRequest(getCountryCode(), getPhone());
            }
        });
        // When the countdown completes, the button is reset.
        sendCodeButton.setCompletionListener(() -> sendCodeButton.resetButton());

        interCodeContainer = view.findViewById(R.id.inter_code_container);
        interCodeContainer.setOnClickListener((v) -> toggleCountryPopup());
        interCodeArrow = view.findViewById(R.id.inter_code_arrow);
        internationalCodeView = view.findViewById(R.id.international_code);
        setupCountryPopup(view.findViewById(R.id.mobile_container));
    }

    private void setupCountryPopup(View container) {
        // Runs only with a usable activity; otherwise countryCodePopup stays null and the toggle
        // does nothing.
        if (!ActivityUtils.isActivityUnavailable(getActivity())) {
            // The popup is created once and kept, so a recreated view reuses it and only
            // re-registers the listener and re-inits it against the new container.
            if (countryCodePopup == null) {
                countryCodePopup = new PopupListWindow<>(getActivity());
            }
            countryCodePopup.setListener(new PopupListWindow.Listener<Integer>() {
                @Override
                public void onPopupOpened() {
                    countryPopupExpanded = true;
                    interCodeArrow.setImageResource(R.drawable.epassport_ic_arrow_up);
                }

                @Override
                public void onItemSelected(PopupListItem.PopupItem<Integer> item) {
                    // Items without a value are ignored; a value of 44 is shown as "+44" and
                    // stored in countryCode.
                    if (item != null && item.getValue() != null) {
                        internationalCodeView.setText(
                                String.format(Locale.getDefault(), "+%d", item.getValue()));
                        countryCode = item.getValue();
                    }
                }

                @Override
                public void onPopupClosed() {
                    countryPopupExpanded = false;
                    interCodeArrow.setImageResource(R.drawable.epassport_ic_arrow_down);
                }
            });
            countryCodePopup.init(container, CountryCodes.countryCodeList,
                    R.layout.epassport_poplist_item);
            // Label and code both come from the popup's initial selection, so they agree before
            // any pick.
            internationalCodeView.setText(CountryCodes.getDisplayText(countryCodePopup.getSelected()));
            countryCode = CountryCodes.getCodeValue(countryCodePopup.getSelected());
        }
    }

    private void toggleCountryPopup() {
        if (countryCodePopup != null) {
            // Expands the popup when it is closed and collapses it when it is open.
            countryCodePopup.setExpanded(!countryPopupExpanded);
        }
    }

    public int getCountryCode() {
        return countryCode;
    }

    public String getPhone() {
        return ViewUtils.getTextString((TextView) phoneInput);
    }

    public String getSmsCode() {
        return ViewUtils.getTextString((TextView) smsCodeInput);
    }

    public void setLoginListener(LoginRequestListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Starts the send-code countdown; it is skipped when the view, and so the button, has not been
     * created yet.
     */
    public void resetCountdown() {
        if (sendCodeButton != null) {
            sendCodeButton.startCountdown();
        }
    }
}
