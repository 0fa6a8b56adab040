/*
 * Sends a new contact name to the manager API on behalf of ModifyNameView. changeName shows
 * loading and runs the request on the io scheduler. On the main thread it then either stores the
 * name through TokenStore and reports success, or reports the error. The subscription is held in a
 * CompositeSubscription that onDestroy clears.
 */
package com.meituan.epassport.manage.modifyname;

import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.base.rx.ApiCallback;
import com.meituan.epassport.base.rx.ApiSubscriber;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.manage.network.IManagerApi;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ModifyNamePresenter implements ModifyNamePresenterContract {

    private final ModifyNameView view;
    private final IManagerApi managerApi;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public ModifyNamePresenter(ModifyNameView view, IManagerApi api) {
        this.view = view;
        this.managerApi = api;
    }

    public ModifyNamePresenter(ModifyNameView view) {
        this(view, ManagerApiService.getInstance());
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // clear unsubscribes the current requests but leaves the composite usable, so a later
        // changeName can still add a new one.
        subscriptions.clear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    public void changeName(final String name) {
        Map<String, String> data = new HashMap<>();
        data.put("name", name);
        // Loading is shown before the request and hidden in both callbacks, so either outcome
        // clears it.
        view.showLoading();
        subscriptions.add(
                managerApi.modifyName(data)
                        .compose(ResponseTransformer.create())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<NormalResponse>>() {
                            @Override
                            public void onNext(EPassportApiResponse<NormalResponse> response) {
                                view.hideLoading();
                                // The name is stored before onNameModified runs, so anything the
                                // view does on success already sees the new value, and on error
                                // nothing is stored.
                                TokenStore.saveName(name);
                                view.onNameModified();
                            }

                            @Override
                            public void onError(Throwable error) {
                                view.hideLoading();
                                view.showNameError(error);
                            }
                        }))
        );
    }

}
