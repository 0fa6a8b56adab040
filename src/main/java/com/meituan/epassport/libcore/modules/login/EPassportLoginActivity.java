/*
 * Hosts the login screen. It applies the configured theme, drops the title bar and places an
 * EPassportLoginFragment in the container. It slides the whole container upward while the soft
 * keyboard is open.
 */
package com.meituan.epassport.libcore.modules.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;

import com.meituan.epassport.R;
import com.meituan.epassport.theme.ThemeManager;
import com.meituan.epassport.utils.KeyboardVisibilityHelper;

@Deprecated
public class EPassportLoginActivity extends AppCompatActivity implements
        KeyboardVisibilityHelper.KeyboardVisibilityListener {
    private View mRootView;
    private int animateY;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A getThemeStyle() of -1 skips setTheme, leaving the activity's default theme.
        if (ThemeManager.ThemeConfig.getThemeStyle() != -1) {
            setTheme(ThemeManager.ThemeConfig.getThemeStyle());
        }
        // Window features must be requested before setContentView adds content, or Android throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_login);
        mRootView = findViewById(R.id.container);
        animateY = getResources().getDimensionPixelSize(R.dimen.dp_70);
        EPassportLoginFragment container = EPassportLoginFragment.newInstance();
        // commitNow attaches the fragment synchronously, and AllowingStateLoss avoids an exception
        // if the activity state was already saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, container)
                .commitNowAllowingStateLoss();
        KeyboardVisibilityHelper helper = new KeyboardVisibilityHelper();
        helper.attach(this);
        helper.setVisibilityListener(this);
    }

    @Override
    public void onVisibilityChanged(boolean isOpen) {
        ViewPropertyAnimator animator = mRootView.animate();
        // An open keyboard moves the container up by animateY pixels, the R.dimen.dp_70 size, over
        // 100 ms; closing returns it to 0.
        animator.translationY(isOpen ? -animateY : 0).setDuration(100);
    }
}
