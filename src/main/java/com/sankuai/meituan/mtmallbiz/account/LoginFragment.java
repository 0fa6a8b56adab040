/*
 * Builds the SDK login screen: a ViewPager of login pages from LoginPagerAdapter, a tab indicator
 * and a close button. Pager callbacks turn user actions into LoginPresenter calls for account
 * login, mobile login, SMS codes and voice codes. Results come back through an anonymous
 * LoginView. Each result is first offered to a SdkServices hook; only if the hook declines does
 * the default toast, dialog or finish happen. Two fields carry a successful login across the
 * bind-mobile activity to onActivityResult: isBindMobile and tokenModel. Both presenters start in
 * onResume, stop in onHiddenChanged and are cleared in onDestroy.
 */
package com.sankuai.meituan.mtmallbiz.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.EPassportBaseFragment;
import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.error.ApiError;
import com.meituan.epassport.base.error.ErrorHandler;
import com.meituan.epassport.base.service.SdkServices;
import com.meituan.epassport.base.login.LoginActions;
import com.meituan.epassport.base.login.LoginPresenter;
import com.meituan.epassport.base.login.LoginView;
import com.meituan.epassport.base.login.LoginListener;
import com.meituan.epassport.base.login.LoginPagerCallback;
import com.meituan.epassport.base.login.model.AccountInfoNew;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.router.BindMobileRouter;
import com.meituan.epassport.base.theme.ThemeConfig;
import com.meituan.epassport.base.thirdparty.login.ThirdPartyLoginPresenter;
import com.meituan.epassport.base.thirdparty.login.ThirdPartyLoginPresenterImpl;
import com.meituan.epassport.base.thirdparty.login.ThirdPartyLoginView;
import com.meituan.epassport.base.ui.TabIndicator;
import com.meituan.epassport.base.util.ActivityUtils;
import com.meituan.epassport.base.util.ToastUtils;
import com.sankuai.meituan.mtmallbiz.R;

import java.util.concurrent.TimeUnit;

/**
 * EPassportSDK 登录界面.
 */
@Keep
public class LoginFragment extends EPassportBaseFragment {

  /**
   * Identifies the bind-mobile activity result; LoginActivity forwards that result to
   * onActivityResult here.
   */
  public static final int BIND_MOBILE_REQUEST_CODE = 100;
  private static final String REMEMBER_PW = "remember_pw";
  private static final String SHOW_INTERCODE = "show_intercode";
  private static final String SHOW_OTHER_LOGIN = "show_other_login";
  private static final String HIDE_CLOSE = "hide_close";
  private ImageView closeView;
  private TabIndicator mTabIndicator;
  private LoginActions loginPresenter;
  private ViewPager mViewPager;
  private LoginPagerAdapter mPagerAdapter;
  private boolean isShowRememberLayout;
  private boolean isShowInterCode;
  private boolean isHideClose;
  private TextView mWaringText;
  private ConstraintLayout wxInfoLayout;
  private LinearLayout otherLoginLayout;
  /**
   * Set only by mobileLogin. When it is non-empty, success handling tries handleMobileLoginSuccess
   * before the generic hook.
   */
  private String mobile;
  private int interCode;
  /**
   * True from onNeedBindMobile until the bind result returns. While it is true, a login success is
   * stored instead of finishing the screen.
   */
  private boolean isBindMobile;
  private boolean isBind;

  private String WXCode;
  /**
   * Records which kind of code was last requested. It is false for SMS and true for voice, and
   * only SMS starts the countdown.
   */
  private boolean isVoiceVerify = false;
  /**
   * Holds the token from a success that arrived during binding; onActivityResult replays it.
   */
  private TokenBaseModel tokenModel;
  private boolean isOtherLoginvisible;
  private ThirdPartyLoginPresenter wxLoginPresenter;

  /**
   * Defaults: no international code, remember layout shown, other login visible, close button
   * shown.
   */
  public static LoginFragment instance() {
    return instance(false,true,true);
  }

  public static LoginFragment instance(boolean isShowInterCode, boolean isShowRememberLayout, boolean isOtherLoginvisible) {
    return instance(isShowInterCode, isShowRememberLayout, isOtherLoginvisible, false);
  }

