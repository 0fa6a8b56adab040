/*
 * Turns a click into a call to the fragment's static confirm handler, passing the clicked view and
 * the fragment captured when the listener was built.
 */
package com.meituan.android.yoda.fragment.face;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
  private final FaceSubFragment fragment;
  
  private ConfirmClickListener(FaceSubFragment paramFaceSubFragment) {
    this.fragment = paramFaceSubFragment;
  }
  
  public static View.OnClickListener create(FaceSubFragment paramFaceSubFragment) {
    return new ConfirmClickListener(paramFaceSubFragment);
  }
  
  @Override
  public void onClick(View paramView) {
    FaceSubFragment.onConfirmClick(this.fragment, paramView);
  }
}
