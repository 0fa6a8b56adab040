/*
 * Drives a login screen. A view pager of login tabs sends account and mobile login requests to a
 * LoginActions presenter, and thirdPartyType picks the plain, WeChat-bound or carrier-bound call.
 * The presenter reports back through the LoginView and ThirdPartyLoginView callbacks on this same
 * instance. Each outcome is offered first to SdkServices handlers, and falls back to a toast, a
 * dialog or finishing the host activity only when no handler claims it. While the bind-mobile
 * activity is open, the next login success is held in tokenModel until onActivityResult replays
 * the success chain. Lifecycle events are passed on to the presenter and both helpers.
 */
package com.meituan.epassport.base.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.R;
import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.service.SdkServices;
import com.meituan.epassport.base.login.mobileswitch.MobileSwitchDialog;
import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.router.BindMobileRouter;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.thirdparty.ThirdPartyFeatures;
import com.meituan.epassport.base.thirdparty.login.ThirdPartyLoginPresenter;
import com.meituan.epassport.base.thirdparty.login.ThirdPartyLoginPresenterImpl;
import com.meituan.epassport.base.thirdparty.login.ThirdPartyLoginView;
import com.meituan.epassport.base.ui.TabIndicator;
import com.meituan.epassport.base.util.ActivityUtils;
import com.meituan.epassport.base.util.LocalizedStrings;
import com.meituan.epassport.base.util.ToastUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements both view interfaces, so the presenter and the two third-party helpers all call back
 * into the same fragment.
 */
