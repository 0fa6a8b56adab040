/*
 * Top-level login screen that pages between login forms, sends their actions to a LoginPresenter
 * and reacts to its results. initViews connects the pager adapter's account and mobile listeners
 * to presenter calls. The presenter answers through callbacks such as onLoginSuccess,
 * onLoginFailed, onNeedChooseAccount and onNeedBindPhone. Most results are first offered to the
 * account callback from CallbackManager, falling back to a toast or finishing the activity when it
 * returns false. A WeChat need-bind result switches on bind mode, which adds the helper's bind
 * type and scan URI to later login requests.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.b;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.core.error.ErrorHandler;
import com.meituan.epassport.core.view.extra.TabIndicator;
import com.meituan.epassport.libcore.modules.bindphonev2.EPassportBindPhoneActivityV2;
import com.meituan.epassport.libcore.modules.chooseaccount.AccountChooseCallback;
import com.meituan.epassport.libcore.modules.chooseaccount.EPassportChoseAccountFragment;
import com.meituan.epassport.libcore.modules.loginbywx.ThirdLoginHelper;
import com.meituan.epassport.libcore.modules.loginbywx.WxLoginCallback;
import com.meituan.epassport.libcore.modules.loginv2.model.AccountInfoNew;
import com.meituan.epassport.libcore.modules.loginv2.model.MobileInfoNew;
import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.libcore.wxapi.WXUserInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.plugins.callbacks.CallbackManager;
import com.meituan.epassport.theme.ThemeManager;
import com.meituan.epassport.utils.ActivityUtils;
import com.meituan.epassport.utils.ToastUtils;

import java.util.concurrent.TimeUnit;

public class EPassportLoginFragmentV2 extends BaseFragment implements WxLoginCallback, LoginFragmentCallback {
    private TabIndicator tabIndicator;
    private ViewPager viewPager;

    private TitlePagerAdapter pagerAdapter;
    private ImageView closeButton;


    private boolean rememberPw;
    private boolean showInterCode;
    private boolean hideClose;

    private LoginPresenter presenter;
    /**
     * Set by the mobile listener before each presenter call and read in onSendSmsSuccess, where a
     * countdown starts only while it is false.
     */
    private boolean accountLoginMode = false;

    private LinearLayout thirdPlatformLayout;
    /**
     * Starts true, but is replaced by the argument in onCreate and later by onWXLoginNeedBind.
     */
    private boolean showOtherLogin = true;

    /**
     * 注册提醒
     */
    private TextView registerWarningText;

    private ConstraintLayout wxInfoLayout;
    private TextView wxNameText;


    /**
     * Recorded by loginWithThirdParty; a non-empty source makes the success paths try
     * handleLoginSuccessWithSource before handleLoginSuccess.
     */
    private String thirdBindSource;
    private int thirdBindType;


    private ThirdLoginHelper thirdLoginHelper;

    /**
     * 绑定手机号成功后，需要在 OnActivityResult 方法处理后续逻辑
     */
    private boolean awaitingBindResult;
    /**
     * Token held back by onLoginSuccess while the bind-phone activity runs, then consumed in
     * onActivityResult.
     */
    private TokenBaseModel bindToken;


    /**
     * 微信登录需要绑定账号时为 true，登录请求会带上第三方绑定信息
     */
    private boolean wxBindMode;

    /**
     * Shortest factory: no country-code picker, no remember-password row, other logins shown, and,
     * through the overload chain, the close button visible.
     */
    public static EPassportLoginFragmentV2 newInstance() {
        return newInstance(false, false, true);
    }

    public static EPassportLoginFragmentV2 newInstance(boolean showInterCode, boolean rememberPw, boolean showOtherLogin) {
        return newInstance(showInterCode, rememberPw, showOtherLogin, false);
    }

    public static EPassportLoginFragmentV2 newInstance(boolean showInterCode, boolean rememberPw, boolean showOtherLogin, boolean hideClose) {
        EPassportLoginFragmentV2 fragment = new EPassportLoginFragmentV2();
        Bundle bundle = new Bundle();
        // Keys must match the strings read back in onCreate.
        bundle.putBoolean("remember_pw", rememberPw);
        bundle.putBoolean("show_intercode", showInterCode);
        bundle.putBoolean("show_other_login", showOtherLogin);
        bundle.putBoolean("hide_close", hideClose);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            rememberPw = arguments.getBoolean("remember_pw");
            showInterCode = arguments.getBoolean("show_intercode");
            showOtherLogin = arguments.getBoolean("show_other_login");
            hideClose = arguments.getBoolean("hide_close");
        }
        // Presenter and helper are created here, before the views exist, because onResume,
        // onPause, onDestroy and onHiddenChanged call them directly.
        presenter = new LoginPresenter(this);
        thirdLoginHelper = new ThirdLoginHelper(this, EPassportSDK.getInstance().getThirdBindType(), EPassportSDK.getInstance().getScanUri());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_login_layout_v2,
                container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        thirdLoginHelper.resume();
    }

    private void initViews(View view) {
        // The adapter gets the country-code and remember-password flags; its listeners route form
        // actions back into this fragment.
        pagerAdapter = new TitlePagerAdapter(getChildFragmentManager(), showInterCode, rememberPw);
        pagerAdapter.setAccountLoginListener(new AccountLoginListener() {
            @Override
            public void loginWithAccount(String accountName, String password, boolean rememberMe, int interCode) {
                EPassportLoginFragmentV2.this.loginWithAccount(accountName, password, rememberMe, interCode);
            }
        });
        pagerAdapter.setMobileLoginListener(new MobileLoginListener() {
            @Override
            public void onMobileLogin(int interCode, String mobile) {
                // onMobileLogin clears accountLoginMode and onMobileCodeRequest sets it; the value
                // seen by onSendSmsSuccess is whichever ran last.
                accountLoginMode = false;
                presenter.loginWithMobile(interCode, mobile);
            }


            @Override
            public void loginWithThirdParty(int type, String source, String mobile, String captcha) {
                EPassportLoginFragmentV2.this.loginWithThirdParty(type, source, mobile, captcha);
            }

            @Override
            public void onMobileCodeRequest(int interCode, String mobile) {
                accountLoginMode = true;
                presenter.requestMobileCode(interCode, mobile);
            }
        });
        viewPager = view.findViewById(R.id.login_view_pager);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator = view.findViewById(R.id.title_ti);
        tabIndicator.setViewPager(viewPager);

        closeButton = view.findViewById(R.id.close_btn);
        if (hideClose) closeButton.setVisibility(View.GONE);
        else closeButton.setVisibility(View.VISIBLE);

        b.a(closeButton)
                .b(1, TimeUnit.SECONDS)
                .c(o -> closePage());

        registerWarningText = view.findViewById(R.id.register_warning_tv);
        registerWarningText.setOnClickListener(v -> openSignUp());

        // The register hint's visibility, clickability and text color come from the theme config.
        if (ThemeManager.ThemeConfig.isRegisterWarningVisible()) {
            registerWarningText.setVisibility(View.VISIBLE);
            registerWarningText.setClickable(true);
            b.a(registerWarningText)
                    .b(1, TimeUnit.SECONDS)
                    .c(o -> openSignUp());
            registerWarningText.setTextColor(ContextCompat.getColor(getContext(), ThemeManager.ThemeConfig.getRegisterWarningColor()));
        } else {
            registerWarningText.setVisibility(View.GONE);
        }

        thirdPlatformLayout = view.findViewById(R.id.third_platform_layout);
        if (showOtherLogin) {
            thirdPlatformLayout.setVisibility(View.VISIBLE);
        } else {
            thirdPlatformLayout.setVisibility(View.GONE);
        }
        b.a(view.findViewById(R.id.other_login_icon))
                .b(1, TimeUnit.SECONDS)
                .c(o -> thirdLoginHelper.toggleThirdLogin());

        // Kept as fields because onWXLoginNeedBind and onWXUserInfoSuccess update them after the
        // WeChat flow reports back.
        wxInfoLayout = view.findViewById(R.id.wx_info_layout);
        wxNameText = view.findViewById(R.id.wx_name);
    }

    @Override
    public void showToast(@StringRes int resId) {
        ToastUtils.show(getContext(), getString(resId));
    }

    /**
     * Stops if the activity is no longer usable. The account callback can take over sign-up;
     * otherwise the SDK's new sign-up activity opens.
     */
    private void openSignUp() {
        if (ActivityUtils.isInvalid(getActivity())) {
            return;
        }
        if (CallbackManager.getInstance().getAccountCallback().handleSignUp(getActivity())) return;
        EPassportSDK.getInstance().startNewSignUpActivity(getContext());
    }

    /**
     * In WeChat bind mode, the helper's bind type and scan URI are added so the request carries
     * the third-party bind data. The helper null check leaves the plain request as the fallback.
     */
    private void loginWithAccount(String username, String password, boolean rememberMe, int interCode) {
        if (wxBindMode && thirdLoginHelper != null) {
            presenter.loginWithAccount(username, password, rememberMe, interCode, thirdLoginHelper.getBindType(), thirdLoginHelper.getScanUri());
        } else {
            presenter.loginWithAccount(username, password, rememberMe, interCode);
        }
    }

    /**
     * Stores type and source before the request so the success handlers can pass them on, then
     * chooses the bind or plain request the same way as loginWithAccount.
     */
    private void loginWithThirdParty(int type, String source, String mobile, String captcha) {
        thirdBindType = type;
        thirdBindSource = source;
        if (wxBindMode && thirdLoginHelper != null) {
            presenter.loginWithThirdParty(type, source, mobile, captcha, thirdLoginHelper.getBindType(), thirdLoginHelper.getScanUri());
        } else {
            presenter.loginWithThirdParty(type, source, mobile, captcha);
        }

    }

    /**
     * A handled SMS success suppresses only the toast; the countdown decision still runs.
     */
    @Override
    public void onSendSmsSuccess() {
        if (ActivityUtils.isInvalid(getActivity())) {
            return;
        }
        if (!CallbackManager.getInstance().getAccountCallback().handleSmsSuccess(getActivity())) {
            showToast(R.string.epassport_login_send_sms_success);
        }
        if (!accountLoginMode) startSmsCountdown();
    }

    /**
     * Starts the countdown on every mobile login page the adapter currently holds; nothing happens
     * when no such page exists.
     */
    private void startSmsCountdown() {
        if (pagerAdapter != null && pagerAdapter.getFragments() != null) {
            for (Fragment fragment : pagerAdapter.getFragments()) {
                if (fragment instanceof EPassportMobileLoginFragmentV2) {
                    ((EPassportMobileLoginFragmentV2) fragment).startCount();
                }
            }
        }
    }

    @Override
    public void onSendSmsFailed(Throwable throwable) {
        if (ActivityUtils.isInvalid(getActivity())) {
            return;
        }
        // The error is converted once and offered to the callback. It is shown only when the
        // converted exception exists and asks to be shown.
        EpassportException e = ErrorHandler.getInstance().convert(throwable);
        if (CallbackManager.getInstance().getAccountCallback().handleSmsError(getActivity(), e)) {
            return;
        }
        if (e != null && e.isShow()) {
            showToast(e.getShowMessage());
        }
    }

    @Override
    public void onLoginSuccess(TokenBaseModel tokenBaseModel) {
        if (ActivityUtils.isInvalid(getActivity())) {
            return;
        }

        // During phone binding, the token is kept in bindToken and the flag cleared, so success
        // handling happens once in onActivityResult rather than here.
        if (awaitingBindResult) {
            bindToken = tokenBaseModel;
            awaitingBindResult = false;
            return;
        }

        String msg = getString(R.string.epassport_login_success);
        // Handling order: the source-aware callback when a third-party source was recorded, then
        // the plain callback, then a toast and finishing the activity. Any callback returning true
        // ends the flow.
        if (!TextUtils.isEmpty(thirdBindSource)) {
            if (CallbackManager.getInstance().getAccountCallback().handleLoginSuccessWithSource(getFragmentActivity(),
                    tokenBaseModel, thirdBindType,
                    thirdBindSource)) {
                return;
            }
        }
        if (CallbackManager.getInstance().getAccountCallback().handleLoginSuccess(getFragmentActivity(), tokenBaseModel)) {
            return;
        }
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
        getActivity().finish();
    }

    @Override
    public void onNeedChooseAccount(MobileInfoNew mobileInfo, MobileSwitchResponse fromUser,
                                    boolean isSmsVerify, String userGuideForm, String protocolUrl) {
        // The chosen account goes through the same success order as onLoginSuccess, guarded by a
        // FragmentActivity check, and the chooser callback returns true in every case.
        EPassportChoseAccountFragment.show(getChildFragmentManager(), null, mobileInfo, fromUser,
                isSmsVerify, userGuideForm, protocolUrl, new AccountChooseCallback() {
                    @Override
                    public boolean onAccountChosen(MobileSwitchResponse model) {
                        if (getActivity() instanceof FragmentActivity) {
                            // The source-aware callback is skipped when no source is recorded;
                            // otherwise a false result falls through to the plain callback.
                            if (TextUtils.isEmpty(thirdBindSource) || !CallbackManager.getInstance().getAccountCallback().handleLoginSuccessWithSource((getFragmentActivity()),
                                    model, thirdBindType,
                                    thirdBindSource))
                                if (!CallbackManager.getInstance().getAccountCallback().handleLoginSuccess((getFragmentActivity()), model)) {
                                    showToast(R.string.epassport_login_success);
                                    getActivity().finish();
                                }
                        }
                        return true;
                    }

                });
    }

    @Override
    public void onNeedBindPhone(AccountInfoNew accountInfo, String accountToken) {
        if (ActivityUtils.isInvalid(getActivity())) {
            return;
        }
        // Set before the activity starts, so that the token from a later onLoginSuccess is kept
        // instead of finishing the screen.
        awaitingBindResult = true;
        Intent intent = new Intent(getContext(), EPassportBindPhoneActivityV2.class);
        intent.putExtra("INTENT_KEY_ACCOUNT_INFO", accountInfo);
        intent.putExtra("INTENT_KEY_ACCOUNT_TOKEN", accountToken);
        // Started on the activity, so when the host is EPassportLoginActivityV2 the result arrives
        // there and is forwarded here. Request code 100 must match the check in onActivityResult.
        getFragmentActivity().startActivityForResult(intent, 100);
    }

    private void closePage() {
        if (ActivityUtils.isInvalid(getActivity())) {
            return;
        }
        getActivity().finish();
    }

    @Override
    public void onLoginFailed(Throwable throwable) {
        if (ActivityUtils.isInvalid(getActivity())) {
            return;
        }
        // Same flow as onSendSmsFailed, using the login error callback.
        EpassportException e = ErrorHandler.getInstance().convert(throwable);
        if (CallbackManager.getInstance().getAccountCallback().handleLoginError(getActivity(), e)) {
            return;
        }
        if (e != null && e.isShow()) {
            showToast(e.getShowMessage());
        }
    }

    @Override
    public void accountNotExisted(String accountName) {
        if (ActivityUtils.isInvalid(getActivity())) {
            return;
        }
        if (CallbackManager.getInstance().getAccountCallback().handleAccountNotExisted(getActivity(), accountName))
            return;
        // Fallback dialog: the negative button opens registration and closes this page; the
        // positive button only dismisses.
        new AlertDialog.Builder(getContext())
                .setTitle("帐号不存在")
                .setMessage(accountName)
                .setNegativeButton("去注册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EPassportSDK.getInstance().startRegisterActivity(getContext());
                        closePage();
                    }
                })
                .setPositiveButton("更换手机号", null)
                .show();
    }

    @Override
    public void onWxBindSuccess() {
    }

    @Override
    public void onWxBindFail(Throwable throwable) {
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        if (ActivityUtils.isInvalid(getActivity())) {
            return;
        }
        showProgress(true);
    }

    @Override
    public void hideLoading() {
        if (ActivityUtils.isInvalid(getActivity())) {
            return;
        }
        showProgress(false);
    }

    @Override
    public void onPause() {
        presenter.pause();
        thirdLoginHelper.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        presenter.destroy();
        thirdLoginHelper.destroy();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Both presenter and helper get the same hidden flag as this fragment.
        presenter.setHidden(hidden);
        thirdLoginHelper.setHidden(hidden);
    }


    @Override
    public void onWXGetTokenFailed() {

    }

    @Override
    public void onWXLoginFail(Throwable e) {
        // Only a ServerException produces a message: its own error text, or a fixed fallback when
        // that text is empty. Other throwables show nothing.
        if (e instanceof ServerException) {
            ServerException exception = (ServerException) e;
            if (TextUtils.isEmpty(((ServerException) e).getErrorMsg())) {
                ToastUtils.showError(getFragmentActivity(), "微信登录失败");
            } else {
                ToastUtils.showError(getFragmentActivity(), exception.getErrorMsg());
            }
        }
    }

    @Override
    public void onWXUserInfoFail() {
    }

    @Override
    public void onWXUserInfoSuccess(WXUserInfo response) {
        // A null response leaves the shown name unchanged.
        if (response == null) return;
        wxNameText.setText(response.getNickname());
    }

    @Override
    public void onWXLoginSuccess(TokenBaseModel tokenBaseModel) {

    }

    @Override
    public void onWXLoginSuccess(User user) {
        if (ActivityUtils.isInvalid(getActivity())) return;
        // The account callback can take over; otherwise a success toast shows and the activity
        // finishes.
        if (CallbackManager.getInstance().getAccountCallback().handleWxLoginSuccess(getActivity(), user)) {
            return;
        }
        showToast(R.string.epassport_login_success);
        getActivity().finish();
    }

    @Override
    public void onWXLoginNeedBind(String openId, String unionId, boolean hideOtherLogin) {
        // Records the new visibility first. When thirdPlatformLayout is null the method returns
        // before wxBindMode is set. Otherwise it shows or hides other logins, relabels the login
        // buttons, turns on wxBindMode and reveals the WeChat info row. wxBindMode makes later
        // account and third-party logins carry bind data.
        showOtherLogin = !hideOtherLogin;
        if (thirdPlatformLayout == null) return;
        if (hideOtherLogin) {
            thirdPlatformLayout.setVisibility(View.GONE);
        } else {
            thirdPlatformLayout.setVisibility(View.VISIBLE);
        }
        updateLoginButtonText(getString(R.string.epassport_login_bind_text));
        wxBindMode = true;
        wxInfoLayout.setVisibility(View.VISIBLE);
        ThemeManager.ThemeConfig.setBindingMode(false);
    }

    /**
     * Relabels both form types the adapter currently holds; nothing changes when it holds none.
     */
    private void updateLoginButtonText(String txt) {
        if (pagerAdapter == null || pagerAdapter.getFragments() == null) return;
        for (Fragment fragment : pagerAdapter.getFragments()) {
            if (fragment instanceof EPassportMobileLoginFragmentV2) {
                ((EPassportMobileLoginFragmentV2) fragment).setLoginBtnText(txt);
            } else if (fragment instanceof EPassportAccountLoginFragmentV2) {
                ((EPassportAccountLoginFragmentV2) fragment).setLoginBtnText(txt);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request 100 clears the waiting flag first, even if no token arrived, so
        // later logins take the normal path.
        if (requestCode == 100) {
            awaitingBindResult = false;
        }
        if (requestCode == 100 && getFragmentActivity() instanceof FragmentActivity) {
            // Without a stored token, for example when binding ended before onLoginSuccess ran,
            // nothing more happens.
            if (bindToken == null) return;
            // Same handling order as onLoginSuccess, applied to the stored token.
            if (!TextUtils.isEmpty(thirdBindSource)) {
                if (CallbackManager.getInstance().getAccountCallback().handleLoginSuccessWithSource(getFragmentActivity(),
                        bindToken, thirdBindType,
                        thirdBindSource)) {
                    return;
                }
            }
            if (!CallbackManager.getInstance().getAccountCallback().handleLoginSuccess(getFragmentActivity(), bindToken)) {
                showToast(R.string.epassport_login_success);
                getActivity().finish();
            }
        }
    }

}
