/*
 * Flow kinds; CustomerManagerActivity chooses its step fragments from these.
 */
package com.meituan.epassport.libcore.modules.customerplatform;

public enum  WorkType {
    NORMAL,
    FORGET_PASSWORD,
    REBIND
}
