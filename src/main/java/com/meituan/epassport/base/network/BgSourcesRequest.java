/*
 * Fetches the business account's bg sources for the stored token and reports either the list or a
 * failure through BgSourcesCallback.
 */
package com.meituan.epassport.base.network;

import android.support.annotation.NonNull;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.rx.ApiCallback;
import com.meituan.epassport.base.rx.ApiSubscriber;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BgSourcesRequest {
    /**
     * The request runs on io and the callback runs on the main thread. Unlike LogoutRequest2, the
     * response does not pass through ResponseTransformer, so handleResponse reports a failure when
     * getData() or getBizAcct() is null.
     */
    public static void fetchBgSources(@NonNull final BgSourcesCallback callback) {
        // getBgSources is wrapped in withCredentials, so the account provider's name and token are
        // stored in the params holder before this token is posted as the form field.
        EPassportBaseApiService.getInstance().getBgSources(EPassportSdkManager.getToken()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber<EPassportApiResponse<TokenBaseModel>>(new ApiCallback<EPassportApiResponse<TokenBaseModel>>() {
                    @Override
                    public void onNext(EPassportApiResponse<TokenBaseModel> result) {
                        handleResponse(result);
                    }

                    private void handleResponse(EPassportApiResponse<TokenBaseModel> response) {
                        // All three missing levels are folded into one IllegalStateException, so
                        // the caller handles an empty response on the same failure path as a
                        // network error.
                        if (response == null || response.getData() == null || response.getData().getBizAcct() == null) {
                            callback.onBgSourcesFailed(new IllegalStateException("bg sources response has no data"));
                            return;
                        }
                        callback.onBgSourcesReceived(response.getData().getBizAcct().getBgSources());
                    }


                    @Override
                    public void onError(Throwable error) {
                        // Errors reaching this callback, including a failed credential lookup in
                        // withCredentials, are forwarded without wrapping.
                        callback.onBgSourcesFailed(error);
                    }
                }));
    }
}
