/*
 * Scans a QR code for scan login: the CaptureActivity camera screen passes each decode to
 * handleDecodeResult, which parses the text as APPScanCodeBean JSON and has ScanQRLoginPresenter
 * register the scan with the SDK token. On success the ids go as extras to
 * EPassportScanConfirmLoginActivity and this screen closes; on failure scanning resumes after 500
 * ms. Text that fails to parse goes to the presenter as an invalid code.
 */
package com.meituan.epassport.libcore.modules.loginbyscan;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;

import com.google.gson.Gson;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.DecodeResult;
import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.R;
import com.meituan.epassport.libcore.modules.model.APPScanCodeBean;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.utils.ToastUtils;

public class EPassportScanQRActivity extends CaptureActivity implements ScanQRView {

  private ProgressDialog progressDialog;

  private ScanQRPresenter loginPresenter;

  private String uniqueId;
  private String uuid;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before content is set, so this precedes super.onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    loginPresenter = new ScanQRLoginPresenter(this);

    initDialog();
  }

  private void initDialog() {
    progressDialog = new ProgressDialog(this);
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(true);
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.setMessage(getString(R.string.epassport_dialog_loading));
  }

  @Override
  protected void handleDecodeResult(DecodeResult rawResult) {

    // An empty decode resumes scanning after 100 ms and never reaches Gson.
    if (rawResult == null || TextUtils.isEmpty(rawResult.getText())) {
      restartPreviewAfterDelay(100L);
      return;
    }

    final Gson gson = new Gson();

    APPScanCodeBean codeBean = null;
    try {
      codeBean = gson.fromJson(rawResult.getText(), APPScanCodeBean.class);
    } catch (Exception e) {
      // content is not a scan-login payload
      loginPresenter.handleInvalidQrCode(rawResult.getText());
      return;
    }

    // Gson returns null for the text "null"; that, or a missing presenter, just resumes scanning.
    if (codeBean == null || loginPresenter == null) {
      restartPreviewAfterDelay(100L);
      return;
    }

    // Kept in fields because appScanSuccess runs later and forwards them to the confirm screen.
    uniqueId = codeBean.getUniqueId();
    uuid = codeBean.getUuid();

    loginPresenter.appScan(EPassportSDK.getInstance().getToken(this), uniqueId, uuid);
  }

  /**
   * Shows a fixed toast and closes the scanner; msg is not displayed.
   */
  @Override
  public void invalidQrCode(String msg) {
    ToastUtils.showLong(this, "无效二维码，请重新扫描");
    finish();
  }

  @Override
  public FragmentActivity getFragmentActivity() {
    return this;
  }

  /**
   * The isShowing guards make repeated show or hide calls harmless.
   */
  @Override
  public void showLoading() {
    if (!progressDialog.isShowing()) {
      progressDialog.show();
    }
  }

  @Override
  public void hideLoading() {
    if (progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  @Override
  public void appScanSuccess() {
    Intent intent = new Intent(this, EPassportScanConfirmLoginActivity.class);
    intent.putExtra("unique_id", uniqueId);
    intent.putExtra("uuid", uuid);
    startActivity(intent);
    finish();
  }

  @Override
  public void appScanFail(Throwable e) {
    // Only server error code 12001 has its message shown; every failure resumes the preview after
    // 500 ms.
    if (e instanceof ServerException) {
      final ServerException exception = (ServerException) e;
      if (exception.code == 12001) {
        ToastUtils.showShort(this, exception.message);
      }
    }
    restartPreviewAfterDelay(500L);
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (loginPresenter != null) {
      loginPresenter.onPause();
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (loginPresenter != null) {
      loginPresenter.onDestroy();
    }
  }
}
