/*
 * Runs the main login screen: a ViewPager shows a code page, a password page or both, chosen by
 * the configured login type, and one login button submits whichever page is current. Input is
 * validated here, then handed to LoginPresenter, which reports back through the LoginView
 * callbacks such as onSmsSent, onLoginSuccess, onLoginFailed and onNeedBind. onNeedBind switches
 * the fragment into bind mode, after which the same button calls the presenter's bind methods
 * instead of the login ones. Login, bind and send-code results are first offered to the login
 * callback from CallbackManager. Lifecycle events are forwarded to the presenter.
 */
package com.meituan.epassport.libcore.modules.login;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.EpassportException;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.constants.AccountGlobal;
import com.meituan.epassport.core.error.ErrorHandler;
import com.meituan.epassport.core.view.extra.TabIndicator;
import com.meituan.epassport.libcore.wxapi.WXUserInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.plugins.callbacks.CallbackManager;
import com.meituan.epassport.theme.ThemeManager;
import com.meituan.epassport.utils.ActivityUtils;
import com.meituan.epassport.utils.PhoneValidator;
import com.meituan.epassport.utils.ResourceUtils;
import com.meituan.epassport.widgets.BottomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@Deprecated
public class EPassportLoginFragment extends BaseFragment implements LoginView {
    private ViewPager viewPager;
    private LoginPagerAdapter pagerAdapter;
    private LoginPresenter loginPresenter;
    /**
     * Set by onNeedBind and never cleared here; while true, submissions go to bindAccountLogin or
     * bindMobileLogin.
     */
    private boolean bindMode;
    /**
     * Remembers the last requested visibility so onViewCreated can apply it if the request came
     * before the layout existed.
     */
    private boolean thirdPlatformVisible = true;

    private ConstraintLayout thirdPlatformLayout;
    private ConstraintLayout wxInfoLayout;
    private TabIndicator tabIndicator;
    private View forgetTenantView;
    private TextView registerWarningView;
    private TextView wxNameView;
    private Button loginButton;

    public static EPassportLoginFragment newInstance() {
        return new EPassportLoginFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created in onCreate, before any view exists, from the SDK's third bind
        // type and scan URI; the lifecycle overrides below feed it resume, pause, hidden and
        // destroy events.
        loginPresenter = new LoginPresenter(this,
                EPassportSDK.getInstance().getThirdBindType(),
                EPassportSDK.getInstance().getScanUri());
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epassport_fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pagerAdapter = new LoginPagerAdapter(getChildFragmentManager());
        // A send-code request from any code page arrives here through the adapter; the phone is
        // checked locally first, so an empty or malformed number shows a toast and never reaches
        // the presenter.
        pagerAdapter.setLoginListener(((country, phone) -> {
            if (isMobileValid(phone)) {
                loginPresenter.sendSmsCode(country, phone);
            }
        }));

        viewPager = view.findViewById(R.id.login_view_pager);
        viewPager.setAdapter(pagerAdapter);

        tabIndicator = view.findViewById(R.id.title_ti);
        tabIndicator.setViewPager(viewPager);

        loginButton = view.findViewById(R.id.login_btn);
        // Clicks pass through RxView.a(...).b(1, TimeUnit.SECONDS).c(...) before submitLogin runs;
        // the close, forget-tenant, forget-account, register and other-login views below use the
        // same chain.
        RxView.a(loginButton)
                .b(1, TimeUnit.SECONDS)
                .c(aVoid -> {
                    submitLogin();
                });

        RxView.a(view.findViewById(R.id.close_btn))
                .b(1, TimeUnit.SECONDS)
                .c(aVoid -> closeLogin());

        forgetTenantView = view.findViewById(R.id.forget_tenant_tv);
        RxView.a(forgetTenantView)
                .b(1, TimeUnit.SECONDS)
                .c(aVoid -> {
                    // The forget-tenant page opens only when interceptForgetTenant returns false;
                    // a true return leaves the handling to the callback.
                    if (!CallbackManager.getInstance().getLoginCallback().interceptForgetTenant(getActivity())) {
                        forgetTenant();
                    }
                });
        // The forget-tenant link is shown for any tenant type other than 0.
        if (AccountGlobal.INSTANCE.getAccountParams().getTenantType() != 0) {
            forgetTenantView.setVisibility(View.VISIBLE);
        } else {
            forgetTenantView.setVisibility(View.GONE);
        }

        RxView.a(view.findViewById(R.id.forget_account_tv))
                .b(1, TimeUnit.SECONDS)
                .c(aVoid -> showBottomDialog());

        registerWarningView = view.findViewById(R.id.register_warning_tv);
        registerWarningView.setOnClickListener(v -> openRegister());
        if (ThemeManager.ThemeConfig.isRegisterEnabled()) {
            registerWarningView.setVisibility(View.VISIBLE);
            registerWarningView.setClickable(true);
            RxView.a(registerWarningView)
                    .b(1, TimeUnit.SECONDS)
                    .c(aVoid -> {
                        openRegister();
                    });
            // The register text color comes from a color resource id supplied by ThemeManager.
            registerWarningView.setTextColor(ContextCompat.getColor(getContext(),
                    ThemeManager.ThemeConfig.getRegisterTextColor()));
        } else {
            registerWarningView.setVisibility(View.GONE);
        }

        thirdPlatformLayout = view.findViewById(R.id.third_platform_layout);
        if (thirdPlatformVisible) {
            thirdPlatformLayout.setVisibility(View.VISIBLE);
        } else {
            thirdPlatformLayout.setVisibility(View.GONE);
        }

        RxView.a(view.findViewById(R.id.other_login_icon))
                .b(1, TimeUnit.SECONDS)
                .c(aVoid -> loginPresenter.startThirdPartyLogin());
        wxInfoLayout = view.findViewById(R.id.wx_info_layout);
        wxNameView = view.findViewById(R.id.wx_name);
    }

