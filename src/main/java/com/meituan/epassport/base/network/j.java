package com.meituan.epassport.base.network;

/**
 * The logout callback under the short name the app's web and dialog screens use.
 */
public interface j extends LogoutCallback {
}
