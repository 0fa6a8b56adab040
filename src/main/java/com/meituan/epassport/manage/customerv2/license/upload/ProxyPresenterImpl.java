/*
 * Turns the agent-verification form's actions into network calls: an SMS code request, an image
 * upload and the final form submission. Each call builds its request, runs it on the io scheduler,
 * delivers results on the Android main thread and reports back to the LicenseUploadView given to
 * the constructor. Every subscription is added to one CompositeSubscription, which unsubscribe
 * clears, so the view calls it when it is destroyed.
 */
package com.meituan.epassport.manage.customerv2.license.upload;

import com.meituan.epassport.base.ErrorRetryHelper;
import com.meituan.epassport.base.rx.ApiCallback;
import com.meituan.epassport.base.rx.ApiSubscriber;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.libcore.modules.customerplatform.model.UploadFileInfo;
import com.meituan.epassport.libcore.modules.customerplatform.view.ImageUploadView;
import com.meituan.epassport.manage.network.ManagerApiService;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.aa;
import com.sankuai.meituan.retrofit2.af;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ProxyPresenterImpl implements LicenseUploadContract {
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private LicenseUploadView view;

    public ProxyPresenterImpl(LicenseUploadView view) {
        this.view = view;
    }

    @Override
    public void submitLicenseInfo(String accountId, String findCategory, int interCode, String mobile) {
        Map<String, String> params = new HashMap<>();

        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        params.put("interCode", String.valueOf(interCode));
        params.put("mobile", mobile);

        requestSmsCode(params);
    }

    /**
     * Errors go first to handleSmsError through onErrorResumeNext, so the subscriber's onError
     * sees only what the Observable returned by the retry helper emits. On success the progress is
     * hidden and onUploadComplete is called on the view.
     */
    private void requestSmsCode(final Map<String, String> params) {
        Subscription subscription = ManagerApiService.getInstance().sendCustomerSmsCode(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .onErrorResumeNext(throwable -> handleSmsError(params, throwable))
                .subscribe(new ApiSubscriber(new ApiCallback() {
                    @Override
                    public void onNext(Object response) {
                        // The raw callback value is cast to EPassportApiResponse before the typed
                        // handler runs.
                        onSubscribeSuccess((EPassportApiResponse) response);
                    }

                    public void onSubscribeSuccess(EPassportApiResponse<NormalResponse> response) {
                        view.hideLoading();
                        view.onUploadComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.onError(e);
                    }
                }));
        subscriptions.add(subscription);
    }

    /**
     * Hides the progress before handing the error to ErrorRetryHelper; if the helper invokes the
     * callback, requestSmsCode runs again with the map it supplies and adds a new subscription to
     * the same composite.
     */
    private Observable handleSmsError(final Map params, final Throwable e) {
        view.hideLoading();

        return ErrorRetryHelper.handleError(view.getFragmentActivity(),
                e, params, params1 -> requestSmsCode(params1));
    }

    @Override
    public void uploadImage(final ImageUploadView imageUploadView, File file) {
        final RequestBody requestFile = af.a(file, "multipart/form-data");
        final aa.b fileBody = aa.b.a("file", file.getName(), requestFile);
        // The view is set to UPLOADING on subscribe, then to SUCCEED with the server's file info
        // or to FAILED; in both outcomes the LicenseUploadView callback runs before the state
        // change.
        Subscription subscription = ManagerApiService.getInstance().uploadFile(fileBody)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setUploadingState(imageUploadView))
                .subscribe(
                        response -> onUploadSuccess(imageUploadView, response),
                        e -> onUploadError(imageUploadView, e));
        subscriptions.add(subscription);
    }

    private static void setUploadingState(ImageUploadView imageUploadView) {
        imageUploadView.updateState(ImageUploadView.State.UPLOADING, null);
    }

    /**
     * Casts the response data to UploadFileInfo and gives the same FileInfo both to the view
     * callback and to the SUCCEED state.
     */
    private void onUploadSuccess(ImageUploadView imageUploadView, EPassportApiResponse response) {
        view.onImageUploaded(imageUploadView, ((UploadFileInfo) response.getData()).getFile());
        imageUploadView.updateState(ImageUploadView.State.SUCCEED, ((UploadFileInfo) response.getData()).getFile());
    }

    private void onUploadError(ImageUploadView imageUploadView, Throwable e) {
        view.onImageUploadFailed(imageUploadView, e);
        imageUploadView.updateState(ImageUploadView.State.FAILED, null);
    }

    @Override
    public void submitEnterpriseInfo(String accountId, String findCategory, String legalPersonName, String legalPersonIdNumber, String agentName, String agentIdNumber, int interCode, String phone, String smsCode, UploadFileInfo.FileInfo licenseInfo, UploadFileInfo.FileInfo changeInfo) {
        // A raw Map is used, so agentInterCode is stored as an Integer rather than as text. Both
        // FileInfo arguments must be non-null, which the fragment checks; changeInfo is the
        // authorization image and licenseInfo the business-license image.
        Map params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("findCategory", findCategory);
        params.put("legalPersonName", legalPersonName);
        params.put("legalPersonIDNumber", legalPersonIdNumber);
        params.put("agentName", agentName);
        params.put("agentIDNumber", agentIdNumber);
        params.put("agentInterCode", interCode);
        params.put("agentMobile", phone);
        params.put("smsCode", smsCode);
        params.put("changeBookId", changeInfo.getFileId());
        params.put("changeBookUrl", changeInfo.getFileUrl());
        params.put("licenseId", licenseInfo.getFileId());
        params.put("licenseUrl", licenseInfo.getFileUrl());

        // Success only hides the progress; every error, including code 2002 that the fragment
        // treats as moving to the next step, goes to onSubmitError.
        Subscription subscription = ManagerApiService.getInstance().submitVerifiyInfo(params)
                .compose(ResponseTransformer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .subscribe(new ApiSubscriber(new ApiCallback() {
                    @Override
                    public void onNext(Object response) {
                        onSubscribeSuccess((EPassportApiResponse) response);
                    }

                    public void onSubscribeSuccess(EPassportApiResponse<NormalResponse> response) {
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.onSubmitError(e);
                    }
                }));
        subscriptions.add(subscription);

    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }


    /**
     * clear() unsubscribes every running request but leaves the composite usable, so later calls
     * can still add subscriptions.
     */
    @Override
    public void unsubscribe() {
        subscriptions.clear();
    }

    public void onResume() {

    }

}
