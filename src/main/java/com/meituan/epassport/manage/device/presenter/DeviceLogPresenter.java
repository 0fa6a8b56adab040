/*
 * Loads one page of login-log records for the view. fetchLoginLog sends the access token, a login
 * timestamp and a page size through IManagerApi, runs the request on the io scheduler and delivers
 * the outcome on the Android main thread. The view gets showLoading before the request and
 * hideLoading before either callback. Each request's subscription is kept in one
 * CompositeSubscription, which onDestroy clears so pending results no longer reach the view.
 */
package com.meituan.epassport.manage.device.presenter;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.ApiCallback;
import com.meituan.epassport.base.rx.ApiSubscriber;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.manage.device.contract.DeviceLogPresenterContract;
import com.meituan.epassport.manage.device.contract.DeviceLogView;
import com.meituan.epassport.manage.device.model.DeviceLogInfo;
import com.meituan.epassport.manage.network.IManagerApi;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DeviceLogPresenter implements DeviceLogPresenterContract {

    private final DeviceLogView view;
    private final IManagerApi api;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Takes the api as a parameter so another IManagerApi can be supplied; the one-argument
     * constructor uses ManagerApiService.getInstance().
     */
    public DeviceLogPresenter(DeviceLogView view, IManagerApi api) {
        this.view = view;
        this.api = api;
    }

    public DeviceLogPresenter(DeviceLogView view) {
        this(view, ManagerApiService.getInstance());
    }

    public void fetchLoginLog(String accessToken, long timestamp, int pageSize) {
        Map<String, Object> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("loginTimestamp", timestamp);
        map.put("pageSize", pageSize);

        view.showLoading();

        // Each call adds a new subscription without cancelling earlier ones, so overlapping calls
        // run in parallel and each ends with its own hideLoading.
        subscriptions.add(api.getLoginLog(map)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber(new ApiCallback() {
                    @Override
                    public void onNext(Object o) {
                        // The raw Object is cast to EPassportApiResponse; its DeviceLogInfo type
                        // argument is erased and not checked at runtime.
                        handleResponse((EPassportApiResponse) o);
                    }

                    public void handleResponse(EPassportApiResponse<DeviceLogInfo> epassportApiResponse) {
                        view.hideLoading();
                        // Null data goes to onLogLoaded too, which shows it as an empty page.
                        view.onLogLoaded(epassportApiResponse.getData());
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.onLogError(e);
                    }
                }))
        );
    }

    @Override
    public void onUserVisibleChanged(boolean isVisible) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDestroy() {
        // clear unsubscribes every held request but, unlike unsubscribe, leaves the
        // CompositeSubscription usable for later fetches.
        subscriptions.clear();
    }

}
