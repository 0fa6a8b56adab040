/*
 * Creates the login pages once, in the constructor, and keeps the fragments and tab titles in two
 * lists that share one index per page. The pages' listeners forward to the fields set by
 * setAccountLoginListener and setMobileLoginCallback. Those fields are read at click time, so they
 * can be set after construction but must be set before any click.
 */
package com.meituan.epassport.base.login;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.meituan.epassport.R;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK login screen's pages, in the order the login type asks for.
 */
class LoginPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private LoginListener accountListener;
    private LoginPagerCallback mobileCallback;

    LoginPagerAdapter(FragmentManager fm, boolean showInterCode, boolean rememberPassword) {
        super(fm);
        ThemeConfig.LoginType type = ThemeConfig.ThemeColors.getLoginType();
        // Page order by login type: MOBILE gives the phone page only, ACCOUNT the password page
        // only, MOBILE_ACCOUNT phone then password, and any other type password then phone.
        if (type != ThemeConfig.LoginType.MOBILE && type != ThemeConfig.LoginType.MOBILE_ACCOUNT) {
            addAccountPage(showInterCode, rememberPassword);
        }
        if (type != ThemeConfig.LoginType.ACCOUNT) {
            MobileLoginFragment mobile = MobileLoginFragment.instance();
            mobile.setLoginListener(new LoginPagerCallback() {
                @Override
                public void onSendSmsCode(int interCode, String phone) {
                    mobileCallback.onSendSmsCode(interCode, phone);
                }

                @Override
                public void onMobileLogin(int interCode, String phone, String smsCode, String verifyType) {
                    mobileCallback.onMobileLogin(interCode, phone, smsCode, verifyType);
                }

                @Override
                public void onSendVoiceCode(int interCode, String phone) {
                    mobileCallback.onSendVoiceCode(interCode, phone);
                }
            });
            fragments.add(mobile);
            titles.add(StringUtils.getStringById(R.string.epassport_login_use_captcha));
        }
        if (type == ThemeConfig.LoginType.MOBILE_ACCOUNT) {
            addAccountPage(showInterCode, rememberPassword);
        }
    }

    private void addAccountPage(boolean showInterCode, boolean rememberPassword) {
        AccountLoginFragment account = AccountLoginFragment.instance(showInterCode, rememberPassword);
        account.setLoginListener((name, password, remember, interCode) ->
                accountListener.onLoginClick(name, password, remember, interCode));
        fragments.add(account);
        titles.add(StringUtils.getStringById(R.string.epassport_login_use_password));
    }

    void setAccountLoginListener(LoginListener listener) {
        accountListener = listener;
    }

    void setMobileLoginCallback(LoginPagerCallback callback) {
        mobileCallback = callback;
    }

    /**
     * This is the live list the pages are kept in, not a copy.
     */
    List<Fragment> getFragments() {
        return fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Uses the same index as getItem, since titles are added alongside their fragments.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
