package com.sankuai.meituan.mtmallbiz.account;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.j;
import android.support.v4.app.m;

import com.meituan.epassport.base.login.h;
import com.meituan.epassport.base.login.i;
import com.meituan.epassport.base.util.u;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.account2.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages and tab titles are fixed at construction and kept at matching indexes in the two lists.
 */
class LoginPagerAdapter extends m {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    private final boolean showLogin;
    private final boolean showSignUp;

    private i listener;
    private h accountListener;

    /**
     * Both flags must be assigned before the switch, because createAccountFragment reads them.
     */
    LoginPagerAdapter(j fm, boolean showLogin, boolean showSignUp) {
        super(fm);
        this.showLogin = showLogin;
        this.showSignUp = showSignUp;

        // The configured login type decides which pages exist and in what order. Any other value
        // falls to default: password page first, then captcha.
        switch (com.meituan.epassport.base.k.a_2.a.i()) {
            case MOBILE:
                fragments.add(createMobileFragment());
                titles.add(u.a(R.string.epassport_login_use_captcha));
                break;
            case MOBILE_ACCOUNT:
                fragments.add(createMobileFragment());
                titles.add(u.a(R.string.epassport_login_use_captcha));

                fragments.add(createAccountFragment());
                // In this case the password title comes from the app's own string resource, not
                // from u.a.
                titles.add(AppContextHolder.getAppContext().getString(R.string.login_use_password));
                break;
            case ACCOUNT:
                fragments.add(createAccountFragment());
                titles.add(u.a(R.string.epassport_login_use_password));
                break;
            default:
                fragments.add(createAccountFragment());
                titles.add(u.a(R.string.epassport_login_use_password));

                fragments.add(createMobileFragment());
                titles.add(u.a(R.string.epassport_login_use_captcha));
                break;
        }
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    @NonNull
    private MobileLoginFragment createMobileFragment() {
        final MobileLoginFragment fragment = MobileLoginFragment.instance();
        // Forwards to the current listener at call time, so setLoginListener may be called after
        // the pages exist. Calls that arrive while it is null are dropped.
        fragment.setLoginListener(new i() {
            @Override
            public void a(int requestCode, String result) {
                if (listener != null) {
                    listener.a(requestCode, result);
                }
            }

            @Override
            public void a(int requestCode, String result, String accountToken, String captcha) {
                if (listener != null) {
                    listener.a(requestCode, result, accountToken, captcha);
                }
            }
            @Override
            public void b(int requestCode, String result) {
                if (listener != null) {
                    listener.b(requestCode, result);
                }
            }
        });
        return fragment;
    }

    private AccountLoginFragment createAccountFragment() {
        AccountLoginFragment accountLoginFragment = AccountLoginFragment.instance(showLogin, showSignUp);
        // Same late binding as above, using accountListener; clicks are dropped while it is null.
        accountLoginFragment.setLoginListener(new h() {
            @Override
            public void onLoginClick(String account, String password, boolean autoLogin, int voiceMessage) {
                if (accountListener != null) {
                    accountListener.onLoginClick(account, password, autoLogin, voiceMessage);
                }
            }
        });
        return accountLoginFragment;
    }

    /**
     * Returns the page at position; position must be below getCount().
     */
    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    public void setLoginListener(i listener) {
        this.listener = listener;
    }

    public void setAccountListener(h accountListener) {
        this.accountListener = accountListener;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions without a title get an empty string instead of throwing.
        if (titles.size() <= position) {
            return "";
        }
        return titles.get(position);
    }
}
