/*
 * The default onError2 does nothing, so implementers need not override it.
 */
package com.meituan.epassport.manage.customerv2.findcategory;

public interface ErrorListener {
    default void onError2(Throwable e) {
    }
}
