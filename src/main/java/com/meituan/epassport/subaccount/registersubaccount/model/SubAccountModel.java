package com.meituan.epassport.subaccount.registersubaccount.model;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * Answer to creating a sub-account; the screens only need to know it succeeded.
 */
@Keep
public class SubAccountModel implements Serializable {
}
