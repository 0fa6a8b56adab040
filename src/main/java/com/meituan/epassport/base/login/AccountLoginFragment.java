/*
 * Login form fragment that collects an account name and a password, plus an optional international
 * dialing code and a remember-password flag. It checks that both fields are non-empty and passes
 * the values to a LoginListener; it does not perform the login itself. The two display switches
 * come in as fragment arguments from instance(). onCreate reads them, and initView then decides
 * whether the dialing-code dropdown and the remember-password row appear. A history dropdown on
 * the account field fills in a saved account name and any password TokenStore holds for it.
 * ButtonStateManager ties the privacy view and both inputs to the login button.
 */
package com.meituan.epassport.base.login;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.R;
import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.constants.CountryCodes;
import com.meituan.epassport.base.datastore.HistoryAccountInfo;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.service.SdkServices;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.ui.DropDownFactory;
import com.meituan.epassport.base.ui.PrivacyView;
import com.meituan.epassport.base.util.DimensionUtils;
import com.meituan.epassport.base.widget.ButtonStateManager;
import com.meituan.epassport.base.widgets.BottomDialog;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.meituan.epassport.base.widgets.dropdown.AccountItem;
import com.meituan.epassport.base.widgets.dropdown.DropDownItem;
import com.meituan.epassport.base.widgets.dropdown.EPassportDropDown;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AccountLoginFragment extends EPassportBaseFragment {
    /**
     * Bundle keys that instance() writes and onCreate reads back, so both sides must use the same
     * constant.
     */
    private static final String SHOW_INTERCODE = "show_intercode";
    private static final String REMEMBER_PW = "remember_pw";
    private EPassportFormEditText nameForm;
    private EPassportFormEditText passwordForm;
    private Button loginBtn;
    private TextView forgetPw;
    private CheckBox pwCheckBox;
    private LinearLayout checkBoxLayout;
    private PrivacyView privacyView;
    /**
     * Set only from the arguments in onCreate, so it stays false when no arguments were supplied
     * and the remember row is hidden.
     */
    private boolean isShowRememberLayout;
    /**
     * Dialing code handed to the listener: 86 once the code dropdown is built, replaced by each
     * dropdown pick, and left at 0 when the dropdown is never shown.
     */
    private int interCode;
    private EPassportDropDown interCodedropDown;
    private boolean isShowInterCode;
    /**
     * Receives the validated credentials; doLogin calls it without a null check, so it has to be
     * set before the user can submit a filled form.
     */
    private LoginListener loginListener;

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Stores both flags in the arguments Bundle so they survive fragment recreation, because the
     * system rebuilds fragments through the no-arg constructor and restores only their arguments.
     */
    public static AccountLoginFragment instance(boolean isShowInterCode,boolean isShowRemberPw) {
        AccountLoginFragment accountLoginFragment = new AccountLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(REMEMBER_PW, isShowRemberPw);
        bundle.putBoolean(SHOW_INTERCODE, isShowInterCode);
        accountLoginFragment.setArguments(bundle);
        return accountLoginFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getArguments();
        // Without arguments both flags keep their false defaults.
        if (extras == null) {
            return;
        }
        isShowRememberLayout = extras.getBoolean(REMEMBER_PW);
        isShowInterCode = extras.getBoolean(SHOW_INTERCODE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_account_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Binds every view first and then wires its behaviour. It runs from onViewCreated, after
     * onCreate has set the two flags it reads.
     */
    protected void initView(View view) {

        nameForm = (EPassportFormEditText)view.findViewById(R.id.pfet_input_account);
        passwordForm = (EPassportFormEditText)view.findViewById(R.id.pfet_input_password);
        pwCheckBox= (CheckBox) view.findViewById(R.id.remember_pw);
        checkBoxLayout = (LinearLayout)view.findViewById(R.id.remember_pw_layout);
        loginBtn= (Button)view.findViewById(R.id.account_login_btn);
        forgetPw= (TextView)view.findViewById(R.id.forget_act_and_pwd);
        loginBtn.setBackgroundResource(ThemeConfig.ThemeColors.getButtonBackground());
        privacyView = (PrivacyView)view.findViewById(R.id.privacy_view);
        passwordForm.addRightView(generatePWDDisplaySwitchView());
        // Masks the password from the start, matching the unchecked state of the show-password
        // toggle added just above.
        passwordForm.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        accountRightView();
        // throttleFirst lets the first click through and drops further clicks for one second, so a
        // double tap submits only once.
        RxView.clicks(loginBtn).throttleFirst(1, TimeUnit.SECONDS).subscribe(empty -> {doLogin();});
        RxView.clicks(forgetPw).throttleFirst(1, TimeUnit.SECONDS).subscribe(empty -> {toForgotAccountOrPassword();});
        if(isShowInterCode){
            showAccountLeftView();
        }
        if(isShowRememberLayout){
            checkBoxLayout.setVisibility(View.VISIBLE);
            pwCheckBox.setBackgroundResource(ThemeConfig.ThemeColors.getCheckBoxBackground());
            // Tapping anywhere in the row toggles the checkbox by forwarding a click to it.
            checkBoxLayout.setOnClickListener(v->pwCheckBox.performClick());
            TextView keepView = (TextView) view.findViewById(R.id.keep_password_tv);
            keepView.setTextColor(ThemeConfig.ThemeColors.getThemeColor());
        }else {
            checkBoxLayout.setVisibility(View.GONE);
        }
        // The manager watches the privacy view and both text inputs and drives the login button's
        // state from them.
        ButtonStateManager.create().bind((Object)privacyView)
                .bind((Object)nameForm.getEditText())
                .bind((Object)passwordForm.getEditText()).bindButton((View)loginBtn);
    }

    /**
     * Adds a history dropdown only when TokenStore returns saved accounts; a null or empty list
     * leaves the field without one. Picking an entry sets the name and then lets displayPassword
     * restore that account's stored password.
     */
    private void accountRightView(){
        List<String> accountList = TokenStore.getHistoryAccounts();
        if(accountList == null || accountList.size() == 0){
            return;
        }
        List<AccountItem> accountItems = DropDownFactory.toAccountItems(accountList);
        nameForm.addRightView(DropDownFactory.create(getActivity(), accountItems, null, item -> {
            // Picks that are not AccountItem instances are ignored.
            if (!(item instanceof AccountItem)) {
                return;
            }
            AccountItem accountItem = (AccountItem) item;
            String name = accountItem.getName();
            nameForm.setText(name);
            displayPassword(name);
        }));
    }

    private void showAccountLeftView() {
        // Needs nameForm, which initView assigns before calling this method.
        if (nameForm == null) {
            return;
        }
        // Default code until the user picks one; the dropdown's initial label comes from a string
        // resource, not from this number.
        interCode = 86;
        interCodedropDown = DropDownFactory.create(getActivity(), CountryCodes.countryCodes, getString(R.string.epassport_phone_inter_code_default),
                item -> {
                    if (!(item instanceof DropDownItem)) {
                        return;
                    }
                    DropDownItem dropDownItem = (DropDownItem) item;
                    interCodedropDown.setText(dropDownItem.getName());
                    interCode = dropDownItem.getCode();
                });
        // If create returns null, no left view is attached, yet interCode still stays 86.
        if (interCodedropDown != null) {
            nameForm.addLeftView(interCodedropDown);
        }
    }

    /**
     * Builds a 24dp square checkbox. A transparent button drawable hides the native box so that
     * only the background image shows. Checking it reveals the password and unchecking masks it
     * again.
     */
    private View generatePWDDisplaySwitchView() {
        CheckBox checkBox = new CheckBox(getContext());
        int size = DimensionUtils.dp2px(getContext(), 24.0F);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size, size);
        checkBox.setLayoutParams(params);
        checkBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        checkBox.setBackgroundResource(R.drawable.epassport_login_password_img_bg);
        checkBox.setOnCheckedChangeListener((compoundButton, isSHowPassword) -> {
            if (passwordForm == null) {
                return;
            }
            EditText editText = passwordForm.getEditText();
            if (editText == null) {
                return;
            }
            if (isSHowPassword) {
                editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Moves the cursor to the end after the switch; for an 8-character password the
            // selection becomes 8.
            editText.setSelection(editText.length());
        });
        // Explicitly unchecked, matching the masking applied in initView.
        checkBox.setChecked(false);
        return checkBox;
    }

    /**
     * saveToLocal is read from pwCheckBox even when its row is hidden, and displayPassword may
     * already have checked it.
     */
    protected void doLogin() {
        final String account = nameForm.getText();
        final String password = passwordForm.getText();
        final boolean saveToLocal = pwCheckBox.isChecked();
        if (checkAccountLoginParams(account, password)) {
            loginListener.onLoginClick(account, password, saveToLocal, interCode);
        }
    }

    /**
     * A missing record or an empty stored password clears the password field and unchecks
     * remember. A non-empty password fills the field and checks remember.
     */
    private void displayPassword(String account){
        String pwd = "";
        HistoryAccountInfo accountInfo = TokenStore.getHistoryAccountInfo(account);
        if(accountInfo != null){
            pwd = TextUtils.isEmpty(accountInfo.getPassword()) ? "" : accountInfo.getPassword();
        }
        passwordForm.setText(pwd);
        pwCheckBox.setChecked(!TextUtils.isEmpty(pwd));
    }

    /**
     * The account is checked first, so when both fields are empty only the account hint is shown;
     * the method returns true only when both are non-empty.
     */
    private boolean checkAccountLoginParams(String account, String password) {
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.epassport_login_username_hint);
            return false;
        } else if (TextUtils.isEmpty(password)) {
            showToast(R.string.epassport_login_password_hint);
            return false;
        }
        return true;
    }

    /**
     * Each of the bottom sheet's two choices calls SdkServices with the host activity and returns
     * its boolean result to the dialog unchanged.
     */
    private void toForgotAccountOrPassword() {
        BottomDialog dialog = new BottomDialog(getContext(), R.style.BottomDialogs);
        dialog.setActionListener(new BottomDialog.OnDialogActionListener() {
            @Override
            public boolean onForgotAccount() {
                return SdkServices.getInstance().onForgotAccount(getActivity());
            }

            @Override
            public boolean onForgotPassword() {
                return SdkServices.getInstance().onForgotPassword(getActivity());
            }
        });
        dialog.showDialog();
    }

    public void setLoginBtnText(String textString){
        // Does nothing before initView has bound the button, so text set that early is lost.
        if(loginBtn == null){
            return;
        }
        loginBtn.setText(textString);
    }
}
