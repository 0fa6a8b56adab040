/*
 * Hosts a LoginFragment in a container with no title bar. When the launching Intent has extras, it
 * builds the fragment with the remember-password and third-party-login switches from config.
 * SdkServices gets first say on the back key. The container shifts upward while ActivityHelper
 * reports visibility. Activity results go to an "sso" fragment when one exists and to the login
 * fragment otherwise.
 */
package com.meituan.epassport.base.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.meituan.epassport.R;
import com.meituan.epassport.base.service.SdkServices;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.thirdparty.ThirdPartyFeatures;
import com.meituan.epassport.base.util.ActivityHelper;

public class EPassportLoginActivity extends AppCompatActivity implements ActivityHelper.OnVisibilityChangedListener {

    private View container;

    private int containerTopOffset;
    LoginFragment loginFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to come before setContentView, because Android rejects window feature requests once
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);

        container = findViewById(R.id.container);
        containerTopOffset = getResources().getDimensionPixelSize(R.dimen.dp_70);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // hide_close is false when absent; with no extras at all, the no-arg factory is used
            // instead.
            boolean hideClose = extras.getBoolean("hide_close");
            loginFragment = LoginFragment.newInstance(false,ThemeConfig.ThemeColors.isRememberPassword(), ThirdPartyFeatures.isOtherLoginEnabled(),hideClose);
        } else {
            loginFragment = LoginFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, loginFragment).commit();
        ActivityHelper activityHelper = new ActivityHelper();
        activityHelper.setActivity((Activity) this);
        activityHelper.setVisibilityListener(this);

    }

    @Override
    public void onBackPressed() {
        // A true return from SdkServices consumes the back press; otherwise default back handling
        // runs.
        if(SdkServices.getInstance().onLoginBackPressed((Activity) this)){
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Slides the container up by the 70dp dimension when visible is true and back to 0
        // otherwise, over 100 ms.
        container.animate().translationY(visible ? -containerTopOffset : 0).setDuration(100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A fragment tagged "sso" takes the result in preference to loginFragment, so only one of
        // them ever receives it.
        if (getSupportFragmentManager().findFragmentByTag("sso") != null) {
            getSupportFragmentManager().findFragmentByTag("sso").onActivityResult(requestCode, resultCode, data);
        } else {
            if (loginFragment != null) {
                loginFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
