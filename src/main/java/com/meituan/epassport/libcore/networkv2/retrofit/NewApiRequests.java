/*
 * Wraps raw EPassportNewApi calls for the older screens. api fetches the service. login and
 * sendCode pass a call through ResponseTransformer and reduce its answer to what a screen needs.
 * Both run the work on the IO scheduler and deliver on the main thread. toUser makes the User a
 * screen gets from a login.
 */
package com.meituan.epassport.libcore.networkv2.retrofit;

import com.meituan.epassport.R;
import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.base.network.ApiServiceFactory;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.rx.ResponseTransformer;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.libcore.networkv2.model.NormalResponse;
import com.meituan.epassport.modules.login.model.SendSmsResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The older screens' requests over EPassportNewApi, answered on the main thread. An error answer
 * arrives as a ServerException.
 */
public final class NewApiRequests {
    private NewApiRequests() {
    }

    /**
     * Looks the service up from the factory on every call rather than keeping it.
     */
    public static EPassportNewApi api() {
        return ApiServiceFactory.getInstance().getService(EPassportNewApi.class);
    }

    /** A login answer without a token (no account for the phone) fails as well. */
    public static <T extends TokenBaseModel> Observable<T> login(Observable<EPassportApiResponse<T>> request) {
        // Transforming first means the token check below only sees answers that got through
        // ResponseTransformer.
        return request.compose(ResponseTransformer.<EPassportApiResponse<T>>create())
                .map(response -> {
                    // A missing body and a body without an access token both fail with code -1 and
                    // the account-not-exist message, so subscribers handle them like any other
                    // server error.
                    if (response.getData() == null || response.getData().getAccessToken() == null) {
                        throw new ServerException(-1, StringUtils.getStringById(R.string.epassport_account_not_exist), null);
                    }
                    return response.getData();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** A code request the service took answers result 1. */
    public static Observable<SendSmsResult> sendCode(Observable<EPassportApiResponse<NormalResponse>> request) {
        // The answer body is discarded; reaching the map is all that counts.
        return request.compose(ResponseTransformer.<EPassportApiResponse<NormalResponse>>create())
                .map(response -> new SendSmsResult(1))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static User toUser(TokenBaseModel model) {
        // The User is named by the business account's login, so the model must carry a bizAcct.
        return new User(model.getBizAcct().getLogin(), model);
    }
}
