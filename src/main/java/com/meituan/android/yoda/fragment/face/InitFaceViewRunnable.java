/*
 * When run, calls the fragment's initFaceView, so that setup can be posted or delayed through a
 * handler instead of running at once.
 */
package com.meituan.android.yoda.fragment.face;

final class InitFaceViewRunnable implements Runnable {
  private final FaceSubFragment fragment;
  
  private InitFaceViewRunnable(FaceSubFragment paramFaceSubFragment) {
    this.fragment = paramFaceSubFragment;
  }
  
  public static Runnable create(FaceSubFragment paramFaceSubFragment) {
    return new InitFaceViewRunnable(paramFaceSubFragment);
  }
  
  @Override
  public void run() {
    this.fragment.initFaceView();
  }
}
