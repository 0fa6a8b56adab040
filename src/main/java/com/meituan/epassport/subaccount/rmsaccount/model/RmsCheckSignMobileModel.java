package com.meituan.epassport.subaccount.rmsaccount.model;

import android.support.annotation.Keep;

/**
 * Answer to the rms flow's phone check and sign-up; no screen reads its fields.
 */
@Keep
public class RmsCheckSignMobileModel {
}
