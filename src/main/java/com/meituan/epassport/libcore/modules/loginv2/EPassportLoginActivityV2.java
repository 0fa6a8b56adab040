/*
 * Hosts the V2 login fragment in a title-less activity and lifts the content up while the soft
 * keyboard is visible. onCreate commits the fragment at once and binds a keyboard visibility
 * helper to this activity. onActivityResult forwards every result to the fragment, which is where
 * the phone-binding result is handled.
 */
package com.meituan.epassport.libcore.modules.loginv2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.meituan.epassport.R;
import com.meituan.epassport.utils.KeyboardVisibilityHelper;

public class EPassportLoginActivityV2 extends AppCompatActivity implements KeyboardVisibilityHelper.KeyboardVisibilityListener {

    EPassportLoginFragmentV2 loginFragment;
    private View mRootView;
    private int animateY;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_login_layout_v2);
        mRootView = findViewById(R.id.container);
        // Upward shift in pixels applied while the keyboard is shown.
        animateY = getResources().getDimensionPixelSize(R.dimen.dp_70);
        loginFragment = EPassportLoginFragmentV2.newInstance();
        // Committed now rather than queued, so loginFragment is attached before onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, loginFragment).commitNowAllowingStateLoss();

        KeyboardVisibilityHelper keyboardHelper = new KeyboardVisibilityHelper();
        keyboardHelper.bind(this);
        keyboardHelper.setListener(this);
    }


    @Override
    public void onVisibilityChanged(boolean isVisible) {
        // A negative translation moves the container up by animateY; zero restores it when the
        // keyboard hides.
        mRootView.animate().translationY(isVisible ? -animateY : 0).setDuration(100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(loginFragment != null) loginFragment.onActivityResult(requestCode, resultCode, data);
    }
}
