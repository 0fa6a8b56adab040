/*
 * Subclasses the SDK mobile-login fragment to use this app's own layout. After the view exists, it
 * wires the agreement checkbox to its text. It then hands the phone field, the code field and the
 * checkbox to a ButtonStateManager, which drives the login button's state. Because instances are
 * SDK MobileLoginFragments, LoginFragment's startCount loop matches them when they appear among
 * the pager's fragments.
 */
package com.sankuai.meituan.mtmallbiz.account;

import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meituan.epassport.base.widget.ButtonStateManager;
import com.meituan.epassport.base.widgets.EPassportFormEditText;
import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.utils.AgreementUtils;

@Keep
public class MobileLoginFragment extends com.meituan.epassport.base.login.MobileLoginFragment {


  private EPassportFormEditText phoneForm;
  private EPassportFormEditText captchaForm;
  private CheckBox mAgreementCheckBox;
  private TextView mAgreementView;
  private Button mMobileLoginButton;

  /**
   * Passes no arguments, so this fragment adds no configuration flags.
   */
  public static MobileLoginFragment instance() {
    return new MobileLoginFragment();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // attachToRoot is false; the fragment manager attaches the view to the container.
    return inflater.inflate(R.layout.fragment_mobile_login,container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    // The superclass view setup runs before this class looks up its own fields.
    super.onViewCreated(view, savedInstanceState);
    phoneForm = view.findViewById(R.id.ep_input_mobile);
    captchaForm = view.findViewById(R.id.ep_input_smscode);
    mAgreementView = view.findViewById(R.id.mobile_login_agreement);
    mAgreementCheckBox = view.findViewById(R.id.check_mobile_agreement);
    mMobileLoginButton = view.findViewById(R.id.mobile_login_btn);
    // Built from the host activity, so the agreement text handles touches through this movement
    // method instead of as plain text.
    mAgreementView.setMovementMethod(LinkClickMovementMethod.getInstance(getActivity()));
    // Couples the checkbox with the agreement text before the checkbox joins the button-state
    // group.
    AgreementUtils.bind(mAgreementCheckBox, mAgreementView);

    // Ties the login button to the phone and code inputs and the agreement checkbox. The View cast
    // is bindButton's parameter type.
    ButtonStateManager.create()
        .bind(phoneForm.getEditText())
        .bind(captchaForm.getEditText())
        .bind(mAgreementCheckBox)
        .bindButton((View) mMobileLoginButton);

  }


}
