/*
 * When run, hides the fragment's loading state and shows an upload-failure dialog with retry and
 * cancel buttons, reusing the fragment's single dialog object. Retry is deferred through the
 * fragment's handler. Cancel dismisses the dialog, clears the error flag and cancels verification.
 */
package com.meituan.android.yoda.fragment.face;

import android.view.View;

import com.meituan.android.yoda.YodaResource;
import com.meituan.android.yoda.util.ResourceUtils;
import com.meituan.android.yoda.widget.view.DialogBuilder;

import java.util.List;

class FaceSubFragment$3 implements Runnable {
  final FaceSubFragment this$0;
  
  FaceSubFragment$3(FaceSubFragment paramFaceSubFragment) {
    this.this$0 = paramFaceSubFragment;
  }
  
  @Override
  public void run() {
    this.this$0.hideLoading();
    // With no dialog object nothing is shown, but loading has already been hidden above.
    if (this.this$0.dialog == null)
      return; 
    if (this.this$0.dialog.isShowing())
      this.this$0.dialog.dismiss(); 
    this.this$0.dialog.create(this.this$0.getContext(), DialogBuilder.ButtonType.CONFIRM)
      .setMessage(ResourceUtils.getString(YodaResource.StringRes2.yoda_face_verify_image_upload_fail_message), 17.0F)
      .setMessageGravity(8)
      .setPositiveButton(ResourceUtils.getString(YodaResource.StringRes2.yoda_face_verify_retry), 17, UploadFailRetryClickListener.create(this))
      .setNegativeButton(this.this$0.cancelText, 17, UploadFailCancelClickListener.create(this))
      .setIcons((List)null)
      .show();
  }
  
  /**
   * Defers the retry to a later turn of the fragment's handler instead of running it inside the
   * click.
   */
  static void onUploadFailRetryClick(FaceSubFragment$3 o, View view) {
    o.this$0.handler.post(UploadFailRetryRunnable.create(o));
  }
  
  /**
   * Dismisses the dialog first, then clears the error flag, then restarts verification.
   */
  static void retryAfterUploadFail(FaceSubFragment$3 o) {
    o.this$0.dialog.dismiss();
    o.this$0.isErrorShown = false;
    o.this$0.restartVerify();
  }
  
  static void onUploadFailCancelClick(FaceSubFragment$3 o, View view) {
    o.this$0.dialog.dismiss();
    o.this$0.isErrorShown = false;
    o.this$0.cancelVerify();
  }
}
