/*
 * Turns a click into a call to the fragment's static cancel handler, passing the clicked view and
 * the fragment captured when the listener was built.
 */
package com.meituan.android.yoda.fragment.face;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
  private final FaceSubFragment fragment;
  
  private CancelClickListener(FaceSubFragment paramFaceSubFragment) {
    this.fragment = paramFaceSubFragment;
  }
  
  public static View.OnClickListener create(FaceSubFragment paramFaceSubFragment) {
    return new CancelClickListener(paramFaceSubFragment);
  }
  
  @Override
  public void onClick(View paramView) {
    FaceSubFragment.onCancelClick(this.fragment, paramView);
  }
}
