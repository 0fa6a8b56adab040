/*
 * Click listener that hands the fragment's static error handler the clicked view together with a
 * fragment, request code and error that are all fixed when the listener is built.
 */
package com.meituan.android.yoda.fragment.face;

import android.view.View;

import com.meituan.android.yoda.retrofit.Error;

final class ErrorClickListener implements View.OnClickListener {
  private final FaceSubFragment fragment;
  
  private final String requestCode;
  
  private final Error error;
  
  private ErrorClickListener(FaceSubFragment paramFaceSubFragment, String paramString, Error paramError) {
    this.fragment = paramFaceSubFragment;
    this.requestCode = paramString;
    this.error = paramError;
  }
  
  /**
   * Each call builds a new listener, so a dialog button reports the request code and error that
   * were current when that dialog was shown.
   */
  public static View.OnClickListener create(FaceSubFragment paramFaceSubFragment, String paramString, Error paramError) {
    return new ErrorClickListener(paramFaceSubFragment, paramString, paramError);
  }
  
  @Override
  public void onClick(View paramView) {
    FaceSubFragment.onErrorClick(this.fragment, this.requestCode, this.error, paramView);
  }
}
