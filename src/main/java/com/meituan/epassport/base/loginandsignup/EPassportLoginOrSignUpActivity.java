package com.meituan.epassport.base.loginandsignup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;

import com.meituan.epassport.base.R;

/**
 * 承载接收短信码登录或注册界面的activity
 */
public class EPassportLoginOrSignUpActivity extends android.support.v7.app.c {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        // Hosts a new LoginOrSignUpFragment in R.id.container, so the common layout must provide a
        // view with that id.
        LoginOrSignUpFragment fragment = LoginOrSignUpFragment.newInstance();
        getSupportFragmentManager().a().b(R.id.container, fragment).f();
    }
}
