/*
 * Subclasses the SDK account-login fragment to use this app's own layout. After the view exists,
 * it wires up the agreement checkbox and its text. It then hands the account field, the password
 * field and that checkbox to a ButtonStateManager, which drives the login button's state. The
 * factory puts two display flags into the fragment arguments under the same keys that
 * LoginFragment uses.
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
public class AccountLoginFragment extends com.meituan.epassport.base.login.AccountLoginFragment {

  private static final String REMEMBER_PW = "remember_pw";
  private static final String SHOW_INTERCODE = "show_intercode";
  private Button mAccountLoginBtn;
  private CheckBox mAgreementCheckBox;
  private TextView mAgreementView;
  private EPassportFormEditText nameForm;
  private EPassportFormEditText passwordForm;

  /**
   * Puts the flags in the arguments bundle rather than in fields, because Android keeps fragment
   * arguments when it re-creates the fragment.
   */
  public static AccountLoginFragment instance(boolean isShowInterCode, boolean isShowRememberLayout) {
    AccountLoginFragment fragment = new AccountLoginFragment();
    Bundle bundle = new Bundle();
    bundle.putBoolean(REMEMBER_PW, isShowRememberLayout);
    bundle.putBoolean(SHOW_INTERCODE, isShowInterCode);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_account_login, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    // The superclass setup runs first, before this class looks up its own views.
    super.onViewCreated(view, savedInstanceState);
    nameForm = view.findViewById(R.id.pfet_input_account);
    passwordForm = view.findViewById(R.id.pfet_input_password);
    mAgreementView = view.findViewById(R.id.account_login_agreement);
    mAgreementCheckBox = view.findViewById(R.id.check_account_agreement);
    mAccountLoginBtn = view.findViewById(R.id.account_login_btn);
    // The movement method is built from the host activity, so the agreement text handles touches
    // through it rather than as plain static text.
    mAgreementView.setMovementMethod(LinkClickMovementMethod.getInstance(getActivity()));
    // Couples the checkbox and the agreement text through AgreementUtils before the checkbox joins
    // the button-state group.
    AgreementUtils.bind(mAgreementCheckBox, mAgreementView);

    // Ties the login button to both inputs and the agreement checkbox. The casts pick the Object
    // and View parameters of bind and bindButton.
    ButtonStateManager.create()
        .bind((Object) nameForm.getEditText())
        .bind((Object) passwordForm.getEditText())
        .bind(mAgreementCheckBox)
        .bindButton((View) mAccountLoginBtn);
  }
}