  /**
   * Stores all four flags in the arguments bundle so they survive when the fragment is re-created.
   */
  public static LoginFragment instance(boolean isShowInterCode, boolean isShowRememberLayout, boolean isOtherLoginvisible, boolean isHideClose) {
    LoginFragment fragment = new LoginFragment();
    Bundle bundle = new Bundle();
    bundle.putBoolean(REMEMBER_PW, isShowRememberLayout);
    bundle.putBoolean(SHOW_INTERCODE, isShowInterCode);
    bundle.putBoolean(SHOW_OTHER_LOGIN, isOtherLoginvisible);
    bundle.putBoolean(HIDE_CLOSE, isHideClose);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    // Without arguments, all three flags keep their default of false.
    if (bundle != null) {
      isShowRememberLayout = bundle.getBoolean(REMEMBER_PW);
      isShowInterCode = bundle.getBoolean(SHOW_INTERCODE);
      isHideClose = bundle.getBoolean(HIDE_CLOSE);
    }
    loginPresenter = new LoginPresenter(new LoginView() {

      public void onLoginStarted() {

      }

      @Override
      public void onSendSmsSuccess() {
        // Every callback first returns early if the host activity is already invalid, so no toast,
        // dialog or finish is attempted on it.
        if (ActivityUtils.isActivityInvalid(getActivity())) {
          return;
        }
        // The SDK hook gets first claim; the default toast appears only when the hook returns
        // false.
        if (!SdkServices.getInstance().handleSmsSent(getActivity())) {
          showToast(R.string.epassport_login_send_sms_success);
        }
        // The countdown starts only after an SMS request, not after a voice-code request.
        if (!isVoiceVerify) {
          startCount();
        }
      }

      public void onVoiceCodeSent() {
      }

      public void onVoiceCodeError(Throwable e) {
      }

      @Override
      public void onLoginFailed(Throwable e) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
          return;
        }
        ApiError apiError = ErrorHandler.getInstance().parse(e);
        // A toast is shown only if all three hold: the hook declines, the parsed error is
        // non-null, and it asks for a toast.
        if (!SdkServices.getInstance().handleApiError(getActivity(), apiError)
                && apiError != null && apiError.shouldShowToast()) {
          showToast(apiError.getMessage());
        }
      }

      public void onMobileError(Throwable e) {
      }

      @Override
      public void onLoginSuccess(TokenBaseModel model) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
          return;
        }
        // During binding, the token is saved and the flag is cleared; onActivityResult completes
        // the login once the bind result returns.
        if (isBindMobile) {
          tokenModel = model;
          isBindMobile = false;
          return;
        }
        String successMessage = getString(R.string.epassport_login_success);
        // A phone login is offered to the mobile hook first. If that hook handles it, the generic
        // hook and the finish are skipped.
        if (!TextUtils.isEmpty(mobile)) {
          if (SdkServices.getInstance().handleMobileLoginSuccess(getFragmentActivity(), model,
              interCode, mobile)) {
            return;
          }
        }
        // If no hook handles the success, a toast is shown and the host activity finishes.
        if (!SdkServices.getInstance().handleLoginSuccess(getFragmentActivity(), model)) {
          if (!TextUtils.isEmpty(successMessage)) {
            showToast(successMessage);
          }

          getActivity().finish();
        }

      }

      @Override
      public void showLoading() {
      }

      @Override
      public void hideLoading() {

      }

      @Override
      public void onNeedBindMobile(AccountInfoNew accountInfoNew, String token) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
          return;
        }
        // Set before the activity starts, so a later onLoginSuccess is stored rather than acted
        // on.
        isBindMobile = true;
        Intent intent = new Intent(getContext(),
                BindMobileRouter.getInstance().getBindMobileActivity());
        intent.putExtra("INTENT_KEY_ACCOUNT_INFO", accountInfoNew);
        intent.putExtra("INTENT_KEY_ACCOUNT_TOKEN", token);
        // Started on the host activity, so the result arrives in the activity's onActivityResult
        // and not directly in this fragment.
        getFragmentActivity().startActivityForResult(intent, BIND_MOBILE_REQUEST_CODE);
      }

      @Override
      public void onNeedSwitchMobile(MobileInfoNew mobileInfo,
          MobileSwitchResponse mobileSwitchResponse, String mobile, String captcha) {

      }

      public void onAccountError(Throwable e) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
          return;
        }
        ApiError apiError = ErrorHandler.getInstance().parse(e);
        // Same rule as onLoginFailed, but it uses the account-specific error hook.
        if (!SdkServices.getInstance().handleAccountApiError(getActivity(), apiError)
                && apiError != null && apiError.shouldShowToast()) {
          showToast(apiError.getMessage());
        }
      }

      @Override
      public void onAccountNotFound(String message) {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
          return;
        }
        if (!SdkServices.getInstance().handleAccountNotFound(getActivity(), message)) {
          // Fallback when the hook declines. The positive button has no listener, so tapping it
          // only dismisses the dialog.
          new AlertDialog.Builder(getContext())
                  .setTitle("帐号不存在")
                  .setMessage(message)
                  .setPositiveButton("更换手机号", null)
                  .show();
        }
      }

      @Override
      public FragmentActivity getFragmentActivity() {
        return getActivity();
      }

    });

    // This presenter's view reports only loading state, which it shows as the fragment's progress
    // indicator.
    wxLoginPresenter = new ThirdPartyLoginPresenterImpl(new ThirdPartyLoginView() {
      @Override
      public FragmentActivity getFragmentActivity() {
        return getActivity();
      }

      @Override
      public void showLoading() {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
          return;
        }
        showProgress(true);
      }

      @Override
      public void hideLoading() {
        if (ActivityUtils.isActivityInvalid(getActivity())) {
          return;
        }
        showProgress(false);
      }

    }, EPassportSdkManager.getThirdBindType(), EPassportSdkManager.getScanUri());

  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.epassport_fragment_login_layout, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    initView(view);
  }

  @Override
  public void onResume() {
    super.onResume();
    loginPresenter.start();
    wxLoginPresenter.start();
  }

  private void initView(View view) {
    // The adapter gets the international-code and remember-layout flags read in onCreate.
    mPagerAdapter = new LoginPagerAdapter(getChildFragmentManager(),
        isShowInterCode, isShowRememberLayout);

    mPagerAdapter.setAccountListener(new LoginListener() {
      @Override
      public void onLoginClick(String account, String password, boolean isRemember,
          int interCode) {
        accountLogin(account, password, isRemember, interCode);

      }
    });
    mPagerAdapter.setLoginListener(new LoginPagerCallback() {
      @Override
      public void onSendSmsCode(int interCode, String phoneNum) {
        // Set before the request so that onSendSmsSuccess knows whether to start the countdown.
        isVoiceVerify = false;
        loginPresenter.sendSmsCode(interCode, phoneNum);
      }

      @Override
      public void onMobileLogin(int interCode, String phoneNum, String captcha,
          String captchaTypeCode) {
        mobileLogin(interCode, phoneNum, captcha, captchaTypeCode);
      }

      @Override
      public void onSendVoiceCode(int interCode, String phoneNum) {
        // Marks the request as voice, so the countdown is skipped when the success callback fires.
        isVoiceVerify = true;
        loginPresenter.sendVoiceCode(interCode, phoneNum);
      }
    });
    mViewPager = view.findViewById(R.id.login_view_pager);
    mViewPager.setAdapter(mPagerAdapter);
    mTabIndicator = view.findViewById(R.id.title_ti);
    mTabIndicator.setViewPager(mViewPager);
    closeView = view.findViewById(R.id.close_btn);
    // isHideClose comes from the arguments; when it is true, the close button takes no space.
    if (isHideClose) {
      closeView.setVisibility(View.GONE);
    } else {
      closeView.setVisibility(View.VISIBLE);
    }
    // throttleFirst lets only the first tap in each one-second window through, so repeated taps
    // finish the activity once.
    RxView.clicks(closeView)
        .throttleFirst(1, TimeUnit.SECONDS)
        .subscribe(aVoid -> closeActivity());
    mWaringText = view.findViewById(R.id.register_warning_tv);
    mWaringText.setOnClickListener(v -> toRegister());
    // The warning text is hidden in both branches. When the style is enabled, RxView.clicks adds a
    // throttled click listener that replaces the plain one set above.
    if (ThemeConfig.ThemeColors.isStyleEnabled()) {
      mWaringText.setVisibility(View.GONE);
      mWaringText.setClickable(true);
      RxView.clicks(mWaringText)
          .throttleFirst(1, TimeUnit.SECONDS)
          .subscribe((aVoid) -> toRegister());
    } else {
      mWaringText.setVisibility(View.GONE);
    }

    // Hides the third-party login area regardless of the flags.
    view.findViewById(R.id.third_party_layout).setVisibility(View.GONE);

  }

  @Override
  public void showToast(@StringRes int strId) {
    ToastUtils.showToast(getContext(), getString(strId));
  }

  private void toRegister() {
    if (ActivityUtils.isActivityInvalid(getActivity())) {
      return;
    }
    if (!SdkServices.getInstance().handleSignUpClick(getActivity())) {
      EPassportSdkManager.startSignUpActivity(getContext());
    }
  }

  private void accountLogin(String account, String password, boolean isRemember,
      int interCode) {

    // With isBind false, the login goes by account. With isBind true, a request is sent only once
    // WXCode is non-null.
    if (isBind && wxLoginPresenter != null) {
      if (WXCode != null) {
        loginPresenter.loginWithWeChat(account, password, isRemember, interCode, WXCode);
      }
    } else {
      loginPresenter.loginWithAccount(account, password, isRemember, interCode);
    }
  }

  private void mobileLogin(int interCode, String phoneNum, String verificationCode,
      String captchaTypeCode) {
    // Records the phone number and code before the request, so success handling can route to the
    // mobile hook.
    this.interCode = interCode;
    this.mobile = phoneNum;
    if (isBind && wxLoginPresenter != null) {
      loginPresenter
          .loginMobileWeChat(interCode, phoneNum, verificationCode, captchaTypeCode);
    } else {
      loginPresenter
          .loginWithMobile(interCode, phoneNum, verificationCode, captchaTypeCode);

    }
  }

  /**
   * Walks the pager's fragments and starts the countdown on each one that is an SDK
   * MobileLoginFragment, which includes this package's subclass.
   */
  private void startCount() {
    if (mPagerAdapter != null && mPagerAdapter.getFragments() != null) {
      for (Fragment fragment : mPagerAdapter.getFragments()) {
        if (fragment instanceof com.meituan.epassport.base.login.MobileLoginFragment) {
          ((com.meituan.epassport.base.login.MobileLoginFragment) fragment).startCount();
        }
      }
    }
  }

  private void closeActivity() {
    if (!ActivityUtils.isActivityInvalid(getActivity())) {
      getActivity().finish();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    // Clears both presenters before the superclass teardown runs.
    loginPresenter.clear();
    wxLoginPresenter.clear();
    super.onDestroy();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Passes the hidden state to both presenters, so their work follows the fragment's visibility.
    loginPresenter.stop(hidden);
    wxLoginPresenter.stop(hidden);
  }

  private void setLoginBtnText(String text) {
    if (mPagerAdapter != null && mPagerAdapter.getFragments() != null) {
      for (Fragment fragment : mPagerAdapter.getFragments()) {
        if (fragment instanceof com.meituan.epassport.base.login.MobileLoginFragment) {
          ((com.meituan.epassport.base.login.MobileLoginFragment) fragment).setLoginBtnText(text);
        } else if (fragment instanceof com.meituan.epassport.base.login.AccountLoginFragment) {
          ((com.meituan.epassport.base.login.AccountLoginFragment) fragment).setLoginBtnText(text);
        }
      }

    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Clears the flag for any result of the bind request, whether it succeeded or was cancelled.
    if (requestCode == BIND_MOBILE_REQUEST_CODE) {
      isBindMobile = false;
    }
    // Replays success with the stored token, in the same order as onLoginSuccess: mobile hook,
    // then generic hook, then toast and finish. tokenModel is non-null only if a success arrived
    // during binding.
    if (requestCode == BIND_MOBILE_REQUEST_CODE && getActivity() instanceof FragmentActivity
        && tokenModel != null) {
      boolean statue = false;
      if (!TextUtils.isEmpty(mobile)) {
        if (SdkServices.getInstance()
            .handleMobileLoginSuccess(getActivity(), tokenModel, interCode, mobile)) {
          statue = true;
        }
      }
      if (!statue && !SdkServices.getInstance().handleLoginSuccess(getActivity(), tokenModel)) {
        showToast(R.string.epassport_login_success);
        getActivity().finish();
      }
    }

  }
}
