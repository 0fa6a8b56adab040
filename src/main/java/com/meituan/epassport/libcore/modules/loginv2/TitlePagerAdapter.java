/*
 * Supplies the login pages for a ViewPager. The constructor reads the login type from
 * ThemeManager.config and builds the mobile and/or account fragments, adding a matching tab title
 * alongside each one. Each fragment gets a forwarding listener that reads this adapter's listener
 * fields at call time, so setMobileLoginListener and setAccountLoginListener can be called after
 * construction and still receive events. fragments and titles are appended together only in the
 * constructor, so index i in one matches index i in the other.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.meituan.epassport.R;
import com.meituan.epassport.theme.ThemeManager;
import com.meituan.epassport.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class TitlePagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    private MobileLoginListener mobileLoginListener;
    private AccountLoginListener accountLoginListener;
    /**
     * Both flags are only passed on to EPassportAccountLoginFragmentV2.instance. They are stored
     * before the switch because createAccountFragment reads them.
     */
    private boolean accountFlagOne;
    private boolean accountFlagTwo;

    TitlePagerAdapter(FragmentManager fm, boolean flagOne, boolean flagTwo) {
        super(fm);
        this.accountFlagOne = flagOne;
        this.accountFlagTwo = flagTwo;
        // MOBILE_ACCOUNT puts captcha login first. Any other value outside the three listed cases
        // falls to default, which puts password login first.
        switch (ThemeManager.config.getLoginType()) {
            case MOBILE:
                fragments.add(createMobileFragment());
                titles.add(ResourceUtils.getString(R.string.epassport_login_use_captcha));
                break;
            case ACCOUNT:
                fragments.add(createAccountFragment());
                titles.add(ResourceUtils.getString(R.string.epassport_login_use_password));
                break;
            case MOBILE_ACCOUNT:
                fragments.add(createMobileFragment());
                titles.add(ResourceUtils.getString(R.string.epassport_login_use_captcha));
                fragments.add(createAccountFragment());
                titles.add(ResourceUtils.getString(R.string.epassport_login_use_password));
                break;
            default:
                fragments.add(createAccountFragment());
                titles.add(ResourceUtils.getString(R.string.epassport_login_use_password));
                fragments.add(createMobileFragment());
                titles.add(ResourceUtils.getString(R.string.epassport_login_use_captcha));
                break;
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see and can change the adapter's own
     * pages.
     */
    public List<Fragment> getFragments() {
        return fragments;
    }

    @NonNull
    private EPassportMobileLoginFragmentV2 createMobileFragment() {
        EPassportMobileLoginFragmentV2 mobileFragment = EPassportMobileLoginFragmentV2.instance();
        // Events from the fragment are dropped while mobileLoginListener is null.
        mobileFragment.setLoginListener(new MobileLoginListener() {
            @Override
            public void onSendCode(int interCode, String phone) {
                if (mobileLoginListener != null) {
                    mobileLoginListener.onSendCode(interCode, phone);
                }
            }

            @Override
            public void onLogin(int interCode, String phone, String smsCode, String verifyType) {
                if (mobileLoginListener != null) {
                    mobileLoginListener.onLogin(interCode, phone, smsCode, verifyType);
                }
            }

            @Override
            public void onVoiceCode(int interCode, String phone) {
                if (mobileLoginListener != null) {
                    mobileLoginListener.onVoiceCode(interCode, phone);
                }
            }
        });
        return mobileFragment;
    }

    private EPassportAccountLoginFragmentV2 createAccountFragment() {
        EPassportAccountLoginFragmentV2 accountFragment = EPassportAccountLoginFragmentV2.instance(accountFlagOne, accountFlagTwo);
        // Account logins are forwarded the same way and dropped while accountLoginListener is
        // null.
        accountFragment.setLoginListener(new AccountLoginListener() {
            @Override
            public void onLogin(String key, String pwd, boolean isEmail, int interCode) {
                if(accountLoginListener != null){
                    accountLoginListener.onLogin(key, pwd, isEmail, interCode);
                }
            }
        });
        return accountFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Indexes straight into fragments, so a position at or beyond getCount throws from the
        // list.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void setMobileLoginListener(MobileLoginListener mobileLoginListener) {
        this.mobileLoginListener = mobileLoginListener;
    }
    public void setAccountLoginListener(AccountLoginListener accountLoginListener) {
        this.accountLoginListener = accountLoginListener;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the end gives an empty title instead of throwing, e.g. position 2 with
        // two titles gives "".
        return titles.size() <= position ? "" : titles.get(position);
    }

}
