/*
 * Read by ResponseTransformer: a null accessToken makes a login count as account not found, and
 * needVerity set to true turns it into a verification error with code 1010.
 */
package com.meituan.epassport.base.network.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * What a login or sign-up answers: the token, the business account and the follow-up steps it needs.
 */
@Keep
public class TokenBaseModel implements Serializable {
    private AccessToken accessToken;
    private AccountInfo bizAcct;
    private NeedChangeModel needChange;
    /**
     * Its name is the JSON key this flag is read from; it is false when the key is absent.
     */
    private boolean needVerity;

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccountInfo getBizAcct() {
        return bizAcct;
    }

    public void setBizAcct(AccountInfo bizAcct) {
        this.bizAcct = bizAcct;
    }

    public NeedChangeModel getNeedChange() {
        return needChange;
    }

    public boolean getNeedVerity() {
        return needVerity;
    }

    public void setNeedVerity(boolean needVerity) {
        this.needVerity = needVerity;
    }
}
