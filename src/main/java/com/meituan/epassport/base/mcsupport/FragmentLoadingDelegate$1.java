/*
 * Lifecycle observer that, when its owner reaches ON_DESTROY, calls onDestroy on the presenter
 * held by val$delegate; both must be set before that event.
 */
package com.meituan.epassport.base.mcsupport;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;

class FragmentLoadingDelegate$1 implements LifecycleObserver {
    FragmentLoadingDelegate val$delegate;

    // 页面销毁时释放presenter
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        this.val$delegate.presenter.onDestroy();
    }
}
