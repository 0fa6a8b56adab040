/*
 * Performs the network calls for the phone-verification step through ManagerApiService with
 * RxJava: work runs on the io scheduler and results are delivered on the Android main thread.
 * There are three flows: load the current account, send an SMS code, and verify the entered code.
 * Each one reports back to the ForgotPasswordView and then hides loading. Every subscription joins
 * one CompositeSubscription, which clearSubscriptions empties. Sending may go through
 * ErrorRetryHelper, whose retry reissues the same request without showing loading again.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.ConfigHolder;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.ErrorRetryHelper;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.manage.customer.mvp.base.BaseCustomerPresenter;
import com.meituan.epassport.manage.forgot.model.BizAccountInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PhoneVerifyPresenterImpl extends BaseCustomerPresenter implements IForgotPasswordPresenter {

	/**
	 * clear() unsubscribes the members but leaves the composite usable, so loads started on a
	 * later resume are still tracked.
	 */
	private final CompositeSubscription subscriptions = new CompositeSubscription();
	private final ForgotPasswordView view;

	public PhoneVerifyPresenterImpl(ForgotPasswordView view) {
		super(view);
		this.view = view;
	}

	public void loadAccountInfo() {
		Subscription subscription = ManagerApiService.getInstance()
				.getCurrentAccountInfo(EPassportSdkManager.getToken())
				.compose(ResponseTransformer.create())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(view::showLoading)
				.subscribe(this::handleAccountInfo, this::handleAccountError);
		subscriptions.add(subscription);
	}

	private void handleAccountInfo(EPassportApiResponse<BizAccountInfo> infoResponse) {
		view.hideLoading();
		// The response wrapper is unwrapped to its biz account, which the view keeps as its
		// bizInfo.
		view.onBizInfoLoaded(infoResponse.getData().getBizAccount());
	}

	private void handleAccountError(Throwable e) {
		view.hideLoading();
		view.onBizInfoError(e);
	}

	public void sendSmsCode(int countryCode, String phone) {
		Map<String, String> presetParams = new HashMap<>();
		// Only these three fields are sent: partType from the config, partKey fixed at "0", and
		// the SDK login. The first attempt shows loading.
		presetParams.put("partType", String.valueOf(ConfigHolder.INSTANCE.getConfig().getPartType()));
		presetParams.put("partKey", String.valueOf(0));
		presetParams.put("login", EPassportSdkManager.getLogin());
		this.requestSmsCode(presetParams, true);
	}

	private void requestSmsCode(Map<String, String> params, boolean showLoading) {
		// on error the helper may resolve it and retry the request without the loading indicator
		Subscription subscription = ManagerApiService.getInstance().findPasswordSendSms(params)
				.compose(ResponseTransformer.create())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.onErrorResumeNext(e -> this.onSmsRequestError(params, e))
				.doOnSubscribe(() -> this.toggleLoading(showLoading))
				.subscribe(this::handleSmsSent, this::handleSmsError);
		subscriptions.add(subscription);
	}

	/**
	 * The helper's observable takes the place of the failed stream, so what it emits or signals
	 * reaches handleSmsSent or handleSmsError. This runs after observeOn, so hideLoading is called
	 * on the main thread.
	 */
	private <T> Observable<T> onSmsRequestError(Map params, Throwable e) {
		view.hideLoading();
		return ErrorRetryHelper.handleError(view.getFragmentActivity(), e, params, response -> retrySmsRequest(params, response));
	}

	/**
	 * A retry sends the original params again with loading off, so the spinner hidden in
	 * onSmsRequestError is not shown a second time.
	 */
	private void retrySmsRequest(Map<String, String> params, Map<String, String> verify) {
		this.requestSmsCode(params, false);
	}

	/**
	 * With false, nothing is shown, but the handlers still call hideLoading.
	 */
	private void toggleLoading(boolean showProgress) {
		if (showProgress) {
			view.showLoading();
		}
	}

	private void handleSmsSent(EPassportApiResponse response) {
		view.hideLoading();
		view.onSmsCodeSent();
	}

	private void handleSmsError(Throwable e) {
		view.hideLoading();
		view.onSmsCodeError(e);
	}

	public void verifySmsCode(int countryCode, String phone, String code) {
		Map<String, String> params = new HashMap<>();
		// The same identifying fields as the send request, plus the code the user typed.
		params.put("login", EPassportSdkManager.getLogin());
		params.put("smsCode", code);
		params.put("partType", String.valueOf(ConfigHolder.INSTANCE.getConfig().getPartType()));
		params.put("partKey", String.valueOf(0));
		this.requestVerifySms(params);
	}

	private void requestVerifySms(Map<String, String> params) {
		// No loading is shown on subscribe for this request, though both handlers hide it.
		Subscription subscription = ManagerApiService.getInstance().findPasswordVerifySms(params)
				.subscribeOn(Schedulers.io())
				.compose(ResponseTransformer.create())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::handleVerifySuccess, this::handleVerifyError);
		subscriptions.add(subscription);
	}

	private void handleVerifySuccess(EPassportApiResponse response) {
		view.hideLoading();
		view.onVerifySuccess();
	}

	private void handleVerifyError(Throwable e) {
		view.hideLoading();
		view.onVerifyError(e);
	}

	@Override
	public void clearSubscriptions() {
		// Called from the fragment's onDestroy.
		this.subscriptions.clear();
	}

	public void onViewReady() {

	}

	@Override
	public void onVisibilityChanged(boolean isVisibleToUser) {

	}
}
