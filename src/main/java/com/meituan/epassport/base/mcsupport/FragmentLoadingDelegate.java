package com.meituan.epassport.base.mcsupport;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.thirdparty.login.ThirdPartyLoginPresenter;
import com.meituan.epassport.base.thirdparty.login.ThirdPartyLoginView;

import java.lang.ref.WeakReference;

/**
 * showLoading and hideLoading do nothing. getFragmentActivity returns null while activityRef is
 * unassigned or once the activity has been collected.
 */
public class FragmentLoadingDelegate implements ThirdPartyLoginView {

    private WeakReference<FragmentActivity> activityRef;
    ThirdPartyLoginPresenter presenter;

    @Override
    public FragmentActivity getFragmentActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }
}