    @Override
    public void onResume() {
        super.onResume();
        loginPresenter.resume();
    }

    /**
     * 检测手机号是否合法
     *
     * @param phone 手机号
     * @return 是否合法
     */
    private boolean isMobileValid(String phone) {
        // An empty number and a number PhoneValidator rejects each get their own toast; only a
        // number passing both checks returns true.
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.epassport_mobile_can_not_be_null);
            return false;
        } else if (!PhoneValidator.isValid(phone)) {
            showToast(R.string.epassport_mobile_illegle);
            return false;
        }
        return true;
    }

    /**
     * 关闭登录页
     */
    private void closeLogin() {
        // This and the other activity actions run only when ActivityUtils.isActivityUnavailable
        // reports the activity as usable.
        if (!ActivityUtils.isActivityUnavailable(getActivity())) {
            getActivity().finish();
        }
    }

    /**
     * 打开注册页
     */
    private void openRegister() {
        if (!ActivityUtils.isActivityUnavailable(getActivity())) {
            EPassportSDK.getInstance().startRegisterActivity(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        loginPresenter.pause();
    }

    @Override
    public void onDestroy() {
        loginPresenter.destroy();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged fires when a transaction hides or shows this fragment rather than on
        // pause, so the presenter gets it separately from pause and resume.
        loginPresenter.setHiddenState(hidden);
    }

    @Override
    public void onDataReset() {

    }

    @Override
    public void onNoticeMessage(String message) {

    }

    @Override
    public void setThirdPlatformVisible(boolean visible) {
        this.thirdPlatformVisible = visible;
        // The layout is null until onViewCreated; then only the field is updated, and
        // onViewCreated applies it later.
        if (thirdPlatformLayout != null) {
            if (visible) {
                thirdPlatformLayout.setVisibility(View.VISIBLE);
            } else {
                thirdPlatformLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNeedBind(Throwable throwable) {
        // After this the button shows the bind text, the wxInfoLayout row is visible and the
        // shared ThemeConfig bind flag is set; the throwable is not used.
        loginButton.setText(getString(R.string.epassport_login_bind_text));
        bindMode = true;
        wxInfoLayout.setVisibility(View.VISIBLE);
        ThemeManager.ThemeConfig.setBindMode(true);
    }

    @Override
    public void onCodeStateChanged() {
    }

    @Override
    public void onWxUserInfo(WXUserInfo userInfo) {
        // A null user info leaves the name view unchanged.
        if (userInfo != null) {
            wxNameView.setText(userInfo.getNickname());
        }
    }

    /**
     * 展示ActionDialog
     */
    private void showBottomDialog() {
        BottomDialog bottomDialog = new BottomDialog(getContext(), R.style.BottomDialogs);
        bottomDialog.setListener(new BottomDialog.BottomDialogListener() {
            @Override
            public boolean onFirstAction() {
                // Each dialog action returns whatever the matching intercept method of the login
                // callback returns.
                return CallbackManager.getInstance()
                        .getLoginCallback()
                        .interceptFirstAction(getActivity());
            }

            @Override
            public boolean onSecondAction() {
                return CallbackManager.getInstance()
                        .getLoginCallback()
                        .interceptSecondAction(getActivity());
            }
        });
        bottomDialog.showDialog();
    }

    private void forgetTenant() {
        if (!ActivityUtils.isActivityUnavailable(getActivity())) {
            EPassportSDK.getInstance().v2ForgetTenant(getActivity());
        }
    }

    @Override
    public void onSmsSent() {
        if (!ActivityUtils.isActivityUnavailable(getActivity())) {
            // Unlike the other results, this success toast appears only when interceptSmsSent
            // returns true; either way every code page then starts its send-code countdown.
            if (CallbackManager.getInstance().getLoginCallback().interceptSmsSent(getActivity())) {
                showToast(ResourceUtils.getString(R.string.epassport_login_send_sms_success));
            }
            resetMobileCountdowns();
        }
    }

    @Override
    public void onLoginFailed(Throwable throwable) {
        if (!ActivityUtils.isActivityUnavailable(getActivity())) {
            // ErrorHandler turns the throwable into an EpassportException; if the callback does
            // not intercept, a toast appears only for a non-null exception whose isShow is true.
            EpassportException exception = ErrorHandler.getInstance().handle(throwable);
            if (!CallbackManager.getInstance()
                    .getLoginCallback()
                    .interceptLoginFailed(getActivity(), exception)) {
                if (exception != null && exception.isShow()) {
                    showToast(exception.getShowMessage());
                }
            }
        }
    }

    @Override
    public void onLoginSuccess(User user) {
        if (!ActivityUtils.isActivityUnavailable(getActivity())) {
            // Without interception a success toast is shown and the activity finishes; with
            // interception the screen stays and the callback owns what follows.
            if (!CallbackManager.getInstance()
                    .getLoginCallback()
                    .interceptLoginSuccess(getActivity(), user)) {
                showToast(ResourceUtils.getString(R.string.epassport_login_success));
                getActivity().finish();
            }
        }
    }

    @Override
    public void onBindFailed(Throwable throwable) {
        if (!ActivityUtils.isActivityUnavailable(getActivity())) {
            // Same handling as onLoginFailed, but through interceptBindFailed.
            EpassportException exception = ErrorHandler.getInstance().handle(throwable);
            if (!CallbackManager.getInstance()
                    .getLoginCallback()
                    .interceptBindFailed(getActivity(), exception)) {
                if (exception != null && exception.isShow()) {
                    showToast(exception.getShowMessage());
                }
            }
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

    /**
     * 提交
     */
    private void submitLogin() {
        // getItem returns the page held in the adapter's list at the current index; in
        // MOBILE_ACCOUNT order, for example, position 1 is the password page and goes to
        // submitAccountLogin.
        int position = viewPager.getCurrentItem();
        Fragment fragment = pagerAdapter.getItem(position);
        if (fragment instanceof EPassportAccountLoginFragment) {
            submitAccountLogin((EPassportAccountLoginFragment) fragment);
        } else if (fragment instanceof EPassportMobileLoginFragment) {
            submitMobileLogin((EPassportMobileLoginFragment) fragment);
        }
    }

    /**
     * 账号登录
     */
    private void submitAccountLogin(@NonNull EPassportAccountLoginFragment fragment) {
        String tenant = fragment.getTenant();
        String username = fragment.getUsername();
        String password = fragment.getPassword();
        // A failed check has already shown its toast, so the method just stops.
        if (!validateAccountInput(tenant, username, password)) {
            return;
        }
        if (bindMode) {
            // In bind mode the tenant is read and validated but not passed on.
            loginPresenter.bindAccountLogin(1, username, password);
        } else {
            loginPresenter.loginAccount(tenant, username, password, 0);
        }
    }

    /**
     * 校验用户输入合法性
     *
     * @param tenant   商户号
     * @param username 用户名
     * @param password 密码
     * @return 是否校验通过
     */
    private boolean validateAccountInput(String tenant, String username, String password) {
        // Checks run in order and stop at the first empty field, so one toast shows: with tenant
        // entry enabled and all three fields empty, only the tenant hint appears.
        if (ThemeManager.ThemeConfig.isTenantEnabled() && TextUtils.isEmpty(tenant)) {
            showToast(ResourceUtils.getString(R.string.epassport_login_businessid_hint));
        } else if (TextUtils.isEmpty(username)) {
            showToast(ResourceUtils.getString(R.string.epassport_login_username_hint));
        } else if (TextUtils.isEmpty(password)) {
            showToast(ResourceUtils.getString(R.string.epassport_login_password_hint));
        } else {
            return true;
        }
        return false;
    }

    /**
     * 验证码登录
     */
    private void submitMobileLogin(@NonNull EPassportMobileLoginFragment fragment) {
        String phone = fragment.getPhone();
        String code = fragment.getSmsCode();
        if (!validateMobileInput(phone, code)) {
            return;
        }
        if (bindMode) {
            // The country code comes from the page's popup selection, not from typed text.
            loginPresenter.bindMobileLogin(1, fragment.getCountryCode(), phone, code);
        } else {
            loginPresenter.loginMobile(fragment.getCountryCode(), phone, code);
        }
    }

    /**
     * 校验手机登录用户输入合法性
     *
     * @param phone 手机号
     * @param code  校验码
     * @return 是否校验通过
     */
    private boolean validateMobileInput(String phone, String code) {
        // Only emptiness is checked here; phone format is checked only when requesting a code, in
        // isMobileValid.
        if (TextUtils.isEmpty(phone)) {
            showToast(ResourceUtils.getString(R.string.epassport_login_phone_number_hint));
        } else if (TextUtils.isEmpty(code)) {
            showToast(ResourceUtils.getString(R.string.epassport_retrieve_code_hint));
        } else {
            return true;
        }
        return false;
    }

    private void resetMobileCountdowns() {
        // Walks the adapter's own page list, so in MOBILE_ACCOUNT mode only the one code page is
        // started; resetCountdown skips pages whose button is still null.
        if (pagerAdapter != null && pagerAdapter.fragments != null) {
            for (Fragment fragment : pagerAdapter.fragments) {
                if (fragment instanceof EPassportMobileLoginFragment) {
                    ((EPassportMobileLoginFragment) fragment).resetCountdown();
                }
            }
        }
    }

    /**
     * Holds the login pages and their titles in two parallel lists filled once in the constructor;
     * list order is the tab order.
     */
    private static class LoginPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private List<String> pageTitles = new ArrayList<>();
        /**
         * Set by the outer fragment after construction; code pages read it only at click time, so
         * setting it after construction still takes effect.
         */
        private LoginRequestListener loginListener;

        /**
         * 实例化登录页
         */
        LoginPagerAdapter(FragmentManager fm) {
            super(fm);
            // MOBILE and ACCOUNT each give one page, MOBILE_ACCOUNT puts the code page first, and
            // any other type falls to default, which puts the password page first and the code
            // page second.
            switch (ThemeManager.ThemeConfig.getLoginType()) {
                case MOBILE:
                    fragments.add(createMobileFragment());
                    pageTitles.add(ResourceUtils.getString(R.string.epassport_login_use_captcha));
                    break;
                case ACCOUNT:
                    fragments.add(EPassportAccountLoginFragment.newInstance());
                    pageTitles.add(ResourceUtils.getString(R.string.epassport_login_use_password));
                    break;
                case MOBILE_ACCOUNT:
                    fragments.add(createMobileFragment());
                    pageTitles.add(ResourceUtils.getString(R.string.epassport_login_use_captcha));
                    fragments.add(EPassportAccountLoginFragment.newInstance());
                    pageTitles.add(ResourceUtils.getString(R.string.epassport_login_use_password));
                    break;
                default:
                    fragments.add(EPassportAccountLoginFragment.newInstance());
                    pageTitles.add(ResourceUtils.getString(R.string.epassport_login_use_password));
                    fragments.add(createMobileFragment());
                    pageTitles.add(ResourceUtils.getString(R.string.epassport_login_use_captcha));
                    break;
            }
        }

        @NonNull
        private EPassportMobileLoginFragment createMobileFragment() {
            EPassportMobileLoginFragment fragment = EPassportMobileLoginFragment.newInstance();
            // The page's click forwards to the adapter's listener field, and the request is
            // dropped if none is set.
            fragment.setLoginListener((country, phone) -> {
                if (loginListener != null) {
                    loginListener.onSendSmsRequest(country, phone);
                }
            });
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void setLoginListener(LoginRequestListener loginListener) {
            this.loginListener = loginListener;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position past the titles gives an empty title instead of an
            // IndexOutOfBoundsException; both lists grow together, so this only matters for
            // out-of-range positions.
            return pageTitles.size() <= position ? "" : pageTitles.get(position);
        }
    }

}
