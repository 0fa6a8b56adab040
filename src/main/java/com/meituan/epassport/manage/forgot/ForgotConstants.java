/*
 * Maps a forgot-flow user type and an account input type to a fixed string, using two lookups with
 * the same branch structure. A pair that selects the third tag therefore also selects the third
 * code of the same user type.
 */
package com.meituan.epassport.manage.forgot;

public class ForgotConstants {
    // Returns the key for the given user type and input type, or "" for an unknown user type.
    public static String getTag(int forgotUserType, int accountInputType) {
        String bid = "";
        // Only user types 1 and 2 are matched. Any other value leaves the result as the empty
        // string set above, whatever the input type.
        switch (forgotUserType) {
            case 2:
                if (accountInputType == 0) {
                    bid = "c_zcfttpbk";
                } else if (accountInputType == 1) {
                    bid = "c_f67equv8";
                } else {
                    bid = "c_pgewb66i";
                }
                break;
            case 1:
                if (accountInputType == 0) {
                    bid = "c_urq7mieh";
                } else if (accountInputType == 1) {
                    bid = "c_fas57u0t";
                } else {
                    bid = "c_r9unl5q4";
                }
                break;
            default:
                break;
        }
        return bid;
    }

    // Returns the code for the given user type and input type, or "" for an unknown user type.
    public static String getCode(int forgotUserType, int accountInputType) {
        String code = "";
        // The branches mirror getTag exactly, so callers that take both values for one pair get
        // results from matching branches.
        switch (forgotUserType) {
            case 2:
                if (accountInputType == 0) {
                    code = "40629587";
                } else if (accountInputType == 1) {
                    code = "40629592";
                } else {
                    code = "40629595";
                }
                break;
            case 1:
                if (accountInputType == 0) {
                    code = "40629561";
                } else if (accountInputType == 1) {
                    code = "40629565";
                } else {
                    code = "40629573";
                }
                break;
            default:
                break;
        }
        return code;
    }
}
