/*
 * Callback contract for token refresh: a BaseView that receives either the new RefreshToken or the
 * error.
 */
package com.meituan.epassport.base.network;

import com.meituan.epassport.base.network.model.RefreshToken;
import com.meituan.epassport.base.ui.BaseView;

public interface RefreshTokenCallback extends BaseView {
    void onRefreshSuccess(RefreshToken tokenInfo);

    void onRefreshError(Throwable throwable);
}
