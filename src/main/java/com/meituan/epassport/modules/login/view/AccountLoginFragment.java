/*
 * Shows the account and password sign-in form, with an optional tenant field, a remember-password
 * checkbox and a login-history dropdown, and turns a login-button click into an AccountLoginInfo
 * that goes to an external click listener or to the presenter. onViewCreated sets things up in a
 * fixed order: presenter, popup, behavior view state, view lookup, then the input bindings and
 * prefills, because each later step reads fields and KeepState flags set by an earlier one.
 * KeepState holds the per-instance switches and reads and writes remembered passwords through
 * AccountCacheUtils. The presenter reports back through the AccountLoginView methods to save
 * users, show progress or open SMS verification.
 */
package com.meituan.epassport.modules.login.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.base.ApiHolder;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.view.business.PassportCheckBox;
import com.meituan.epassport.modules.login.contract.AccountLoginView;
import com.meituan.epassport.modules.login.contract.LoginPresenter;
import com.meituan.epassport.modules.login.model.AccountLoginInfo;
import com.meituan.epassport.modules.login.model.AccountLoginViewState;
import com.meituan.epassport.modules.login.model.AccountSavingInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.modules.login.presenter.AccountLoginPresenter;
import com.meituan.epassport.network.errorhanding.ErrorResult;
import com.meituan.epassport.plugins.callbacks.CallbackManager;
import com.meituan.epassport.theme.ThemeManager;
import com.meituan.epassport.track.AnalyticsTracker;
import com.meituan.epassport.utils.AccountCacheUtils;
import com.meituan.epassport.utils.ClearButtonBinder;
import com.meituan.epassport.utils.KeyboardUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListItem;
import com.meituan.epassport.widgets.popupListWindow.PopupListWindow;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.i;

/**
 * The type Account login fragment.
 */
@Deprecated
public class AccountLoginFragment extends BaseLoginFragment implements AccountLoginView {
    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String LOGIN_BTN_TXT = "loginBtnTxt";
    private static final String BEHAVIOR = "Behavior";

    private ImageView clearTenantIcon;
    private ImageView clearUsernameIcon;
    private ImageView clearPasswordIcon;
    private ImageView loginHistoryArrow;

    private ViewGroup usernameContainer;
    private ViewGroup tenantContainer;

    private Button loginButton;
    private ToggleButton passwordEyeToggle;
    private PassportCheckBox keepPwdCheckBox;
    private AutoCompleteTextView usernameInput;
    private AutoCompleteTextView tenantInput;
    private AutoCompleteTextView passwordInput;

    private ViewGroup passwordContainer;

    private PopupListWindow popupWindow;
    /**
     * Usernames read from AccountCacheUtils in initViews; prefillUsername treats element 0 as the
     * most recent login.
     */
    private List<String> loginHistory;

    private LoginPresenter presenter;

    private String loginBtnText;
    private ViewGroup keepPwdContainer;
    private TextView keepPwdHintText;
    private TextView usernameLeftText, passwordLeftText, accountLoginWarning, waimaiSignUpText, tenantLeftText;
    private ImageView waimaiIcon;
    /**
     * Created with the fragment, so its theme-driven defaults exist before applyViewState or
     * onViewCreated can override or read them.
     */
    private KeepState keepState = new KeepState();
    /**
     * Behavior position from the arguments; 0 is the default, and any other value hides the
     * history arrow and the sign-up hint and keeps the host activity open after the jump to SMS
     * verification.
     */
    private int behavior = 0;

    /**
     * New instance account login fragment.
     *
     * @param btnTxt           the btn txt
     * @param callback         the callback
     * @param behaviorPosition the behavior position
     * @return the account login fragment
     */
    public static AccountLoginFragment newInstance(
            String btnTxt,
            EPassportSDK.LoginBtnClickListener callback,
            int behaviorPosition) {
        // The click listener is kept only in the field, not in the Bundle, so onCreate restores
        // only the button text and the behavior position from the arguments.
        AccountLoginFragment fragment = new AccountLoginFragment();
        Bundle args = new Bundle();
        args.putString(LOGIN_BTN_TXT, btnTxt);
        args.putInt(BEHAVIOR, behaviorPosition);
        fragment.setArguments(args);
        fragment.loginBtnClickListener = callback;
        return fragment;
    }

