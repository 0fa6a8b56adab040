/*
 * Runs the login request for the add-account screen and reports to AddAccountView. The request
 * passes through the response transformer. Any error is then offered to ErrorRetryHelper with a
 * callback that starts the whole login again. The response is then mapped and its token saved on
 * an io thread before the view hears of success on the main thread. All subscriptions, including
 * those started by retries, go into one CompositeSubscription that unsubscribe clears.
 */
package com.meituan.epassport.manage.addaccount;

import com.meituan.epassport.base.ErrorRetryHelper;
import com.meituan.epassport.base.datastore.TokenStore;
import com.meituan.epassport.base.network.EPassportBaseApiService;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.rx.ApiCallback;
import com.meituan.epassport.base.rx.ApiSubscriber;
import com.meituan.epassport.base.rx.ResponseMapper;
import com.meituan.epassport.base.rx.ResponseTransformer;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AddAccountPresenter implements AddAccountPresenterContract {
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private AddAccountView view;

    public AddAccountPresenter(AddAccountView view) {
        this.view = view;
    }

    @Override
    public void login(String username, String password) {
        Map<String, String> param = new HashMap<>();
        param.put("login", username);
        param.put("password", password);
        doLogin(param);

    }

    /**
     * The scheduler hops matter. Error recovery runs on the main thread because it calls
     * hideLoading on the view. Saving the token runs on an io thread, and the stream then switches
     * back to the main thread for the view callbacks.
     */
    private void doLogin(Map<String, String> loginParam) {
        subscriptions.add(EPassportBaseApiService.getInstance().accountLogin(loginParam)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(error -> recoverFromError(loginParam, error))
                .observeOn(Schedulers.io())
                .map(ResponseMapper.create())
                // persists the token before the result is delivered
                .filter(response -> saveToken(response))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiSubscriber(new ApiCallback() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onNext(Object o) {
                        // The mapped response arrives as Object and is cast back to a token
                        // response before the view is told.
                        onSuccess((EPassportApiResponse<TokenBaseModel>) o);
                    }

                    public void onSuccess(EPassportApiResponse<TokenBaseModel> response) {
                        view.hideLoading();
                        view.onLoginSuccess(response.getData());
                    }

                    @Override
                    public void onError(Throwable error) {
                        view.hideLoading();
                        view.onLoginError(error);
                    }
                })));
    }
    /**
     * Hides loading first, then returns whatever observable ErrorRetryHelper builds. Its retry
     * callback calls doLogin with the same parameters, which adds a fresh subscription instead of
     * resubscribing this one.
     */
    private <T> Observable<T> recoverFromError(Map loginParam, Throwable error) {
        view.hideLoading();
        return ErrorRetryHelper.handleError(view.getFragmentActivity(), error, loginParam, par -> this.doLogin(par));
    }

    /**
     * Always returns true, so the filter never drops a response; it only stores the response's
     * data, cast to TokenBaseModel, as a side step.
     */
    private static Boolean saveToken(EPassportApiResponse result) {
        TokenStore.saveToken((TokenBaseModel) result.getData());
        return true;
    }

    public void attach() {
    }

    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void unsubscribe() {
        // clear keeps the CompositeSubscription usable, so a later login still runs.
        subscriptions.clear();
    }
}
