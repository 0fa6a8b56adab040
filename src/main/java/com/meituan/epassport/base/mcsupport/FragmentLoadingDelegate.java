package com.meituan.epassport.base.mcsupport;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.base.thirdparty.mvp.ThirdPartyPresenter;
import com.meituan.epassport.base.thirdparty.mvp.ThirdPartyView;

import java.lang.ref.WeakReference;

/**
 * showLoading and hideLoading do nothing. activityRef must be assigned before getFragmentActivity
 * is called, which returns null once the activity has been collected.
 */
public class FragmentLoadingDelegate implements ThirdPartyView {

    private WeakReference<FragmentActivity> activityRef;
    ThirdPartyPresenter presenter;

    @Override
    public FragmentActivity getFragmentActivity() {
        return activityRef.get();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }
}