    /**
     * Position 1 turns off the tenant field and the remembered password before initViews reads
     * those flags; every other position keeps the theme defaults.
     */
    private static void applyBehaviorState(int behaviorPosition, AccountLoginFragment fragment) {
        switch (behaviorPosition) {
            case 1:
                fragment.applyViewState(new AccountLoginViewState.Builder().keepTenantInput(false).keepPassword(false).keepTenantInput(false).build());
                return;
            default:
                return;
        }
    }

    /**
     * Hands all given inputs to the login plugin at once during view setup; the click listeners
     * below hand them over again one at a time when tapped.
     */
    private void bindEditTexts(EditText... editTexts) {
        CallbackManager.getInstance().getLoginPlugin().attachEditTexts(getActivity(), editTexts);
    }

    private void setInputClickListeners() {
        tenantInput.setOnClickListener(v -> CallbackManager.getInstance().getLoginPlugin().attachEditTexts(getActivity(), (EditText) v));
        usernameInput.setOnClickListener(v -> CallbackManager.getInstance().getLoginPlugin().attachEditTexts(getActivity(), (EditText) v));
        passwordInput.setOnClickListener(v -> CallbackManager.getInstance().getLoginPlugin().attachEditTexts(getActivity(), (EditText) v));
    }

    /**
     * Null-safe, so it reports false before the view, and with it the checkbox, has been looked
     * up.
     */
    public boolean isKeepPwdChecked() {
        return (keepPwdCheckBox != null && keepPwdCheckBox.isChecked());
    }

    @Override
    public void saveLoginInfo(final AccountLoginInfo loginInfo) {
        // KeepState writes the info to the cache only when remembered passwords are enabled.
        keepState.saveLoginInfo(loginInfo);
    }

