/*
 * Data of a token-renewal answer, wrapping the new AccessToken that TokenFetcher stores.
 */
package com.meituan.epassport.base.network.model;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class RefreshToken implements Serializable {
    private AccessToken accessToken;

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
