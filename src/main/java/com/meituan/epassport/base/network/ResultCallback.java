package com.meituan.epassport.base.network;

/**
 * The logout callback under the name the Flutter account channel uses.
 */
public interface ResultCallback extends LogoutCallback {
}
