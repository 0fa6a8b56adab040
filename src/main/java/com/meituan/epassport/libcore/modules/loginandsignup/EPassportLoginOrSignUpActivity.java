/*
 * Hosts the login-or-sign-up screen: a title-less activity that inflates a container layout and,
 * on a fresh start only, places a new EPassportLoginOrSignUpFragment in it.
 */
package com.meituan.epassport.libcore.modules.loginandsignup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.meituan.epassport.R;

public class EPassportLoginOrSignUpActivity extends AppCompatActivity {

    @Nullable
    private View mRootView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_register);
        // After recreation the fragment manager restores the earlier fragment, so adding one here
        // again would put a second copy in the container.
        if (savedInstanceState == null) {
            EPassportLoginOrSignUpFragment fragment = EPassportLoginOrSignUpFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment).commitNowAllowingStateLoss();
        }
        mRootView = findViewById(R.id.container);
    }
}
