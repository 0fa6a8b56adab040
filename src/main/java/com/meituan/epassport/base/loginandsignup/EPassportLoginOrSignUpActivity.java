package com.meituan.epassport.base.loginandsignup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.meituan.epassport.base.R;

/**
 * 承载接收短信码登录或注册界面的activity
 */
public class EPassportLoginOrSignUpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        // On first creation hosts a new LoginOrSignUpFragment in R.id.container, so the common
        // layout must provide a view with that id; a re-created activity keeps the restored one.
        if (savedInstanceState == null) {
            LoginOrSignUpFragment fragment = LoginOrSignUpFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }
}
