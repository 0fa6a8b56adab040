package com.meituan.epassport.base.network.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * expireIn and refreshIn are seconds from issue; the refresh window opens refreshIn seconds after issue
 * and closes at expiry.
 */
@Keep
public class AccessToken implements Serializable {
    private String accessToken;
    private String refreshToken;
    private long expireIn;
    private long refreshIn;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpireIn() {
        return expireIn;
    }

    public long getRefreshIn() {
        return refreshIn;
    }
}
