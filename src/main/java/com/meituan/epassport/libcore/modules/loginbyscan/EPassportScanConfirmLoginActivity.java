/*
 * Asks the user to confirm or cancel a scanned login. The unique id and uuid come as intent extras
 * from EPassportScanQRActivity; either button sends them, the SDK token and a flag (1 confirm, 2
 * cancel) to ScanConfirmLoginPresenter. Success closes the screen; a failure shows the server
 * message and closes only after a cancel.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.theme.config.ThemeConfig;
import com.meituan.epassport.utils.ToastUtils;

public class EPassportScanConfirmLoginActivity extends FragmentActivity implements
    ScanConfirmView {

  private ProgressDialog progressDialog;

  private ScanConfirmPresenter loginPresenter;

  private String uniqueId;
  private String uuid;

  /**
   * Marks that the last press was cancel, so confirmFail closes the screen after a failed cancel
   * but stays open after a failed confirm; both results clear it.
   */
  private boolean isCancelBtn = false;

  private TextView cancelBtn;
  private TextView confirmBtn;

  private static final int CONFIRM_TYPE = 1;
  private static final int CANCEL_TYPE = 2;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    loginPresenter = new ScanConfirmLoginPresenter(this);
    setContentView(R.layout.epassport_scan_confirm_activity_layout);

    initView();
    initData();
    initDialog();
  }

  private void initView() {
    cancelBtn = (TextView) findViewById(R.id.cancel_btn);
    confirmBtn = (TextView) findViewById(R.id.confirm_btn);

    int buttonColor = ThemeConfig.getButtonColor();
    // -1 is treated as no configured color; any other value is used as a color resource id through
    // ContextCompat.
    if (buttonColor != -1) {
      confirmBtn.setBackgroundColor(ContextCompat.getColor(this, buttonColor));
    }

    cancelBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        accountLogin(CANCEL_TYPE);
        isCancelBtn = true;
      }
    });

    confirmBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        accountLogin(CONFIRM_TYPE);
      }
    });
  }

  /**
   * Fields stay null when there is no intent or an extra is missing, and are passed on as they
   * are.
   */
  private void initData() {
    Intent intent = getIntent();
    if (intent != null) {
      uniqueId = intent.getStringExtra("unique_id");
      uuid = intent.getStringExtra("uuid");
    }
  }

  private void initDialog() {
    progressDialog = new ProgressDialog(this);
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(true);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setMessage(getString(R.string.epassport_dialog_loading));
  }

  /**
   * The token is fetched at each press, so every request uses the SDK's current token.
   */
  private void accountLogin(int flag) {

    if (loginPresenter != null) {
      loginPresenter.confirmLogin(EPassportSDK.getInstance().getToken(this)
          , flag, uniqueId, uuid);
    }
  }


  /**
   * Confirm and cancel both end here on success, clearing the flag and closing.
   */
  @Override
  public void confirmSuccess() {
    isCancelBtn = false;
    finish();
  }

  /**
   * Errors that are not ServerException give no toast.
   */
  @Override
  public void confirmFail(Throwable e) {
    if (e instanceof ServerException) {
      final ServerException exception = (ServerException) e;
      ToastUtils.showShort(this, exception.message);
    }
    if (isCancelBtn) {
      isCancelBtn = false;
      finish();
    }
  }

  @Override
  public FragmentActivity getFragmentActivity() {
    return this;
  }

  @Override
  public void showLoading() {
  }

  @Override
  public void hideLoading() {
  }

  @Override
  protected void onPause() {
    super.onPause();
    loginPresenter.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    loginPresenter.onDestroy();
  }
}
