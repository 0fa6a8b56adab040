/*
 * Loads the find-account category for one account and hands it to a CategoryView. loadCategory
 * sends the account id to the find-category endpoint, runs the request on the io scheduler and
 * delivers the result on the Android main thread. The view shows loading on subscribe and hides it
 * on either outcome. Each request's subscription goes into one CompositeSubscription so that
 * unsubscribe can drop every pending call.
 */
package com.meituan.epassport.manage.customerv2.findcategory;

import com.meituan.epassport.base.rx.ApiCallback;
import com.meituan.epassport.base.rx.ApiSubscriber;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.manage.customerv2.model.CategoryInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CategoryPresenter implements CategoryLoader {

    private CategoryView view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public CategoryPresenter(CategoryView view) {
        this.view = view;
    }

    @Override
    public void loadCategory(String accountId) {
        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        subscriptions.add(ManagerApiService.getInstance().getFindCategory(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .subscribe(new ApiSubscriber<>(new ApiCallback<EPassportApiResponse<CategoryInfo>>() {
                    @Override
                    public void onResponse(EPassportApiResponse<CategoryInfo> data) {
                        view.hideLoading();
                        view.showCategory(data.getData());
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showError(e);
                    }
                }))
        );
    }

    @Override
    public void unsubscribe() {
        // clear() unsubscribes the pending calls but leaves the composite usable, so a later
        // loadCategory still works; calling unsubscribe() on the composite would cancel every
        // later add at once.
        subscriptions.clear();
    }
}
