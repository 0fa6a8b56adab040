package com.meituan.epassport.manage.customer;

/**
 * Why the customer find-account flow runs: to reset a forgotten password or to rebind the phone.
 */
public enum AuthFlowType {
    FORGET_PASSWORD,
    REBIND
}
