/*
 * Account-and-password login page that collects an account name, password, remember-password flag
 * and country code, then hands them to an AccountLoginListener. The two arguments written by
 * instance() are read in onCreate and decide, in onViewCreated, whether the country-code picker
 * and the remember-password row appear. onViewCreated also masks the password and adds a show/hide
 * switch. When accounts are cached it adds a dropdown whose selection fills the name and any
 * remembered password. A login tap runs doLogin, which checks both fields before calling the
 * listener; the forgot link opens a bottom dialog whose options go to the account callback.
 */
package com.meituan.epassport.libcore.modules.loginv2;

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

import com.jakewharton.rxbinding.view.b;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.libcore.ui.DropDownHelper;
import com.meituan.epassport.libcore.utils.CountryDefaults;
import com.meituan.epassport.libcore.utils.DisplayUtils;
import com.meituan.epassport.modules.login.model.AccountSavingInfo;
import com.meituan.epassport.plugins.callbacks.CallbackManager;
import com.meituan.epassport.theme.ThemeManager;
import com.meituan.epassport.utils.AccountCacheUtils;
import com.meituan.epassport.widgets.BottomDialog;
import com.meituan.epassport.widgets.dropdown.AccountDropDownItem;
import com.meituan.epassport.widgets.dropdown.DropDownItem;
import com.meituan.epassport.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.widgets.edittext.EPassportFormEditText;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class EPassportAccountLoginFragmentV2 extends BaseFragment {

    /**
     * Argument keys written by instance() and read back in onCreate(); both sides must use the
     * same constant.
     */
    private static final String REMEMBER_PW = "remember_pw";
    private static final String SHOW_INTERCODE = "show_intercode";
    private EPassportFormEditText nameForm;
    /**
     * Country code sent with every login; it stays at Java's default 0 unless showAccountLeftView
     * sets a default or the picker changes it.
     */
    private int interCode;
    private EPassportDropDown interCodedropDown;
    private EPassportFormEditText passwordForm;
    private CheckBox pwCheckBox;
    private LinearLayout checkBoxLayout;
    private TextView forgetPw;

    /**
     * Filled from the fragment arguments in onCreate and read in onViewCreated, so they are fixed
     * before the views are built.
     */
    private boolean isShowRememberLayout;
    private boolean isShowInterCode;
    private Button loginBtn;
    private AccountLoginListener loginListener;

    public void setLoginListener(AccountLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public static EPassportAccountLoginFragmentV2 instance(boolean isShowInterCode, boolean rememberPw) {
        EPassportAccountLoginFragmentV2 fragment = new EPassportAccountLoginFragmentV2();
        Bundle bundle = new Bundle();
        bundle.putBoolean(REMEMBER_PW, rememberPw);
        bundle.putBoolean(SHOW_INTERCODE, isShowInterCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments both flags keep their false default, which hides the picker and the
        // remember-password row.
        Bundle arguments = getArguments();
        if (arguments != null) {
            isShowRememberLayout = arguments.getBoolean(REMEMBER_PW);
            isShowInterCode = arguments.getBoolean(SHOW_INTERCODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_account_login_v2, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        nameForm = rootView.findViewById(R.id.pfet_input_account);
        passwordForm = rootView.findViewById(R.id.pfet_input_password);
        pwCheckBox = rootView.findViewById(R.id.remember_pw);
        checkBoxLayout = rootView.findViewById(R.id.remember_pw_layout);
        loginBtn = rootView.findViewById(R.id.account_login_btn);
        forgetPw = rootView.findViewById(R.id.forget_act_and_pwd);
        loginBtn.setBackgroundResource(ThemeManager.ThemeConfig.getLoginButtonBackground());
        // The switch view starts unchecked and the input starts masked here, so the two states
        // agree when the page opens.
        passwordForm.setRightView(generatePWDDisplaySwitchView());
        passwordForm.getEditText().setTransformationMethod(PasswordTransformationMethod.getInstance());
        accountRightView();
        b.a(loginBtn)
                .b(1, TimeUnit.SECONDS)
                .c(o -> doLogin());
        b.a(forgetPw)
                .b(1, TimeUnit.SECONDS)
                .c(o -> toForgotAccountOrPassword());
        // The picker is only attached when requested; without it interCode remains 0 for doLogin.
        if (isShowInterCode) showAccountLeftView();
        if (isShowRememberLayout) {
            checkBoxLayout.setVisibility(View.VISIBLE);
        } else {
            checkBoxLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the saved-account dropdown; when the cache returns null or an empty list, the name
     * field gets no right view at all.
     */
    private void accountRightView() {
        List<String> accounts = AccountCacheUtils.getSavedAccounts(getContext());
        if (accounts == null || accounts.size() == 0) return;
        List dropDownItems = DropDownHelper.buildItems(accounts);
        // Only AccountDropDownItem selections are handled: the account text goes into the name
        // field, and displayPassword restores or clears its password.
        EPassportDropDown dropDown = DropDownHelper.create(getActivity(), dropDownItems, null, item -> {
            if (item instanceof AccountDropDownItem) {
                String account = ((AccountDropDownItem) item).getAccount();
                nameForm.setText(account);
                displayPassword(account);
            }
        });
        nameForm.setRightView(dropDown);
    }

    private void showAccountLeftView() {
        if (nameForm != null) {
            // Set before the dropdown exists, so a login without any selection still sends the
            // default code.
            interCode = CountryDefaults.DEFAULT_CODE;
            interCodedropDown = DropDownHelper.create(getActivity(), CountryDefaults.COUNTRY_ITEMS,
                    getString(R.string.epassport_phone_inter_code_default), new DropDownHelper.DropDownItemListener() {
                        @Override
                        public void onItemSelected(Object item) {
                            if (item instanceof DropDownItem) {
                                DropDownItem dropDownItem = (DropDownItem) item;
                                // Both the shown label and the stored code follow the chosen item,
                                // so what the user sees matches what doLogin sends.
                                interCodedropDown.setText(dropDownItem.getText());
                                interCode = (dropDownItem.getCode());
                            }
                        }
                    });
            if (interCodedropDown != null) nameForm.setLeftView(interCodedropDown);
        }
    }

    /**
     * Creates a 24dp check box used as the password show/hide toggle: checked shows plain text,
     * unchecked masks it.
     */
    private View generatePWDDisplaySwitchView() {
        CheckBox checkBox = new CheckBox(getContext());
        int dp24 = DisplayUtils.dpToPx(getContext(), 24);
        checkBox.setLayoutParams(new ViewGroup.LayoutParams(dp24, dp24));
        // A transparent drawable replaces the default check mark, so only the background resource
        // draws the toggle state.
        checkBox.setButtonDrawable(new ColorDrawable(0));
        checkBox.setBackgroundResource(R.drawable.epassport_login_password_img_bg);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (passwordForm != null) {
                EditText passwordInput = passwordForm.getEditText();
                if (passwordInput != null) {
                    if (isChecked) {
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // Keeps the cursor after the last character once the text is re-rendered with
                    // the new transformation.
                    passwordInput.setSelection(passwordInput.length());
                }
            }
        });
        checkBox.setChecked(false);
        return checkBox;
    }


    /**
     * Reads the fields at tap time. An empty name or password stops here with a toast; otherwise
     * loginListener, which must already be set, receives all four values.
     */
    private void doLogin() {
        String accountName = nameForm.getText();
        String pwd = passwordForm.getText();
        boolean rememberMe = pwCheckBox.isChecked();
        if (checkAccountLoginParams(accountName, pwd)) {
            loginListener.loginWithAccount(accountName, pwd, rememberMe, interCode);
        }
    }


    /**
     * Fills the password only when the cached info exists, has a non-zero remember flag and a
     * non-empty password; the remember box is then checked exactly when a password was filled. For
     * example, rememberPwd 1 with a stored password fills it and checks the box, while rememberPwd
     * 0 clears the field and unchecks it.
     */
    private void displayPassword(String accountName) {
        AccountSavingInfo savingInfo = AccountCacheUtils.getSavingInfo(getContext(), accountName);
        String pwd = "";
        if (savingInfo != null && savingInfo.getRememberPwd() != 0) {
            if (TextUtils.isEmpty(savingInfo.getPassword())) {
                pwd = "";
            } else {
                pwd = savingInfo.getPassword();
            }
        }
        passwordForm.setText(pwd);
        pwCheckBox.setChecked(!TextUtils.isEmpty(pwd));
    }

    /**
     * The name is checked first, so when both are empty only the username hint is shown.
     */
    private boolean checkAccountLoginParams(String userName, String password) {
        if (TextUtils.isEmpty(userName)) {
            showToast(R.string.epassport_login_username_hint);
            return false;
        }

        if (TextUtils.isEmpty(password)) {
            showToast(R.string.epassport_login_password_hint);
            return false;
        }
        return true;
    }

    /**
     * Each dialog option goes to the account callback and returns its boolean result to the
     * dialog.
     */
    private void toForgotAccountOrPassword() {
        BottomDialog bottomDialog = new BottomDialog(getContext(), R.style.BottomDialogs);
        bottomDialog.setListener(new BottomDialog.BottomDialogListener() {
            @Override
            public boolean onMobileOption() {
                return CallbackManager.getInstance().getAccountCallback().handleMobileOption(getActivity());
            }

            @Override
            public boolean onEmailOption() {
                return CallbackManager.getInstance().getAccountCallback().handleEmailOption(getActivity());
            }
        });
        bottomDialog.showDialog();
    }

    /**
     * Ignored when called before onViewCreated has found the button.
     */
    public void setLoginBtnText(String loginBtnText) {
        if (loginBtn != null) {
            loginBtn.setText(loginBtnText);
        }
    }
}
