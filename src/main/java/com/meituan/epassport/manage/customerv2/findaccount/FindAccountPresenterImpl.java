/*
 * Runs the account lookup and the find-category request for a FindAccountView. Each is an RxJava
 * call made on the io scheduler, with results delivered on the Android main thread. Every request
 * shows loading when subscribed and hides it on both success and error before calling the view.
 * One CompositeSubscription collects them so that unsubscribe can cancel all outstanding requests
 * at once.
 */
package com.meituan.epassport.manage.customerv2.findaccount;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.ApiCallback;
import com.meituan.epassport.base.rx.ApiSubscriber;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.libcore.modules.customerplatform.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customerv2.model.CategoryInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FindAccountPresenterImpl implements FindAccountPresenter {

    /**
     * Holds every request started here. clear() in unsubscribe cancels them and leaves the
     * composite usable for requests added later.
     */
    final private CompositeSubscription subscriptions = new CompositeSubscription();

    private FindAccountView view;

    public FindAccountPresenterImpl(FindAccountView view) {
        this.view = view;
    }

    /**
     * Shared by both search methods. The three values become the customerType, customerCode and
     * customerName fields of the request.
     */
    private void requestAccounts(int customerType, String customerId, String customerName) {
        final Map<String, String> fields = new HashMap<>();

        fields.put("customerType", String.valueOf(customerType));
        fields.put("customerCode", customerId);
        fields.put("customerName", customerName);


        final Subscription subscription = ManagerApiService.getInstance()
                .getCustomerAcctInfos(fields)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .subscribe(new ApiSubscriber(new ApiCallback<EPassportApiResponse<CustomerAccountInfo>>() {
                    @Override
                    public void onNext(EPassportApiResponse<CustomerAccountInfo> response) {
                        view.hideLoading();
                        // A null response, null data, null list or empty list all end in the same
                        // toast without calling onAccountsFound, so the view only ever receives a
                        // non-empty list.
                        if (response == null || response.getData() == null || response.getData().getCustomerAcctInfos() == null
                                || response.getData().getCustomerAcctInfos().size() == 0) {
                            ToastUtils.showMessage(view.getFragmentActivity(), "未找到账号，请确认签约身份信息是否正确");
                        } else {
                            view.onAccountsFound(response.getData().getCustomerAcctInfos());
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        view.hideLoading();
                        // Errors of every type are handed to the view, which decides what, if
                        // anything, to show.
                        view.onAccountError(error);
                    }
                }));
        subscriptions.add(subscription);
    }

    @Override
    public void searchAccounts(int customerType, String customerId, String customerName) {
        requestAccounts(customerType, customerId, customerName);
    }

    @Override
    public void searchAccountByName(int customerType, String customerName) {
        // The code field is sent as an empty string, so only the type and the name value identify
        // the customer.
        requestAccounts(customerType, "", customerName);
    }

    @Override
    public void loadFindCategory(String accountId) {
        final Map<String, String> fields = new HashMap<>();
        fields.put("accountId", accountId);
        final Subscription subscription = ManagerApiService.getInstance()
                .getFindCategory(fields)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .subscribe(new ApiSubscriber(new ApiCallback<EPassportApiResponse<CategoryInfo>>() {
                    @Override
                    public void onNext(EPassportApiResponse<CategoryInfo> response) {
                        view.hideLoading();
                        // getData() is passed on as is and may be null.
                        view.onCategoryLoaded(response.getData());
                    }

                    @Override
                    public void onError(Throwable error) {
                        view.hideLoading();
                        view.onCategoryError(error);
                    }
                }));
        subscriptions.add(subscription);
    }

    @Override
    public void unsubscribe() {
        subscriptions.clear();
    }
}
