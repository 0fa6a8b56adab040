/*
 * Hosts merchant sign-up. It places a SignUpFragment in the register container and sets the
 * theme's policy text to the sign-up agreement string. It keeps a SignUpHook registered with
 * SdkServices from onCreate until onDestroy.
 */
package com.sankuai.meituan.mtmallbiz.account;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Window;

import com.meituan.epassport.base.service.SdkServices;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.base.BaseActivity;

/**
 * 商家注册界面.
 */
@Keep
public class RegisterActivity extends BaseActivity {

  private static final int HAVE_SIGN_UP = 1047;
  public static final String SOURCE_SIGN_UP = "sign_up";

  private AlertDialog mAlertDialog;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_register);
    // Paired with clearSignUpHook in onDestroy, so the hook lives only as long as this activity.
    SdkServices.setSignUpHook(new SignUpHook());
    // The policy text is given a click listener that does nothing.
    ThemeConfig.ThemeColors.setPolicyText(getString(R.string.agreement_policy_sign_up),
        v -> {
        });
    SignUpFragment fragment = SignUpFragment.instance("商家注册", "", true);
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.register_container, fragment)
        .commit();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removed after super.onDestroy, so the hook stays registered through the superclass teardown.
    SdkServices.clearSignUpHook();
  }

}
