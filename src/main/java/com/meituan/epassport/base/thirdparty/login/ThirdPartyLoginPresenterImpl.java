package com.meituan.epassport.base.thirdparty.login;

import android.net.Uri;

import com.meituan.epassport.R;
import com.meituan.epassport.base.thirdparty.ThirdPartyFeatures;
import com.meituan.epassport.base.util.ActivityUtils;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.base.util.ToastUtils;

/**
 * With the third-party switch off there is nothing to log in with: a start only says so, and no code
 * is ever kept.
 */
public class ThirdPartyLoginPresenterImpl implements ThirdPartyLoginPresenter {
    private ThirdPartyLoginView view;

    public ThirdPartyLoginPresenterImpl(ThirdPartyLoginView view, int bindType, Uri scanUri) {
        this.view = view;
    }

    @Override
    public void startLogin() {
        if (!ThirdPartyFeatures.isEnabled() && view != null && !ActivityUtils.isActivityInvalid(view.getFragmentActivity())) {
            ToastUtils.showToast(view.getFragmentActivity(), StringUtils.getStringById(R.string.epassport_third_party_unavailable));
        }
    }

    @Override
    public String getAuthToken() {
        return null;
    }

    @Override
    public void onDestroy() {
        view = null;
    }

    @Override
    public void clear() {
        view = null;
    }
}
