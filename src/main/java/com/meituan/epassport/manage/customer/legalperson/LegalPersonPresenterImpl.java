/*
 * Carries out the legal-person step's three network calls for a LegalPersonView and sends each
 * outcome back to it. Each call builds its request, runs it on the io scheduler, and delivers it
 * on the Android main thread. The view's loading indicator is shown when the call is subscribed
 * and hidden on every success or error path. Every Subscription goes into one
 * CompositeSubscription, so a single unsubscribe cancels all requests still in flight. Load and
 * verify report failures through separate view methods. Submit does not look at the response body.
 */
package com.meituan.epassport.manage.customer.legalperson;

import com.meituan.epassport.base.rx.ApiCallback;
import com.meituan.epassport.base.rx.ApiSubscriber;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.util.ToastUtils;
import com.meituan.epassport.manage.customer.model.LegalPersonInfo;
import com.meituan.epassport.manage.customer.model.LegalPersonResultInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class LegalPersonPresenterImpl implements LegalPersonPresenter {
    /**
     * Holds every request started by this presenter until unsubscribe clears it.
     */
    private final CompositeSubscription subscriptions;
    private LegalPersonView view;

    public LegalPersonPresenterImpl(LegalPersonView view) {
        subscriptions = new CompositeSubscription();
        this.view = view;
    }

    /**
     * Nothing runs here; requests start only when the view calls load, verify or submit.
     */
    public void subscribe() {

    }

    @Override
    public void onHiddenChanged(boolean isHidden) {

    }

    @Override
    public void unsubscribe() {
        // In RxJava 1, clear unsubscribes and removes every pending request but keeps the
        // composite usable, so later calls can still add to it.
        subscriptions.clear();
    }

    @Override
    public void loadLegalPersonInfo(String pNo) {
        Subscription subscription = ManagerApiService.getInstance()
                .getLegalPersonInfo(pNo)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> view.showLoading())
                .subscribe(new ApiSubscriber(new ApiCallback() {
                    @Override
                    public void onNext(Object obj) {
                        // ApiCallback passes results as Object, so the cast picks the response
                        // type this request returns.
                        handleResponse((EPassportApiResponse<LegalPersonInfo>) obj);
                    }

                    public void handleResponse(EPassportApiResponse<LegalPersonInfo> response) {
                        view.hideLoading();
                        // A null response or null data shows a toast instead of the info. Loading
                        // has already been hidden either way.
                        if (response == null || response.getData() == null) {
                            ToastUtils.showMessage(view.getFragmentActivity(), "");
                        } else {
                            view.showLegalPersonInfo(response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showLoadError(e);
                    }
                }));
        subscriptions.add(subscription);
    }

    @Override
    public void verifyLegalPersonInfo2(String pNo, String name, String idNo, String phone) {
        // The request code is sent under "requestCode" and the ID number under "identityId".
        Map<String, String> params = new HashMap<>();
        params.put("requestCode", pNo);
        params.put("name", name);
        params.put("identityId", idNo);
        params.put("phone", phone);

        Subscription subscription = ManagerApiService.getInstance()
                .verifyLegalPersonInfo(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> view.showLoading())
                .subscribe(new ApiSubscriber(new ApiCallback() {
                    @Override
                    public void onNext(Object obj) {
                        handleResponse((EPassportApiResponse<LegalPersonResultInfo>) obj);
                    }

                    public void handleResponse(EPassportApiResponse<LegalPersonResultInfo> response) {
                        view.hideLoading();
                        if (response == null || response.getData() == null) {
                            ToastUtils.showMessage(view.getFragmentActivity(), "");
                        } else {
                            view.showVerifyResult(response.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.showVerifyError(e);
                    }
                }));
        subscriptions.add(subscription);
    }

    @Override
    public void submitLegalPersonInfo(String accountId, String pNo, String responseCode, int type, boolean forgetPassword) {
        // Values are Object because resetPassword is a boolean while customerType is a string,
        // e.g. type 2 becomes "2".
        Map<String, Object> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("requestCode", pNo);
        params.put("responseCode", responseCode);
        params.put("customerType", String.valueOf(type));
        params.put("resetPassword", forgetPassword);

        Subscription subscription = ManagerApiService.getInstance()
                .infoSubmit(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> view.showLoading())
                .subscribe(o -> onSubmitSuccess((EPassportApiResponse) o),
                        this::onSubmitError);
        subscriptions.add(subscription);
    }

    private void onSubmitSuccess(EPassportApiResponse response) {
        view.hideLoading();
        view.openCheckingFragment();
    }

    private void onSubmitError(Throwable throwable) {
        view.hideLoading();
        view.showSubmitError(throwable);
    }
}
