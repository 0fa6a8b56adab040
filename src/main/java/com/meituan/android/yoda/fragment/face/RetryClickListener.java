/*
 * Turns a click into a call to the fragment's static retry handler, passing the clicked view and
 * the fragment captured when the listener was built.
 */
package com.meituan.android.yoda.fragment.face;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
  private final FaceSubFragment fragment;
  
  private RetryClickListener(FaceSubFragment paramFaceSubFragment) {
    this.fragment = paramFaceSubFragment;
  }
  
  public static View.OnClickListener create(FaceSubFragment paramFaceSubFragment) {
    return new RetryClickListener(paramFaceSubFragment);
  }
  
  @Override
  public void onClick(View paramView) {
    FaceSubFragment.onRetryClick(this.fragment, paramView);
  }
}
