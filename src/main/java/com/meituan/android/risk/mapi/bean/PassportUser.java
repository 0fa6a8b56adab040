package com.meituan.android.risk.mapi.bean;

/**
 * A signed-in user as the risk checks see it.
 */
public class PassportUser {
    public String token;
    public String userId;
}
