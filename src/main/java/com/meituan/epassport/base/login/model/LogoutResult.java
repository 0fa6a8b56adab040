package com.meituan.epassport.base.login.model;

import android.support.annotation.Keep;

/**
 * Data of a logout answer; only its success matters.
 */
@Keep
public class LogoutResult {
}
