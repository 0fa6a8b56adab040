/*
 * Builds the login pager's pages from the theme's login type. Each page is a mobile (captcha) or
 * account (password) login fragment, with its title kept at the same index. The fragments'
 * callbacks forward to whichever LoginPagerCallback or LoginListener was last set on the adapter,
 * so listeners can be set after construction. getItem, getCount and getPageTitle read the two
 * lists that the constructor fills.
 */
package com.sankuai.meituan.mtmallbiz.account;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.meituan.epassport.base.login.LoginListener;
import com.meituan.epassport.base.login.LoginPagerCallback;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.util.StringUtils;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.account2.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

class LoginPagerAdapter extends FragmentPagerAdapter {

    /**
     * fragments and titles are filled in pairs, so index i of one always matches index i of the
     * other.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    /**
     * Passed only to the account fragment's factory.
     */
    private final boolean showLogin;
    private final boolean showSignUp;

    private LoginPagerCallback listener;
    private LoginListener accountListener;

    LoginPagerAdapter(FragmentManager fm, boolean showLogin, boolean showSignUp) {
        super(fm);
        this.showLogin = showLogin;
        this.showSignUp = showSignUp;

        // MOBILE gives one captcha page and ACCOUNT one password page. MOBILE_ACCOUNT gives
        // captcha then password, and any other type gives password then captcha; the order here is
        // the tab order.
        switch (ThemeConfig.ThemeColors.getLoginType()) {
            case MOBILE:
                fragments.add(createMobileFragment());
                titles.add(StringUtils.getStringById(R.string.epassport_login_use_captcha));
                break;
            case MOBILE_ACCOUNT:
                fragments.add(createMobileFragment());
                titles.add(StringUtils.getStringById(R.string.epassport_login_use_captcha));

                fragments.add(createAccountFragment());
                // Only this password title comes from the app's own string resource, read through
                // AppContextHolder, instead of the EPassport one.
                titles.add(AppContextHolder.getAppContext().getString(R.string.login_use_password));
                break;
            case ACCOUNT:
                fragments.add(createAccountFragment());
                titles.add(StringUtils.getStringById(R.string.epassport_login_use_password));
                break;
            default:
                fragments.add(createAccountFragment());
                titles.add(StringUtils.getStringById(R.string.epassport_login_use_password));

                fragments.add(createMobileFragment());
                titles.add(StringUtils.getStringById(R.string.epassport_login_use_captcha));
                break;
        }
    }

    /**
     * Returns the adapter's own list, so edits to it change what getItem and getCount report.
     */
    public List<Fragment> getFragments() {
        return fragments;
    }

    @NonNull
    private MobileLoginFragment createMobileFragment() {
        final MobileLoginFragment fragment = MobileLoginFragment.instance();
        // The callback reads the listener field at call time, so a listener set later still
        // receives events, and events that arrive while it is null are dropped.
        fragment.setLoginListener(new LoginPagerCallback() {
            @Override
            public void onSendSmsCode(int requestCode, String result) {
                if (listener != null) {
                    listener.onSendSmsCode(requestCode, result);
                }
            }

            @Override
            public void onMobileLogin(int requestCode, String result, String accountToken, String captcha) {
                if (listener != null) {
                    listener.onMobileLogin(requestCode, result, accountToken, captcha);
                }
            }
            @Override
            public void onSendVoiceCode(int requestCode, String result) {
                if (listener != null) {
                    listener.onSendVoiceCode(requestCode, result);
                }
            }
        });
        return fragment;
    }

    private AccountLoginFragment createAccountFragment() {
        AccountLoginFragment accountLoginFragment = AccountLoginFragment.instance(showLogin, showSignUp);
        accountLoginFragment.setLoginListener(new LoginListener() {
            @Override
            public void onLoginClick(String account, String password, boolean autoLogin, int voiceMessage) {
                if (accountListener != null) {
                    accountListener.onLoginClick(account, password, autoLogin, voiceMessage);
                }
            }
        });
        return accountLoginFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    public void setLoginListener(LoginPagerCallback listener) {
        this.listener = listener;
    }

    public void setAccountListener(LoginListener accountListener) {
        this.accountListener = accountListener;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the title list get an empty title instead of an exception.
        if (titles.size() <= position) {
            return "";
        }
        return titles.get(position);
    }
}
