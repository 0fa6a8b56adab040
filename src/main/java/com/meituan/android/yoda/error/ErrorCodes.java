/*
 * Sorts numeric server error codes into groups by a linear search over fixed arrays, and builds
 * the message shown for limit codes. isKnownCode and isRetryableCode both accept pass codes and
 * retry codes. However, isRetryableCode applies the retry list only when the session stored under
 * the request code has response data whose category is not "GROUP". Every cancel code is also a
 * limit code, and every limit code is also a tip code. Message text comes from string resources
 * through ResourceUtils.
 */
package com.meituan.android.yoda.error;

import android.text.TextUtils;

import com.meituan.android.yoda.YodaResource;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.session.SessionStore;
import com.meituan.android.yoda.util.ResourceUtils;

public final class ErrorCodes {

    /**
     * A code in this list counts as retryable in isRetryableCode without any session check.
     */
    private static final int[] verifyPassCodes = {
            121001, 121002, 121003, 121005, 121006, 121007, 121018, 121044, 121045, 121049,
            121070, 121114, 121071, 121099, 121000, 1211111, 121123, 121124, 121125, 121126,
    };

    /**
     * isKnownCode always reads this list, but isRetryableCode reads it only when the session check
     * passes. A code that is in both lists, such as 121114, takes the unconditional pass-code
     * path.
     */
    private static final int[] retryCodes = {
            121004, 121009, 121010, 121011, 121036, 121040, 121042, 121043, 121046, 121050,
            121051, 121052, 121053, 121055, 121056, 121114, 121057, 121058, 121061, 121064,
            121065, 121066, 121067, 121086, 121087, 121088, 121098, 121099, 121094, 121103,
            121104, 121038, 121183, 121184, 121185,
    };

    /**
     * This list contains every limit code. isTipCode also accepts 1210000, which is the code
     * isSessionInvalid tests for.
     */
    private static final int[] tipCodes = {
            121080, 121081, 121090, 121091, 121079, 121084, 121095, 121008, 121100, 121101,
            121102, 121116, 121122, 121141, 121143, 121178, 121179, 121146, 121147, 121149,
            121097, 121139,
    };

    private static final int[] cancelCodes = {
            121100, 121101, 121102, 121079,
    };

    private static final int[] limitCodes = {
            121084, 121100, 121101, 121102, 121079,
    };

    /**
     * Cancel codes are a subset of limit codes, so a true result here means isLimitCode and
     * isTipCode are also true.
     */
    public static boolean isCancelCode(int code) {
        for (int item : cancelCodes) {
            if (item == code) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLimitCode(int code) {
        for (int item : limitCodes) {
            if (item == code) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSuccess(int code) {
        return code == 0;
    }

    public static boolean isTipCode(int code) {
        for (int item : tipCodes) {
            if (item == code) {
                return true;
            }
        }
        // 1210000 is not in tipCodes but is still reported as a tip code: isTipCode(1210000) gets
        // through the loop and returns true here.
        return 1210000 == code;
    }

    public static boolean isKnownCode(int code) {
        for (int item : verifyPassCodes) {
            if (item == code) {
                return true;
            }
        }
        for (int item : retryCodes) {
            if (item == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for any pass code whatever the requestCode is. For example, 121001 gives true
     * even when no session exists, while 121004 gives true only if the session check below passes.
     */
    public static boolean isRetryableCode(int code, String requestCode) {
        for (int item : verifyPassCodes) {
            if (item == code) {
                return true;
            }
        }
        // retry codes do not apply to sessions of the "GROUP" category
        if(SessionStore.get(requestCode) != null
                && SessionStore.get(requestCode).response.data != null
                && !"GROUP".equals(SessionStore.get(requestCode).response.data.get("category"))){
            // All three session conditions must hold, so a missing session or null response data
            // makes every retry code non-retryable.
            for (int item : retryCodes) {
                if (item == code) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isSessionInvalid(Error error) {
        return error != null && 1210000 == error.code;
    }

    /**
     * True only for code 121117, and only when the error carries a non-empty requestCode. A null
     * error returns false.
     */
    public static boolean isSpecialCode(Error error) {
        if (error == null || TextUtils.isEmpty(error.requestCode)) {
            return false;
        }

        if (error.code == 121117) {
            return true;
        }
        return false;
    }

    /**
     * Returns an empty string, never null, when error is null or its code is not a limit code.
     * Code 121084 gets the personalised face-verify text, and the other limit codes, such as
     * 121100, get the generic failure text.
     */
    public static String getErrorTips(Error error) {
        String tips = "";
        if (error != null && isLimitCode(error.code)) {
            if (error.code == 121084) {
                tips = getFaceVerifyErrorTips(error);
            } else {
                tips = ResourceUtils.getString(YodaResource.StringRes2.yoda_face_verify_fail_tips);
            }
        }
        return tips;
    }

    /**
     * realName and identityNum must both be non-empty to fill the formatted message. If either is
     * empty or null, the default text with no personal details is used.
     */
    private static String getFaceVerifyErrorTips(Error error) {
        String tips;
        if (!TextUtils.isEmpty(error.realName) && !TextUtils.isEmpty(error.identityNum)) {
            tips = ResourceUtils.getString(YodaResource.StringRes2.yoda_face_verify_error_tips,
                                   error.realName, error.identityNum);
        } else {
            tips = ResourceUtils.getString(YodaResource.StringRes2.yoda_face_verify_error_def_tips);
        }
        return tips;
    }
}