    @Override
    public int getBehavior() {
        return behavior;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the button text stays null, so initViews falls back to the default
        // string, and behavior stays 0.
        if (getArguments() != null) {
            loginBtnText = getArguments().getString(LOGIN_BTN_TXT);
            behavior = getArguments().getInt(BEHAVIOR, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A layout id of 0 means no custom layout is configured, so the built-in layout is used in
        // either orientation.
        int layoutId = EPassportSDK.getInstance().getAccountLoginLayoutId();
        // the custom layout is only used in landscape
        if (layoutId != 0 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return inflater.inflate(layoutId, container, false);
        } else {
            return inflater.inflate(R.layout.epassport_account_login, container, false);
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created first, so a presenter injected through setPresenter before the view exists is
        // kept and not replaced.
        presenter = createPresenter();
        initPopupWindow();
        // Must run before initViews and bindViewEvents, which read the KeepState flags to decide
        // which views to show and which inputs to validate.
        applyBehaviorState(behavior, this);
        initViews(view);
        bindViewEvents();
        bindInputClickListeners();
        // Runs after initViews has loaded loginHistory and found the inputs, and after the
        // listeners are bound.
        prefillUsername();
        // Runs after the prefill, so it sees a password that fillSavedPassword may have just
        // filled in.
        restorePasswordVisibility();
    }

    /**
     * Copies all four flags from the given state, and a null state changes nothing. This class
     * reads the flags only while the view is being set up, so a call after onViewCreated does not
     * change views already shown.
     */
    public AccountLoginFragment applyViewState(final AccountLoginViewState viewState) {
        if (viewState != null) {
            keepState.setKeepPassword(viewState.isKeepPassword());
            keepState.setKeepTenantInput(viewState.isKeepTenantInput());
            keepState.setKeepWarnHint(viewState.isKeepWarnHint());
            keepState.setKeepWaimaiHint(viewState.isKeepWaimaiHint());
        }
        return this;
    }

    public AccountLoginFragment setPresenter(@Nullable LoginPresenter presenter) {
        this.presenter = presenter;
        return this;
    }

    /**
     * Reuses any presenter already set and builds an AccountLoginPresenter on the shared API only
     * when none exists.
     */
    protected LoginPresenter createPresenter() {
        if (presenter == null) {
            presenter = new AccountLoginPresenter(this, ApiHolder.getApi());
        }
        return presenter;
    }

    private void bindViewEvents() {
        // The tenant text source exists only when the tenant field is kept; every later use of it
        // is guarded by the same flag or by this null check.
        final Observable<CharSequence> tenantInputObservable = keepState.isKeepTenantInput() ? RxTextView.a(tenantInput) : null;
        final Observable<CharSequence> usernameInputObservable = RxTextView.a(usernameInput);
        final Observable<CharSequence> passwordInputObservable = RxTextView.a(passwordInput);

        final Observable<Boolean> usernameFocus = RxView.b(usernameInput);
        final Observable<Boolean> passwordFocus = RxView.b(passwordInput);

        ClearButtonBinder.bind(clearUsernameIcon, usernameInputObservable, usernameFocus);
        ClearButtonBinder.bind(clearPasswordIcon, passwordInputObservable, passwordFocus);
        ClearButtonBinder.bind(clearUsernameIcon, usernameInput);
        ClearButtonBinder.bind(clearPasswordIcon, passwordInput);
        passwordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Enter on the password field acts like pressing the login button, so the same
                // validation and login path runs; ACTION_DOWN alone is checked so one key press is
                // not counted twice.
                if (i == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    loginButton.performClick();
                }
                // Returning false leaves the key event unconsumed, so default handling still runs.
                return false;
            }
        });

        if (keepState.isKeepTenantInput()) {
            final Observable<Boolean> tenantFocus = RxView.b(tenantInput);
            ClearButtonBinder.bind(clearTenantIcon, tenantInput);
            ClearButtonBinder.bind(clearTenantIcon, tenantInputObservable, tenantFocus);
        }

        // The popup and the arrow handler are set up only when there is at least one saved
        // username.
        if (loginHistory != null && loginHistory.size() > 0) {
            popupWindow.attach(usernameContainer, PopupListItem.create(loginHistory, false));

            RxView.a(loginHistoryArrow).c(new Action1<Void>() {
                @Override
                public void call(final Void onArrowClick) {
                    // Reloads the history from the cache on each arrow click instead of reusing
                    // the list captured in initViews, so the popup reflects the latest saved
                    // logins.
                    popupWindow.setItems(PopupListItem.create(AccountCacheUtils.getLoginHistory(getActivity()), false));
                    popupWindow.show();
                }
            });
        }

        // The order here, tenant then username then password, is what createLoginInfo relies on
        // when it reads the array by position.
        final List<Observable<CharSequence>> inputObservables = new ArrayList<>();
        if (tenantInputObservable != null) {
            inputObservables.add(tenantInputObservable);
        }
        inputObservables.add(usernameInputObservable);
        inputObservables.add(passwordInputObservable);
        final Observable<AccountLoginInfo> loginInfoObservable = Observable.a(inputObservables, new i() {
            @Override
            public AccountLoginInfo a(final Object[] objects) {
                return createLoginInfo(objects);
            }

            @NonNull
            private AccountLoginInfo createLoginInfo(final Object[] objects) {
                final AccountLoginInfo loginInfo = new AccountLoginInfo();
                // Three values mean the tenant field was included: values 0, 1 and 2 are tenant,
                // login and password. With two values, an ERP build takes the tenant key from the
                // cache, and otherwise the part type is 0 and the part key is the string "0".
                if (objects.length == 3) {
                    loginInfo.setPartKey(objects[0].toString());
                    loginInfo.setLogin(objects[1].toString());
                    loginInfo.setPassword(objects[2].toString());
                    loginInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
                } else if (AccountGlobal.INSTANCE.isERP()) {
                    loginInfo.setPartKey(AccountCacheUtils.getPartKey(EPassportSDK.getInstance().getContext()));
                    loginInfo.setLogin(objects[0].toString());
                    loginInfo.setPassword(objects[1].toString());
                    loginInfo.setPartType(AccountGlobal.INSTANCE.getAccountParams().getPartType());
                } else {
                    loginInfo.setLogin(objects[0].toString());
                    loginInfo.setPassword(objects[1].toString());
                    loginInfo.setPartType(0);
                    loginInfo.setPartKey(String.valueOf(0));
                }
                return loginInfo;
            }
        });

        RxView.a(passwordEyeToggle)
                .d(new Func1<Void, Boolean>() {
                    @Override
                    public Boolean call(final Void onEyeClick) {
                        // Maps each eye click to the toggle's new checked state, which the next
                        // callback uses to pick the input type.
                        return passwordEyeToggle.isChecked();
                    }
                }).c(new Action1<Boolean>() {
                        @Override
                        public void call(final Boolean isChecked) {
                            // The plugin refreshes the keyboard before the input type changes.
                            CallbackManager.getInstance().getLoginPlugin().refreshKeyboard(getActivity());
                            if (isChecked) {
                                // Both variations include TYPE_CLASS_TEXT, because a variation
                                // flag alone does not set the text input class.
                                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            } else {
                                passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            }
                            Editable text = passwordInput.getText();
                            // Puts the cursor back at the end of the password; empty text is
                            // skipped because there is no position to set.
                            if (!TextUtils.isEmpty(text)) {
                                Selection.setSelection(text, text.length());
                            }
                        }
                    });

        // One non-empty check per visible field, with the tenant added under the same flag as its
        // text source, so the button state depends exactly on the fields shown.
        final List<Observable<Boolean>> validEmptiness = new ArrayList<>();
        if (keepState.isKeepTenantInput()) {
            validEmptiness.add(tenantInputObservable.d(new Func1<CharSequence, Boolean>() {
                @Override
                public Boolean call(final CharSequence tenant) {
                    return !TextUtils.isEmpty(tenant);
                }
            }));
        }
        validEmptiness.add(usernameInputObservable.d(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(final CharSequence user) {
                return !TextUtils.isEmpty(user);
            }
        }));

