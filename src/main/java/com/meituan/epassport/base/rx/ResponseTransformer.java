/*
 * create lifts each sign-in answer into an Observable and turns a null answer or one with an error
 * into a ServerException, so only successful envelopes reach subscribers. The filter and check
 * methods are predicates for later steps of the login chains: each returns true to let the answer
 * through, or else reports to the view or the onFailure callback and returns false.
 */
package com.meituan.epassport.base.rx;

import com.meituan.epassport.R;
import com.meituan.epassport.base.login.LoginView;
import com.meituan.epassport.base.loginandsignup.LoginOrSignUpView;
import com.meituan.epassport.base.network.exception.ServerException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.util.StringUtils;

import rx.Observable;
import rx.functions.Action1;

/**
 * Turns error answers into ServerException, and checks login answers before they are taken as a
 * login: an answer without a token means no account matched, one with needVerity still needs a check.
 */
public class ResponseTransformer {
    /**
     * Code of the error built when an answer still needs verification; callers can compare
     * ServerException.code with it.
     */
    public static final int CODE_NEED_VERIFY = 1010;

    public static <T extends EPassportApiResponse<?>> Observable.Transformer<T, T> create() {
        // flatMap lets each answer become either itself or an error that ends the stream.
        return source -> source.flatMap(response -> {
            if (response == null) {
                // Code -1 is used here for a missing answer, with the network-error text.
                return Observable.error(new ServerException(-1, StringUtils.getStringById(R.string.epassport_network_error), null));
            }
            if (!response.isSuccess()) {
                // The error's data goes along, e.g. the accounts list of a 1046 answer.
                return Observable.error(new ServerException(response.getError().code,
                        response.getError().message, response.getData()));
            }
            return Observable.just(response);
        });
    }

    /**
     * Passes only when data is a TokenBaseModel with a non-null accessToken; otherwise the view
     * gets the account-not-exist text. onSuccess is not called here.
     */
    public static Boolean filterAccountResult(LoginView view, EPassportApiResponse response, Action1<TokenBaseModel> onSuccess) {
        if (hasToken(response)) {
            return true;
        }
        view.onAccountNotFound(StringUtils.getStringById(R.string.epassport_account_not_exist));
        return false;
    }

    /**
     * The mobile path uses the same token check as the account path.
     */
    public static Boolean filterMobileResult(LoginView view, EPassportApiResponse response, Action1<TokenBaseModel> onSuccess) {
        return filterAccountResult(view, response, onSuccess);
    }

    /**
     * Passes when data is not a TokenBaseModel or needVerity is false; otherwise onLoginFailed
     * receives a ServerException with code 1010.
     */
    public static Boolean filterAccountNeedsVerify(LoginView view, EPassportApiResponse response, Action1<TokenBaseModel> onSuccess) {
        if (!needsVerify(response)) {
            return true;
        }
        view.onLoginFailed(needVerifyError());
        return false;
    }

    public static Boolean filterMobileNeedsVerify(LoginView view, EPassportApiResponse response, Action1<TokenBaseModel> onSuccess) {
        return filterAccountNeedsVerify(view, response, onSuccess);
    }

    /**
     * Same token test, but a failure goes to onFailure as a ServerException with code -1 and the
     * account-not-exist text; view is not used.
     */
    public static Boolean checkLogin(LoginOrSignUpView view, EPassportApiResponse response, Action1<Throwable> onFailure) {
        if (hasToken(response)) {
            return true;
        }
        onFailure.call(new ServerException(-1, StringUtils.getStringById(R.string.epassport_account_not_exist), null));
        return false;
    }

    /**
     * Verification check for the login-or-sign-up flow, which reports code 1010 through onFailure.
     */
    public static Boolean checkSwitch(LoginOrSignUpView view, EPassportApiResponse response, Action1<Throwable> onFailure) {
        if (!needsVerify(response)) {
            return true;
        }
        onFailure.call(needVerifyError());
        return false;
    }

    /**
     * instanceof also rejects null data, so an empty successful envelope counts as having no
     * token.
     */
    private static boolean hasToken(EPassportApiResponse response) {
        return response.getData() instanceof TokenBaseModel
                && ((TokenBaseModel) response.getData()).getAccessToken() != null;
    }

    private static boolean needsVerify(EPassportApiResponse response) {
        return response.getData() instanceof TokenBaseModel && ((TokenBaseModel) response.getData()).getNeedVerity();
    }

    private static ServerException needVerifyError() {
        return new ServerException(CODE_NEED_VERIFY, StringUtils.getStringById(R.string.epassport_need_verify), null);
    }
}
