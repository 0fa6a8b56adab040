package com.meituan.epassport.subaccount.rmsaccount.model;

import android.support.annotation.Keep;

/**
 * Answer to a sign-up code request of the rms flow; no screen reads its fields.
 */
@Keep
public class RmsSignUpSmsModel {
}
