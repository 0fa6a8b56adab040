/*
 * Drives a device-management screen with two requests through IManagerApi: fetchManageInfo loads
 * the device information, and logoutDevice logs out the device identified by a uuid. Both show
 * loading first, run on the io scheduler, return to the main thread, hide loading and then call
 * the matching success or error method of the view. Their subscriptions share one
 * CompositeSubscription, so onDestroy cancels whichever requests are still running.
 */
package com.meituan.epassport.manage.device.presenter;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.rx.ApiCallback;
import com.meituan.epassport.base.rx.ApiSubscriber;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.manage.device.contract.DeviceManagePresenterContract;
import com.meituan.epassport.manage.device.contract.DeviceManageView;
import com.meituan.epassport.manage.device.model.DeviceManageInfo;
import com.meituan.epassport.manage.network.IManagerApi;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DeviceManagePresenter implements DeviceManagePresenterContract {
    private final DeviceManageView view;
    private final IManagerApi api;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * The two-argument form accepts any IManagerApi; the one-argument form falls back to
     * ManagerApiService.getInstance().
     */
    public DeviceManagePresenter(DeviceManageView view, IManagerApi api) {
        this.view = view;
        this.api = api;
    }

    public DeviceManagePresenter(DeviceManageView view) {
        this(view, ManagerApiService.getInstance());
    }

    /**
     * Sends the same three parameters, under the same keys, as the login-log request, but to
     * getLoginDevice.
     */
    public void fetchManageInfo(String accessToken, long timestamp, int pageSize) {
        Map<String, Object> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("loginTimestamp", timestamp);
        map.put("pageSize", pageSize);

        view.showLoading();

        subscriptions.add(api.getLoginDevice(map)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber(new ApiCallback() {

                    @Override
                    public void onNext(Object o) {
                        handleResponse((EPassportApiResponse) o);
                    }

                    public void handleResponse(EPassportApiResponse<DeviceManageInfo> epassportApiResponse) {
                        view.hideLoading();
                        // When the response carries no data, only hideLoading runs. The view gets
                        // neither onManageInfoLoaded nor onManageInfoError, so it keeps whatever
                        // it showed before.
                        if (epassportApiResponse.getData() != null) {
                            view.onManageInfoLoaded(epassportApiResponse.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.onManageInfoError(e);
                    }
                }))
        );
    }

    /**
     * Both parameters are strings, hence Map<String, String>; neither the uuid nor the token is
     * checked here before the request is built.
     */
    public void logoutDevice(String accessToken, String uuid) {
        Map<String, String> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("accessToken", accessToken);

        view.showLoading();

        subscriptions.add(api.logoutByDevice(map)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber(new ApiCallback() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((EPassportApiResponse) o);
                    }

                    // Success is signalled by the response arriving at all; the NormalResponse
                    // body is not read.
                    public void handleResponse(EPassportApiResponse<NormalResponse> epassportApiResponse) {
                        view.hideLoading();
                        view.onLogoutSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.onLogoutError(e);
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
        // clear cancels both kinds of pending request at once and leaves the container reusable.
        subscriptions.clear();
    }

}
