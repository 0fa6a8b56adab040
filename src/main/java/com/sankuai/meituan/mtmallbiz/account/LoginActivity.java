/*
 * Hosts the login screen. It places a LoginFragment in the root container and registers a
 * LoginHook with SdkServices for the activity's lifetime; onDestroy removes the hook. An
 * ActivityHelper reports visibility changes, and the activity then slides the whole root up or
 * back. It also forwards activity results to the fragment tagged "sso" when one exists, and
 * otherwise to the login fragment. Those results include the bind-mobile flow that LoginFragment
 * starts on this activity.
 */
package com.sankuai.meituan.mtmallbiz.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;

import com.meituan.epassport.base.util.ActivityHelper;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.base.BaseActivity;
import com.sankuai.meituan.mtmallbiz.utils.Analytics;
import com.meituan.epassport.base.service.SdkServices;

/**
 * 登录 activity.
 */
@Keep
public class LoginActivity extends BaseActivity implements ActivityHelper.OnVisibilityChangedListener {

  public static final String SOURCE_LOGIN = "login";
  LoginFragment loginFragment;
  private View mRootView;
  private int animateY;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_login);
    mRootView = findViewById(R.id.root_container);
    // Converts the dp_70 dimension to pixels once, so each visibility animation reuses the same
    // offset.
    animateY = getResources().getDimensionPixelSize(R.dimen.dp_70);
    // All three flags are false: no international code, no remember-password layout, and other
    // login methods hidden. The close button is shown by default.
    loginFragment = LoginFragment.instance(false, false,false);
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.root_container, loginFragment)
        .commit();
    ActivityHelper helper = new ActivityHelper();
    helper.setActivity(this);
    helper.setVisibilityListener(this);
    // Paired with clearLoginHook in onDestroy, so the hook is registered only while this activity
    // exists.
    SdkServices.setLoginHook(new LoginHook());
  }

  @Override
  protected void onResume() {

    // Logs the page-view event before super.onResume runs.
    Analytics.logEvent(this, "c_group_mall_b_340qpgat", null);
    super.onResume();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    SdkServices.clearLoginHook();
  }

  @Override
  public void onVisibilityChanged(boolean visibility) {
    // When visibility is true, the root moves up by animateY pixels (70dp converted to px); when
    // false, it returns to 0. Both animations last 100 ms.
    mRootView.animate()
        .translationY(visibility ? -animateY : 0)
        .setDuration(100);

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // LoginFragment starts the bind-mobile activity through the activity, so the result lands here
    // and must be passed down by hand. An "sso" fragment takes priority, and then the login
    // fragment does not receive the result.
    Fragment fragment = getSupportFragmentManager().findFragmentByTag("sso");
    if (fragment != null) {
      getSupportFragmentManager().findFragmentByTag("sso")
          .onActivityResult(requestCode, resultCode, data);
    } else if (loginFragment != null) {
      loginFragment.onActivityResult(requestCode, resultCode, data);
    }
  }
}
