/*
 * Drives a phone-number login screen that signs in with an SMS or voice verification code and can
 * also start a wx login. onViewCreated wires the inputs, a country-code drop-down and a countdown
 * code button; taps pass validateField and then call SmsLoginPresenter or ThirdLoginHelper, which
 * answer through the LoginView and WxLoginCallback methods below. State set by earlier taps and
 * callbacks (interCode, loginType, isVoiceLogin, wxBindPending) decides what a later login sends.
 * Presenters are created in onCreate, before any view exists, and are paused and destroyed with
 * the fragment.
 */
package com.meituan.epassport.libcore.modules.loginandsignup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.R;
import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.core.view.CountdownButton;
import com.meituan.epassport.libcore.modules.chooseaccount.EPassportChoseAccountFragment;
import com.meituan.epassport.libcore.modules.chooseaccount.AccountChooseCallback;
import com.meituan.epassport.libcore.modules.loginbywx.ThirdLoginHelper;
import com.meituan.epassport.libcore.modules.loginbywx.WxLoginCallback;
import com.meituan.epassport.libcore.modules.loginv2.model.MobileInfoNew;
import com.meituan.epassport.libcore.networkv2.model.MobileSwitchResponse;
import com.meituan.epassport.libcore.networkv2.model.TokenBaseModel;
import com.meituan.epassport.libcore.ui.DropDownHelper;
import com.meituan.epassport.libcore.utils.CountryDefaults;
import com.meituan.epassport.libcore.wxapi.WXUserInfo;
import com.meituan.epassport.modules.login.model.User;
import com.meituan.epassport.network.errorhanding.ServerException;
import com.meituan.epassport.plugins.callbacks.CallbackManager;
import com.meituan.epassport.theme.config.ThemeConfig;
import com.meituan.epassport.utils.ActivityUtils;
import com.meituan.epassport.utils.ResourceUtils;
import com.meituan.epassport.utils.ToastUtils;
import com.meituan.epassport.widgets.dropdown.EPassportDropDown;
import com.meituan.epassport.widgets.dropdown.DropDownItem;
import com.meituan.epassport.widgets.edittext.EPassportFormEditText;

import java.util.concurrent.TimeUnit;