        validEmptiness.add(passwordInputObservable.d(new Func1<CharSequence, Boolean>() {
            @Override
            public Boolean call(final CharSequence pwd) {
                return !TextUtils.isEmpty(pwd);
            }
        }));

        Observable.a(validEmptiness, new i() {
            @Override
            public Boolean a(final Object[] allValid) {
                return allTrue(allValid);
            }

            @NonNull
            private Boolean allTrue(final Object[] allValid) {
                // Returns false on the first false value. Only if every value is true does it
                // reach validAll; for example, username "a" and an empty password give [true,
                // false] and return false.
                boolean validAll = true;
                for (Object valid : allValid) {
                    if (!((Boolean) valid)) {
                        return false;
                    }
                }
                return validAll;
            }
        }).c(new Action1<Boolean>() {
            @Override
            public void call(final Boolean validAll) {
                // Keeps the button disabled while any required field is empty.
                loginButton.setEnabled(validAll);
            }
        });

        RxView.a(loginButton)
                .i()
                .a(loginInfoObservable, new Func2<Void, AccountLoginInfo, AccountLoginInfo>() {
                    @Override
                    public AccountLoginInfo call(final Void aVoid, final AccountLoginInfo accountLoginInfo) {
                        // Drops the click value and passes on only the login info built from the
                        // current inputs.
                        return accountLoginInfo;
                    }
                })
                .b(new Func1<AccountLoginInfo, Boolean>() {
                    @Override
                    public Boolean call(final AccountLoginInfo info) {
                        // Repeats the emptiness check at click time, covering the tenant only when
                        // it is shown, so a click with a missing field does nothing.
                        if (keepState.isKeepTenantInput()) {
                            return !TextUtils.isEmpty(info.getPartKey())
                                    && !TextUtils.isEmpty(info.getLogin())
                                    && !TextUtils.isEmpty(info.getPassword());
                        } else {
                            return !TextUtils.isEmpty(info.getLogin()) && !TextUtils.isEmpty(info.getPassword());
                        }
                    }
                }).c(new Action1<AccountLoginInfo>() {
                    @Override
                    public void call(final AccountLoginInfo loginInfo) {
                        // Before the login request, this hides the keyboard and records the
                        // checkbox as 1 or 0 on the info that KeepState may later save.
                        KeyboardUtils.hideKeyboard(getActivity(), passwordInput);
                        loginInfo.setRememberPwd(isKeepPwdChecked() ? 1 : 0);
                        AnalyticsTracker.track("40629608", "c_zh5uep1k", "b_6ciybp5j");
                        // An external listener set through newInstance or setLoginBtnClickListener
                        // takes over the login entirely, and the presenter is then not called.
                        if (loginBtnClickListener != null) {
                            loginBtnClickListener.onAccountLoginClick(loginInfo);
                        } else {
                            presenter.login(loginInfo);
                        }
                    }
        });