public class LoginFragment extends EPassportBaseFragment implements LoginView,
        ThirdPartyLoginView {
    /**
     * Bundle keys written by newInstance and read back in onCreate. A key must match in both
     * places, or its flag quietly falls back to its default.
     */
    private static final String ARGS_SHOW_INTERNATION_CODE = "show_intercode";
    private static final String ARGS_REMEMBER_PW = "remember_pw";
    private static final String ARGS_SHOW_OTHER_LOGIN = "show_other_login";
    private static final String ARGS_HIDE_CLOSE = "hide_close";
    /**
     * Request code for the bind-mobile activity; onActivityResult compares against it to recognise
     * that return.
     */
    private static final int REQUEST_UNIFIED_ACCOUNT = 100;

    private boolean showInterCode;
    private boolean rememberPassword;
    /**
     * Starts as true, so if onCreate finds no arguments the third-party section stays visible
     * while the other three flags stay false.
     */
    private boolean showOtherLogin = true;
    private boolean hideClose;

    private ViewPager viewPager;
    private LoginActions presenter;

    private TabIndicator tabIndicator;
    private LoginPagerAdapter pagerAdapter;

    private TextView registerWarningView;
    /**
     * Both helpers share one implementation. wxLoginHelper gets the SDK bind type and scan URI,
     * nationLoginHelper gets 0 and null, and their auth tokens feed the bound login calls.
     */
    private ThirdPartyLoginPresenter wxLoginHelper;
    private ThirdPartyLoginPresenter nationLoginHelper;

    /**
     * Set when the account info page is opened. The next login success is then parked in
     * tokenModel instead of finishing, and is cleared once it has been parked or the page returns.
     */
    private boolean awaitingAccountResult;
    /**
     * Login result parked while the bind-mobile page is open; onActivityResult replays it only
     * when it is non-null.
     */
    private TokenBaseModel tokenModel;
    /**
     * Set only by loginWithToken. The success paths try handleMobileLoginSuccess only while it is
     * non-empty, so an account login made before any mobile login skips that handler.
     */
    private String accountToken;
    /**
     * Mobile login type stored with accountToken and handed back to handleMobileLoginSuccess.
     */
    private int loginType;

    /**
     * Decides which presenter call loginWithCode and loginWithToken make. "THIRDPARTY_WX" and
     * "THIRDPARTY_NATION" choose the bound variants; any other value chooses the plain calls.
     */
    private String thirdPartyType = "THIRDPARTY_DEFAULT";

    private ImageView closeButton;
    private TextView wxInfoLayout;
    private LinearLayout thirdPartyLayout;

    /**
     * True after a voice code request, and false again after an SMS request; onSendSmsSuccess
     * starts the tab countdowns only while it is false.
     */
    private boolean countdownSuspended = false;

    /**
     * Takes the remember-password and other-login flags from theme and feature settings, hides the
     * country code and shows the close button.
     */
    public static LoginFragment newInstance() {
        return newInstance(false, ThemeConfig.ThemeColors.isRememberPassword(), ThirdPartyFeatures.isOtherLoginEnabled());
    }

    public static LoginFragment newInstance(boolean showInterCode,
                                            boolean rememberPassword, boolean showOtherLogin) {
        return newInstance(showInterCode, rememberPassword, showOtherLogin, false);
    }

    /**
     * The flags go into the arguments Bundle, which is kept when the fragment is recreated, rather
     * than into plain fields.
     */
    public static LoginFragment newInstance(boolean showInterCode,
                                            boolean rememberPassword, boolean showOtherLogin,
                                            boolean hideClose) {
        LoginFragment fragment = new LoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARGS_REMEMBER_PW, rememberPassword);
        bundle.putBoolean(ARGS_SHOW_INTERNATION_CODE, showInterCode);
        bundle.putBoolean(ARGS_SHOW_OTHER_LOGIN, showOtherLogin);
        bundle.putBoolean(ARGS_HIDE_CLOSE, hideClose);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            rememberPassword = args.getBoolean(ARGS_REMEMBER_PW);
            showInterCode = args.getBoolean(ARGS_SHOW_INTERNATION_CODE);
            showOtherLogin = args.getBoolean(ARGS_SHOW_OTHER_LOGIN);
            hideClose = args.getBoolean(ARGS_HIDE_CLOSE);
        }

        // The presenter and both helpers take this fragment as their view. onPause pauses the
        // helpers and onDestroy releases all three.
        presenter = new LoginPresenter(this);
        wxLoginHelper = new ThirdPartyLoginPresenterImpl(this, EPassportSdkManager.getThirdBindType(),
                EPassportSdkManager.getScanUri());
        nationLoginHelper = new ThirdPartyLoginPresenterImpl(this, 0, null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.epassport_fragment_login_layout, container,
                false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    protected void initViews(View root) {

        // The adapter builds the tab fragments. Account tabs report through loginWithCode and
        // mobile tabs through the callback below.
        pagerAdapter = new LoginPagerAdapter(getChildFragmentManager(), showInterCode,
                rememberPassword);
        pagerAdapter.setAccountLoginListener(this::loginWithCode);

        pagerAdapter.setMobileLoginCallback(new LoginPagerCallback() {

            @Override
            public void onSendSmsCode(int type, String mobile) {
                // Clearing the flag lets the countdown start once the presenter reports that the
                // code was sent.
                countdownSuspended = false;
                LoginFragment.this.presenter.sendSmsCode(type, mobile);
            }

            @Override
            public void onSendVoiceCode(int type, String mobile) {
                // Setting the flag means a later onSendSmsSuccess still shows its message but
                // starts no countdown.
                countdownSuspended = true;
                LoginFragment.this.presenter.sendVoiceCode(type, mobile);
            }

            @Override
            public void onMobileLogin(int type, String mobile, String smsToken,
                                      String code) {
                LoginFragment.this.loginWithToken(type, mobile, smsToken,
                       code);
            }
        });
        viewPager = (ViewPager) root
                .findViewById(R.id.login_view_pager);
        viewPager.setAdapter(pagerAdapter);

        tabIndicator = (TabIndicator) root
                .findViewById(R.id.title_ti);
        tabIndicator.setViewPager(viewPager);

        closeButton = (ImageView) root
                .findViewById(R.id.close_btn);
        if (hideClose) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }

        // throttleFirst passes the first click in each one-second window and drops the rest, so
        // rapid taps cause one call.
        RxView.clicks(closeButton).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(this::onCloseClicked);

        registerWarningView = (TextView) root
                .findViewById(R.id.register_warning_tv);
        registerWarningView.setOnClickListener(this::onRegisterClicked);
        // The register entry is shown, made clickable and tinted with the theme colour only when
        // the theme enables registration.
        if (ThemeConfig.ThemeColors.isShowRegister()) {
            registerWarningView.setVisibility(View.VISIBLE);
            registerWarningView.setClickable(true);
            RxView.clicks(registerWarningView).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(this::onRegisterWarningTapped);
            registerWarningView.setTextColor(
                    ThemeConfig.ThemeColors.getThemeColor());
        } else {
            registerWarningView.setVisibility(View.GONE);
        }

        thirdPartyLayout = (LinearLayout) root.findViewById(R.id.third_party_layout);
        if (showOtherLogin) {
            thirdPartyLayout.setVisibility(View.VISIBLE);
        } else {
            thirdPartyLayout.setVisibility(View.GONE);
        }

        ConstraintLayout wxContainer = (ConstraintLayout) root
                .findViewById(R.id.wx_login_layout);
        // Each third-party entry has its own feature switch, separate from showOtherLogin, which
        // toggles thirdPartyLayout.
        if (ThirdPartyFeatures.isWxLoginEnabled()) {
            wxContainer.setVisibility(View.VISIBLE);
        } else {
            wxContainer.setVisibility(View.GONE);
        }
        ConstraintLayout nationContainer = (ConstraintLayout) root
                .findViewById(R.id.nation_login_layout);
        if (ThirdPartyFeatures.isNationLoginEnabled()) {
            nationContainer.setVisibility(View.VISIBLE);
        } else {
            nationContainer.setVisibility(View.GONE);
        }
        // Icon clicks are throttled like the close button, and each starts its own helper's
        // third-party flow.
        RxView.clicks(root.findViewById(R.id.wx_login_icon)).
                throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onWxLoginClicked);
        RxView.clicks(root.findViewById(R.id.nation_login_icon)).
                throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onNationLoginClicked);


        wxInfoLayout = (TextView) root.findViewById(R.id.wx_info_layout);
    }

    private void onCloseClicked(Void v) {
        finishActivity();
    }

    private void onRegisterClicked(View v) {
        goToSignUp();
    }

    private void onRegisterWarningTapped(Void v) {
        goToSignUp();
    }
    private void onWxLoginClicked(Void v) {
        wxLoginHelper.startLogin();
    }
    private void onNationLoginClicked(Void v) {
        nationLoginHelper.startLogin();
    }

    @Override
    public void showToast(@StringRes int messageRes) {
        ToastUtils.showToast(getContext(), getString(messageRes));
    }

    /**
     * Host apps can take over sign-up through SdkServices. The SDK's own sign-up screen starts
     * only when the handler returns false, and nothing happens if the activity is invalid.
     */
    private void goToSignUp() {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }

        boolean handled = SdkServices.getInstance().handleSignUpClick(getActivity());
        if (!handled) {
            EPassportSdkManager.startSignUpActivity(getContext());
        }
    }

    /**
     * Picks the presenter call from thirdPartyType and passes IDTYpe through unchanged. For
     * example, "THIRDPARTY_WX" with a non-null wxLoginHelper calls loginWithWeChat with that
     * helper's auth token, while the default "THIRDPARTY_DEFAULT" calls loginWithAccount.
     */
    protected void loginWithCode(String account, String pwd,
                                 boolean rememberPassword, int IDTYpe) {
        if (thirdPartyType.equals("THIRDPARTY_WX") && wxLoginHelper != null) {
            presenter.loginWithWeChat(account, pwd, rememberPassword, IDTYpe,
                    wxLoginHelper.getAuthToken());
        } else if (thirdPartyType.equals("THIRDPARTY_NATION") && nationLoginHelper != null) {
            presenter.loginWithCarrier(account, pwd, rememberPassword, IDTYpe,
                    nationLoginHelper.getAuthToken());

        } else {
            presenter.loginWithAccount(account, pwd, rememberPassword, IDTYpe);
        }
    }

    /**
     * Stores type and account before the call so a later success can pass them to
     * handleMobileLoginSuccess, then branches on thirdPartyType as loginWithCode does.
     */
    protected void loginWithToken(int type, String account, String smsToken,
                                  String code) {
        loginType = type;
        accountToken = account;
        if(thirdPartyType.equals("THIRDPARTY_WX") && wxLoginHelper != null) {
           presenter.loginMobileWeChatCode(type, account, smsToken, code, wxLoginHelper.getAuthToken());
        } else if(thirdPartyType.equals("THIRDPARTY_NATION") && nationLoginHelper != null) {
            presenter.loginMobileCarrier(type, account, smsToken, code, nationLoginHelper.getAuthToken());
        } else {
            presenter.loginWithMobile(type, account, smsToken, code);
        }
    }

    @Override
    public void onSendSmsSuccess() {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        boolean handled = SdkServices.getInstance().handleSmsSent(getActivity());
        if (!handled) {
            showToast(LocalizedStrings.get("ep_sdk_sms_sent",
                    getString(R.string.epassport_login_send_sms_success)));
        }
        if (!countdownSuspended) {
            startCountdowns();
        }
    }

    /**
     * Tells every MobileLoginFragment among the adapter's fragments to start its count and skips
     * other tab types. A null adapter or null list does nothing.
     */
    private void startCountdowns() {
        if (null != pagerAdapter) {
            if (null != pagerAdapter.getFragments()) {
                List<Fragment> list = pagerAdapter.getFragments();
                for (Fragment fragment : list) {
                    if (fragment instanceof MobileLoginFragment) {
                        ((MobileLoginFragment) fragment).startCount();
                    }
                }

            }
        }
    }

    @Override
    public void onLoginFailed(Throwable e) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }

        // Errors that no handler claims are toasted only when they are a ServerException; other
        // throwables show nothing.
        boolean handled = SdkServices.getInstance().handleLoginError(getActivity(), e);
        if (!handled && e instanceof ServerException) {
            showToast(((ServerException) e).getErrorMessage());
        }
    }

    @Override
    public void onLoginSuccess(TokenBaseModel tokenModel) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // The account info page is open; keep the token until it returns
        if (awaitingAccountResult) {
            this.tokenModel = tokenModel;
            awaitingAccountResult = false;
            return;
        }

        String defaultSuccessMsg = getString(R.string.epassport_login_success);
        if (!TextUtils.isEmpty(accountToken)
                && SdkServices.getInstance().handleMobileLoginSuccess(getFragmentActivity(), tokenModel, loginType, accountToken)) {
            return;
        }
        if (SdkServices.getInstance().handleLoginSuccess(getFragmentActivity(), tokenModel)){return;}

        // The toast is skipped when the success string resolves to empty text, but the activity
        // still finishes.
        if (!TextUtils.isEmpty(defaultSuccessMsg)) {
            showToast(defaultSuccessMsg);
        }
        getActivity().finish();
    }

    @Override
    public void onNeedSwitchMobile(MobileInfoNew mobileInfo,
                               MobileSwitchResponse switchResp, String account, String cc) {
        MobileSwitchDialog.show(getChildFragmentManager(), null, mobileInfo,
                switchResp, account, cc,
                new MobileSwitchCallback() {
                    @Override
                    public boolean onSwitchSuccess(TokenBaseModel token) {
                        if (!(getActivity() instanceof FragmentActivity)) {
                            return true;
                        }

                        if (!TextUtils.isEmpty(accountToken)
                                && SdkServices.getInstance().handleMobileLoginSuccess(getFragmentActivity(), token, loginType, accountToken)) {
                            return true;
                        }
                        if (SdkServices.getInstance().handleLoginSuccess(getFragmentActivity(), token)) { return true; }
                        showToast(R.string.epassport_login_success);
                        getActivity().finish();
                        return true;
                    }
                });
    }

    @Override
    public void onNeedBindMobile(AccountInfoNew accountInfo, String tokenExtra) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        // Set before the activity starts, so a success that arrives while it is open is parked
        // instead of finishing the screen.
        awaitingAccountResult = true;
        Intent intent = new Intent(getContext(), BindMobileRouter.getInstance().getBindMobileActivity());
        intent.putExtra("INTENT_KEY_ACCOUNT_INFO", accountInfo);
        intent.putExtra("INTENT_KEY_ACCOUNT_TOKEN", tokenExtra);
        // Started through the host activity with REQUEST_UNIFIED_ACCOUNT. The extras carry the
        // account info and the token string for the bind page.
        getFragmentActivity().startActivityForResult(intent, REQUEST_UNIFIED_ACCOUNT);
    }

    /**
     * Finishes the host only while it is still valid; the close button and the go-to-register
     * action use it.
     */
    private void finishActivity() {
        if (!ActivityUtils.isActivityInvalid(getActivity())) {
            getActivity().finish();
        }
    }

    @Override
    public void onThirdPartyBindError(Throwable e) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }

        boolean handled = SdkServices.getInstance().handleThirdPartyBindError(getActivity(), e);
        if (!handled && e instanceof ServerException) {
            showToast(((ServerException) e).getErrorMessage());
        }
    }

    @Override
    public void onAccountNotFound(String message) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }

        boolean handled = SdkServices.getInstance().handleAccountNotFound(getActivity(), message);
        if (handled) {
            return;
        }

        // Fallback dialog. The negative button opens sign-up and closes login. The positive button
        // has no listener, so it only dismisses and leaves the user on the login screen.
        new AlertDialog.Builder(getContext())
                .setTitle(LocalizedStrings.get("ep_sdk_account_does_not_exist", "帐号不存在"))
                .setMessage(message)
                .setNegativeButton(LocalizedStrings.get("ep_sdk_go_to_register", "去注册"),
                        this::onGoToRegister)
                .setPositiveButton(LocalizedStrings.get("ep_sdk_change_phone_number", "更换手机号"),
                        null)
                .show();
    }

    private void onGoToRegister(DialogInterface dialog, int which) {
        EPassportSdkManager.startSignUpActivity(getContext());
        finishActivity();
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // Returns the attached activity, or null once the fragment is detached. Callers guard
        // against that with instanceof or isActivityInvalid.
        return getActivity();
    }

    @Override
    public void showLoading() {
        // Progress changes are ignored once the activity is invalid, so late presenter callbacks
        // leave the screen alone.
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
            return;
        }
        showProgress(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // start runs on every resume, onHiddenChanged passes the hidden flag to stop, and clear
        // runs in onDestroy.
        presenter.start();
    }

    @Override
    public void onPause() {
        wxLoginHelper.onPause();
        nationLoginHelper.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Releases the presenter and both helpers before the base fragment is destroyed.
        presenter.clear();
        wxLoginHelper.onDestroy();
        nationLoginHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        presenter.stop(hidden);
        wxLoginHelper.onHiddenChanged(hidden);
        nationLoginHelper.onHiddenChanged(hidden);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the bind page clears the flag, even if no success arrived meanwhile, so
        // later successes finish normally.
        if (requestCode == REQUEST_UNIFIED_ACCOUNT) {
            awaitingAccountResult = false;
        }
        // The instanceof test also fails when the fragment is detached. Neither resultCode nor
        // data is read; a parked token alone triggers the chain. For example, a success parked
        // during binding, followed by the page returning with any code, lets the handlers try and
        // otherwise toasts and finishes.
        if (requestCode == REQUEST_UNIFIED_ACCOUNT
                && getFragmentActivity() instanceof FragmentActivity
                && tokenModel != null) {
            if (!TextUtils.isEmpty(accountToken)
                    && SdkServices.getInstance().handleMobileLoginSuccess(getFragmentActivity(), tokenModel, loginType, accountToken)) {
                return;
            }
            if (SdkServices.getInstance().handleLoginSuccess(getFragmentActivity(), tokenModel)){
                return;
            }
            showToast(R.string.epassport_login_success);
            getActivity().finish();
        }
    }

    /**
     * Cancel and error reports from both helpers lead to no UI response here.
     */
    @Override
    public void onWxLoginCancel() {

    }

    @Override
    public void onWxLoginError(Throwable e) {

    }

    @Override
    public void onNationLoginCancel() {

    }

    @Override
    public void onNationLoginError(Throwable e) {

    }

}
