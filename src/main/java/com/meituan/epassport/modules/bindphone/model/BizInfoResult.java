package com.meituan.epassport.modules.bindphone.model;

/**
 * The account data a phone bind works on, kept in AccountGlobal between its screens.
 */
public class BizInfoResult {
}