        RxView.a(accountLoginWarning).c(v -> showFindAccountDialog());

        // The whole row toggles the checkbox only when the theme enables remembered passwords and
        // the layout contains the row.
        if (ThemeManager.ThemeConfig.isKeepPwdEnabled() && keepPwdContainer != null) {
            RxView.a(keepPwdContainer).c(v -> keepPwdCheckBox.toggle());
        }

        setInputClickListeners();

        CallbackManager.getInstance().getLoginPlugin().bindLoginButton(loginButton);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the presenter.
        presenter.pause();
    }

    private void initPopupWindow() {
        popupWindow = new PopupListWindow<>(getActivity());
        popupWindow.setListener(new PopupListWindow.Listener() {
            @Override
            public void onOpen() {
                // The arrow points up while the history list is open and back down when it closes.
                loginHistoryArrow.setImageResource(R.drawable.epassport_ic_arrow_up);
            }

            @Override
            public void onItemSelected(final PopupListItem.PopupItem item) {
                // Fills the chosen username with the cursor at the end, then restores its saved
                // password; fillSavedPassword itself does nothing unless remembered passwords are
                // enabled.
                usernameInput.setText(item.getText());
                usernameInput.setSelection(item.getText().length());
                if (!TextUtils.isEmpty(item.getText())) {
                    keepState.fillSavedPassword(item.getText());
                }
            }

            @Override
            public void onClose() {
                loginHistoryArrow.setImageResource(R.drawable.epassport_ic_arrow_down);
            }
        });
    }

    private void initViews(final View view) {

        // The header divider is shown only together with the tenant field.
        view.findViewById(R.id.biz_account_header_driver).setVisibility(
                keepState.keepTenantInput ? View.VISIBLE : View.GONE);
        usernameContainer = (ViewGroup) view.findViewById(R.id.biz_container_username);
        passwordContainer = (ViewGroup) view.findViewById(R.id.biz_container_pwd);
        loginHistoryArrow = (ImageView) view.findViewById(R.id.biz_iv_login_history_arrow);
        loginHistory = AccountCacheUtils.getLoginHistory(getActivity());
        // The arrow stays hidden when there is no history or the behavior is not 0.
        if (loginHistory == null || behavior != 0) {
            loginHistoryArrow.setVisibility(View.GONE);
        } else {
            loginHistoryArrow.setVisibility(View.VISIBLE);
        }
        tenantLeftText = (TextView) view.findViewById(R.id.biz_tv_tenant_left);
        usernameLeftText = (TextView) view.findViewById(R.id.biz_tv_username_left);
        passwordLeftText = (TextView) view.findViewById(R.id.biz_tv_password_left);
        tenantInput = (AutoCompleteTextView) view.findViewById(R.id.biz_tv_tenant);
        // Prefills the tenant field with the last tenant used, if one was cached.
        String lastTenant = AccountCacheUtils.getLastTenant(getContext());
        if (!TextUtils.isEmpty(lastTenant)) {
            tenantInput.setText(lastTenant);
        }
        usernameInput = (AutoCompleteTextView) view.findViewById(R.id.biz_tv_username);
        passwordInput = (AutoCompleteTextView) view.findViewById(R.id.biz_tv_password);
        clearTenantIcon = (ImageView) view.findViewById(R.id.biz_iv_clear_tenant);
        clearUsernameIcon = (ImageView) view.findViewById(R.id.biz_iv_clear_username);
        clearPasswordIcon = (ImageView) view.findViewById(R.id.biz_iv_clear_password);

        tenantInput.setContentDescription(getString(R.string.epassport_tenant_content_description));
        usernameInput.setContentDescription(getString(R.string.epassport_user_content_description));
        passwordInput.setContentDescription(getString(R.string.epassport_password_content_description));

        passwordEyeToggle = (ToggleButton) view.findViewById(R.id.biz_tb_password_eye);
        loginButton = (Button) view.findViewById(R.id.biz_login_btn_account);
        // A null button text from the arguments falls back to the standard account-login label.
        loginButton.setText(loginBtnText != null ? loginBtnText : getString(R.string.epassport_account_login));
        loginButton.setBackgroundResource(ThemeManager.ThemeConfig.getLoginBtnBg());

        accountLoginWarning = (TextView) view.findViewById(R.id.biz_account_login_warning_tv);
        waimaiSignUpText = (TextView) view.findViewById(R.id.biz_waimai_sign_up_tv);
        waimaiIcon = (ImageView) view.findViewById(R.id.biz_waimai_icon);
        waimaiSignUpText.setTextColor(ContextCompat.getColor(getContext(),ThemeManager.ThemeConfig.getWarnTextColor()));
        // Must run after accountLoginWarning is found here, because it changes that view's layout.
        setupWaimaiSignUp(accountLoginWarning);
        accountLoginWarning.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.ThemeConfig.getWarnTextColor()));

        // Called after accountLoginWarning is assigned, because applyKeepViews sets its
        // visibility; it also looks up the tenant and checkbox views that bindViewEvents uses.
        keepState.applyKeepViews(view);
        bindEditTexts(tenantInput, usernameInput, passwordInput);
    }

    private void setupWaimaiSignUp(final TextView accountLoginWarning) {
        // The sign-up hint appears only when its flag is on and the behavior is 0; in that case
        // the warning text moves to the right edge with a 16dp margin, keeping the existing width
        // and height from its current layout params.
        if (keepState.isKeepWaimaiHint() && behavior == 0) {
            waimaiSignUpText.setVisibility(View.VISIBLE);
            waimaiIcon.setVisibility(View.VISIBLE);
            waimaiSignUpText.setOnClickListener(v -> CallbackManager.getInstance().getLoginPlugin().openWaimaiSignUp(getActivity()));
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(accountLoginWarning.getLayoutParams());
            layoutParams.rightMargin = dpToPx(16);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            accountLoginWarning.setLayoutParams(layoutParams);

        } else {
            waimaiSignUpText.setVisibility(View.GONE);
            waimaiIcon.setVisibility(View.GONE);
        }
    }

    private int dpToPx(float dips) {
        // Rounds to the nearest pixel for positive values: at density 2.625, 16dp gives 42.0 + 0.5
        // = 42.5, which truncates to 42.
        return (int) (getContext().getResources().getDisplayMetrics().density * dips + 0.5F);
    }

    private void prefillUsername() {
        if (loginHistory != null && !loginHistory.isEmpty()) {
            // Takes the first history entry as the most recent username; its saved password is
            // filled only when remembered passwords are kept.
            String historyLastUsername = loginHistory.get(0);
            usernameInput.setText(historyLastUsername);
            if (keepState.isKeepPassword()) {
                keepState.fillSavedPassword(historyLastUsername);
            }
        }
    }

    private void restorePasswordVisibility() {
        // Applies only when the plugin asks for password auto-fill and the field is still empty
        // after the prefill; the eye is then shown as checked with visible-password input so the
        // two stay in sync.
        if (CallbackManager.getInstance().getLoginPlugin().shouldAutoFillPwd() && TextUtils.isEmpty(passwordInput.getText().toString())) {
            passwordEyeToggle.setChecked(true);
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    private void bindInputClickListeners() {
        tenantInput.setOnClickListener(v -> CallbackManager.getInstance().getLoginPlugin().attachEditTexts(getActivity(), (EditText) v));
        usernameInput.setOnClickListener(v -> CallbackManager.getInstance().getLoginPlugin().attachEditTexts(getActivity(), (EditText) v));
        passwordInput.setOnClickListener(v -> CallbackManager.getInstance().getLoginPlugin().attachEditTexts(getActivity(), (EditText) v));
    }

    @Override
    public void onLoginError(final ErrorResult apiErrorInfo) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void saveUserInfo(final User user) {
        // Caches the whole user and, separately, the login name as the last username.
        AccountCacheUtils.saveUser(getContext(), user);
        AccountCacheUtils.saveLastUsername(getContext(), user.getLogin());
    }

    @Override
    public void jumpToSmsVerify(final String login,
                                final String password,
                                final String maskMobile,
                                final String partKey,
                                final String bgSource,
                                final String partType) {
        final Intent intent = new Intent(getContext(), SmsVerifyActivity.class);
        intent.putExtra("login", login);
        intent.putExtra("password", password);
        intent.putExtra("maskmobile", maskMobile);
        intent.putExtra("partKey", partKey);
        intent.putExtra("partType", partType);
        intent.putExtra("mBgSource", bgSource);
        // Passes behavior along so the SMS screen can continue the same flow.
        intent.putExtra("behavior", behavior);
        startActivity(intent);
        // With behavior 0 the host activity is finished, so back does not return to this form; for
        // other behaviors it stays in the back stack.
        if (behavior == 0) {
            getActivity().finish();
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        // showProgress comes from the base fragment chain; true shows the loading state and false
        // in hideLoading clears it.
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        showProgress(false);
    }

    /**
     * Per-fragment switches for the optional parts of the form; an inner class so it can set and
     * read the outer fragment's view fields directly.
     */
    private final class KeepState {
        private boolean keepPassword;
        private boolean keepTenantInput;
        private boolean keepWarnHint;
        private boolean keepWaimaiHint;

        public boolean isKeepWaimaiHint() {
            return keepWaimaiHint;
        }

        public void setKeepWaimaiHint(boolean keepWaimaiHint) {
            this.keepWaimaiHint = keepWaimaiHint;
        }

        void setKeepWarnHint(final boolean keepWarnHint) {
            this.keepWarnHint = keepWarnHint;
        }

        private KeepState() {
            // Defaults come from the theme configuration when the fragment is constructed;
            // applyViewState may replace them later.
            keepPassword = ThemeManager.ThemeConfig.isKeepPwdEnabled();
            keepTenantInput = ThemeManager.ThemeConfig.isKeepTenantEnabled();
            keepWarnHint = ThemeManager.ThemeConfig.isKeepWarnEnabled();
            keepWaimaiHint = ThemeManager.ThemeConfig.isKeepWaimaiEnabled();
        }

        boolean isKeepPassword() {
            return keepPassword;
        }

        void setKeepPassword(final boolean keepPassword) {
            this.keepPassword = keepPassword;
        }

        boolean isKeepTenantInput() {
            return keepTenantInput;
        }

        void setKeepTenantInput(final boolean keepTenantInput) {
            this.keepTenantInput = keepTenantInput;
        }

        /**
         * Looks up the optional views, then shows or hides the remember-password row, the tenant
         * row and the warning text according to the flags.
         */
        void applyKeepViews(final View view) {
            findKeepViews(view);
            keepPwdContainer.setVisibility(keepPassword ? View.VISIBLE : View.GONE);
            tenantContainer.setVisibility(keepTenantInput ? View.VISIBLE : View.GONE);
            accountLoginWarning.setVisibility(keepWarnHint ? View.VISIBLE : View.GONE);
        }

        private void findKeepViews(final View view) {
            tenantContainer = (ViewGroup) view.findViewById(R.id.biz_container_tenant);
            keepPwdContainer = (ViewGroup) view.findViewById(R.id.biz_container_keep_pwd);
            keepPwdCheckBox = (PassportCheckBox) view.findViewById(R.id.biz_checkbox);
            // The hint text is looked up and colored only when remembered passwords are on.
            if (keepPassword) {
                keepPwdHintText = (TextView) view.findViewById(R.id.biz_tv_keep_pwd_hint);
                keepPwdHintText.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.ThemeConfig.getKeepHintColor()));
            }
        }

        private void fillSavedPassword(String username) {
            // For a username, the saved password is restored only when a cache entry exists with
            // rememberPwd not 0 and a non-empty password; otherwise the field is cleared, so a
            // previous user's password is not left behind. The checkbox ends up checked exactly
            // when a password was filled in.
            if (keepPassword) {
                AccountSavingInfo prevLogginInfo = AccountCacheUtils.getSavingInfo(getContext(), username);
                String pwd = "";
                if (prevLogginInfo != null && prevLogginInfo.getRememberPwd() != 0) {
                    pwd = TextUtils.isEmpty(prevLogginInfo.getPassword()) ? "" : prevLogginInfo.getPassword();
                }
                passwordInput.setText(pwd);
                keepPwdCheckBox.setChecked(!TextUtils.isEmpty(pwd));
            }
        }

        public void saveLoginInfo(final AccountLoginInfo loginInfo) {
            // Persists login info only when remembered passwords are enabled; otherwise the call
            // is a no-op.
            if (keepPassword) {
                AccountCacheUtils.saveLoginInfo(getContext(), loginInfo);
            }
        }
    }
}