public class EPassportLoginOrSignUpFragment extends BaseFragment implements LoginView
    , WxLoginCallback {

  private EPassportFormEditText mobileInput;
  private EPassportFormEditText smsCodeInput;
  private TextView voiceLoginText;
  private Button loginButton;
  private ConstraintLayout wxInfoLayout;
  private TextView wxNameText;
  private CountdownButton captchaButton;
  private EPassportDropDown phoneCodeDropDown;

  /**
   * Starts as "SMS". requestVoiceCode changes it to "VOICE", and an SMS send sets it back to "SMS".
   */
  private String loginType = "SMS";

  private SmsLoginPresenter smsPresenter;
  private ThirdLoginHelper wxLoginPresenter;

  /**
   * Country calling code sent with every code request and login; set to
   * CountryDefaults.DEFAULT_INTER_CODE when the drop-down is built and replaced on each pick.
   */
  private int interCode;
  /**
   * Flag twin of loginType; onSendCaptchaSuccess reads it to skip the countdown after a voice-code
   * request.
   */
  private boolean isVoiceLogin = false;

  /**
   * Set only by onWXLoginNeedBind, and only when the view exists; it is never cleared here, so
   * while true every doLogin binds the wx account.
   */
  private boolean wxBindPending;
  private LinearLayout thirdPlatformLayout;
  /**
   * Read by onViewCreated to pick the row's visibility, so a rebuilt view keeps the choice made by
   * onWXLoginNeedBind; defaults to visible.
   */
  private boolean showThirdPlatform = true;

  public static EPassportLoginOrSignUpFragment newInstance() {
    return new EPassportLoginOrSignUpFragment();
  }

  @Override
  public void onCreate(@Nullable final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    smsPresenter = new SmsLoginPresenter(this);
    wxLoginPresenter = new ThirdLoginHelper(this);
  }


  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.epassport_login_or_signup_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    mobileInput = (EPassportFormEditText) view.findViewById(R.id.ep_input_mobile);
    smsCodeInput = (EPassportFormEditText) view.findViewById(R.id.ep_input_smscode);
    loginButton = (Button) view.findViewById(R.id.mobile_login_btn);
    voiceLoginText = (TextView) view.findViewById(R.id.tv_voice_login);
    loginButton.setBackgroundResource(ThemeConfig.getButtonBackgroundRes());

    // Both helpers check the fields found just above and do nothing when they are null, so they
    // must run after those lookups.
    setupPhoneCodeDropDown();
    setupCaptchaButton();

    RxView.a(loginButton).b(1, TimeUnit.SECONDS).c((v) -> doLogin());
    RxView.a(voiceLoginText).b(1, TimeUnit.SECONDS).c((v) -> requestVoiceCode());

    thirdPlatformLayout = (LinearLayout) view.findViewById(R.id.third_platform_layout);
    if (showThirdPlatform) {
      thirdPlatformLayout.setVisibility(View.VISIBLE);
    } else {
      thirdPlatformLayout.setVisibility(View.GONE);
    }
    RxView.a(view.findViewById(R.id.other_login_icon)).b(1, TimeUnit.SECONDS).c((v) -> wxLoginPresenter.startWxLogin());
    wxInfoLayout = (ConstraintLayout) view.findViewById(R.id.wx_info_layout);
    wxNameText = (TextView) view.findViewById(R.id.wx_name);
  }

  @Override
  public void onResume() {
    wxLoginPresenter.onResume();
    super.onResume();
  }

  /**
   * Builds the country-code picker from CountryDefaults.COUNTRY_CODES, labelled with the
   * default-code string, and puts it left of the mobile field. interCode is set to the default
   * first so it matches that label before any pick; picking an item whose getCode() returns 852
   * shows its display text and sets interCode to 852. Items that are not DropDownItem are ignored,
   * and if createDropDown returns null no picker is shown and interCode stays at the default.
   */
  private void setupPhoneCodeDropDown() {
    if (mobileInput != null) {
      interCode = CountryDefaults.DEFAULT_INTER_CODE;
      phoneCodeDropDown = DropDownHelper.createDropDown(getActivity(), CountryDefaults.COUNTRY_CODES
          , getString(R.string.epassport_phone_inter_code_default)
          , new DropDownHelper.DropDownItemListener() {
            @Override
            public void onItemSelected(Object item) {
              if (item instanceof DropDownItem) {
                DropDownItem dropDownItem = (DropDownItem)item;
                phoneCodeDropDown.setText(dropDownItem.getDisplayText());
                interCode = dropDownItem.getCode();
              }
            }
          });
      if (phoneCodeDropDown != null) {
        mobileInput.addLeftView(phoneCodeDropDown);
      }
    }
  }

  /**
   * Creates the countdown button in code and appends it right of the code field. A click with an
   * empty mobile field shows the field error and a toast; otherwise spaces are stripped ("123
   * 4567" becomes "1234567"), the mode goes back to SMS and the presenter sends the code. The
   * countdown starts in onSendCaptchaSuccess, not on click, and the completion listener resets the
   * button when it runs out.
   */
  private void setupCaptchaButton() {
    if (smsCodeInput != null) {
      captchaButton = new CountdownButton(getContext());

      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      lp.gravity = Gravity.CENTER_VERTICAL;
      captchaButton.setLayoutParams(lp);
      captchaButton.setTextColor(
          ContextCompat.getColorStateList(getContext(), R.color.epassport_sign_up_color_get_captcha));
      captchaButton.setTextSize(14);
      captchaButton.setBackgroundColor(
          ContextCompat.getColor(getContext(), R.color.epassport_color_transparent));
      captchaButton.setText(getString(R.string.epassport_retrieve_code));
      captchaButton.setNeedThemeColor(true);
      captchaButton.setOnClickListener(view -> {
        if (!validateField(mobileInput, true)) {
          showToast(R.string.epassport_mobile_can_not_be_null);
        } else {
          String mobile = mobileInput.getText().replace(" ", "");
          loginType = "SMS";
          isVoiceLogin = false;
          smsPresenter.sendSmsCode(interCode, mobile);
        }
      });
      captchaButton.setCompletionListener(() -> captchaButton.reset());

      smsCodeInput.addRightView(captchaButton);
    }
  }

  /**
   * Uses the current interCode and loginType, so a code that was requested by voice is logged in
   * as VOICE. When a wx bind is pending, loginAndBind is called instead, adding the helper's uuid
   * and union id.
   */
  private void doLogin() {
    if (validateLoginInput()) {
      String mobile = mobileInput.getText().replace(" ", "");
      String smsCode = smsCodeInput.getText().replace(" ", "");
      if (wxBindPending && wxLoginPresenter != null) {
        smsPresenter.loginAndBind(interCode, mobile, smsCode, loginType, wxLoginPresenter.getUuid(), wxLoginPresenter.getUnionId());
      } else {
        smsPresenter.login(interCode, mobile, smsCode, loginType);
      }
    }
  }


  /**
   * The code field is checked only after the mobile passes, so at most one toast shows; with both
   * empty, only the mobile field gets an error and the phone-number toast appears.
   */
  private boolean validateLoginInput() {
    boolean valid = true;

    if (!validateField(mobileInput, true)) {
      showToast(R.string.epassport_login_phone_number_hint);
      valid = false;
    } else if (!validateField(smsCodeInput, false)) {
      showToast(R.string.epassport_retrieve_code_hint);
      valid = false;
    }

    return valid;
  }

  /**
   * Same mobile check as the SMS button, but marks the voice mode before asking the presenter,
   * which keeps onSendCaptchaSuccess from starting the countdown.
   */
  private void requestVoiceCode() {
    if (!validateField(mobileInput, true)) {
      showToast(R.string.epassport_mobile_can_not_be_null);
    } else {
      String mobile = mobileInput.getText().replace(" ", "");
      // The type stays "VOICE" for later logins until an SMS code is requested.
      loginType = "VOICE";
      isVoiceLogin = true;
      smsPresenter.sendVoiceCode(interCode, mobile);
    }
  }

  /**
   * True only for a non-null field whose text is non-empty after removing spaces, so "   " counts
   * as empty. A null field fails with no message; an empty one gets a phone or code error, chosen
   * by isPhone, and shows it.
   */
  private boolean validateField(final EPassportFormEditText field, boolean isPhone) {
    boolean valid = false;

    if (field == null) {
      //do nothing
    } else if (ResourceUtils.isEmpty(field.getText().replace(" ", ""))) {
      if (isPhone) {
        field.setErrorMsg(
            field.getContext().getString(R.string.epassport_register_error_need_phone));
      } else {
        field.setErrorMsg(
            field.getContext().getString(R.string.epassport_register_error_need_captcha));
      }
      field.showError();
    } else {
      valid = true;
    }

    return valid;
  }

  /**
   * Starts the button's countdown; does nothing when the button was never built.
   */
  private void resetCountdown() {
    if (captchaButton != null) {
      captchaButton.startCountdown();
    }
  }


  /**
   * Like most callbacks here, it checks ActivityUtils.isFinishing first so no toast or view work
   * runs on a closing activity.
   */
  @Override
  public void onSendCaptchaSuccess() {
    if (!ActivityUtils.isFinishing(getActivity())) {
      showToast(R.string.epassport_login_send_sms_success);
      if (!isVoiceLogin) {
        resetCountdown();
      }
    }
  }

  @Override
  public void onSendCaptchaFail(Throwable e) {
    if (!ActivityUtils.isFinishing(getActivity())) {
      showToast("发送失败");
    }
  }

  /**
   * The toast is skipped when the success string resource is empty; the host activity is finished
   * either way.
   */
  @Override
  public void onLoginSuccess(final TokenBaseModel token) {
    if (!ActivityUtils.isFinishing(getActivity())) {
      final String loginSuccessText = getString(R.string.epassport_login_success);
      if (!TextUtils.isEmpty(loginSuccessText)) {
        showToast(loginSuccessText);
      }
      getActivity().finish();
    }
  }

  /**
   * Shows the account picker as a child fragment. On a pick, the CallbackManager login callback
   * first gets onLoginByMobile with interCode and the stripped mobile; if the mobile is empty or
   * that returns false, onLoginSuccess is tried, and only if that also returns false does this
   * fragment toast and finish. The picker callback returns true in every case.
   */
  @Override
  public void onChooseAccount(final MobileInfoNew mobileInfo,
                              final MobileSwitchResponse response,
                              final boolean isUseExtras,
                              final String mToken,
                              final String mScene) {
    EPassportChoseAccountFragment.show(getChildFragmentManager(), null
        , mobileInfo, response, isUseExtras, mToken, mScene, new AccountChooseCallback() {

          @Override
          public boolean onAccountChosen(MobileSwitchResponse response) {
            final FragmentActivity activity = getActivity();
            final String mobile = mobileInput.getText().replace(" ", "");
            // activity is already typed FragmentActivity, so this only fails when the fragment is
            // detached and getActivity() is null.
            if (activity instanceof FragmentActivity) {
              if (TextUtils.isEmpty(mobile) || !CallbackManager.getInstance().getLoginCallback()
                  .onLoginByMobile(getFragmentActivity(), response, interCode, mobile)) {
                if (!CallbackManager.getInstance().getLoginCallback().onLoginSuccess(getFragmentActivity(), response)) {
                  showToast(R.string.epassport_login_success);
                  getActivity().finish();
                }
              }
            }
            return true;
          }
        });
  }

  @Override
  public void onLoginFail(Throwable e) {
    if (!ActivityUtils.isFinishing(getActivity())) {
      showToast("失败");
    }
  }

  @Override
  public void onRequestDone() {
  }

  @Override
  public void onRequestError(Throwable e) {

  }

  @Override
  public FragmentActivity getFragmentActivity() {
    return getActivity();
  }

  @Override
  public void showLoading() {
    if (!ActivityUtils.isFinishing(getActivity())) {
      showProgress(true);
    }
  }

  @Override
  public void hideLoading() {
    if (!ActivityUtils.isFinishing(getActivity())) {
      showProgress(false);
    }
  }

  @Override
  public void onWXGetTokenFailed() {

  }

  /**
   * Only ServerException failures give a toast: its error message if present, otherwise a fixed
   * fallback text.
   */
  @Override
  public void onWXLoginFail(Throwable e) {
    if (e instanceof ServerException) {
      ServerException serverException = (ServerException)e;
      if (TextUtils.isEmpty(serverException.getErrorMsg())) {
        ToastUtils.showLong(getFragmentActivity(), "微信登录失败");
      } else {
        ToastUtils
            .showLong(getFragmentActivity(), serverException.getErrorMsg());
      }
    }
  }

  @Override
  public void onWXUserInfoFail() {

  }

  /**
   * Shows the nickname in the info row that onWXLoginNeedBind makes visible.
   */
  @Override
  public void onWXUserInfoSuccess(WXUserInfo wxUserInfo) {
    if (wxUserInfo != null) {
      wxNameText.setText(wxUserInfo.getNickname());
    }
  }

  @Override
  public void onWXLoginSuccess(User user) {

  }

  /**
   * The token overload ends the screen like an SMS login; the User overload above does nothing.
   */
  @Override
  public void onWXLoginSuccess(TokenBaseModel baseModel) {
    if (!ActivityUtils.isFinishing(getActivity())) {
      showToast(R.string.epassport_login_success);
      getActivity().finish();
    }

  }

  /**
   * Puts the screen into bind mode: the third-platform row hides when showName is true, the wx
   * info row appears and wx login is turned off through the static ThemeConfig. uuid and unionId
   * are not kept here; doLogin reads them from the helper. Before the view exists only
   * showThirdPlatform is updated.
   */
  @Override
  public void onWXLoginNeedBind(String uuid, String unionId, boolean showName) {
    showThirdPlatform = !showName;
    if (thirdPlatformLayout != null) {
      if (showName) {
        thirdPlatformLayout.setVisibility(View.GONE);
      } else {
        thirdPlatformLayout.setVisibility(View.VISIBLE);
      }
      wxBindPending = true;
      wxInfoLayout.setVisibility(View.VISIBLE);
      ThemeConfig.setWxLoginEnabled(false);
    }
  }

  @Override
  public void onPause() {
    smsPresenter.onPause();
    wxLoginPresenter.onPause();
    super.onPause();
  }

  @Override
  public void onDestroy() {
    smsPresenter.onDestroy();
    wxLoginPresenter.onDestroy();
    super.onDestroy();
  }
}
