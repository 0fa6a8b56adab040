package com.meituan.epassport.manage.customer.model;

import android.support.annotation.Keep;

/**
 * Answer of a customer find-account request whose fields no screen of this build reads.
 */
@Keep
public class RecognizeLicenseInfo {
}
