/*
 * Turns a YodaResult delivered to onSuccess into a SmsRequestCode for the wrapped callback.
 * handleResult first reports most error codes through LoginReporter. Then, if the result carries
 * data with non-empty "type" and "request_code" entries, it builds the code, maps the numeric type
 * and the action string onto small integers, and forwards it. In every other case nothing is
 * forwarded.
 */
package com.meituan.passport.callback;

import android.support.v4.app.f;
import android.text.TextUtils;

import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.response.SmsRequestCode;
import com.meituan.passport.result.ResultCallback;
import com.meituan.passport.utils.LoginReporter;

public class SmsCodeCallback implements ResultCallback {

    private ResultCallback<SmsRequestCode> callback;

    /**
     * Null when the one-argument constructor is used, and then passed as null to reportError.
     */
    private f activity;

    @Override
    public void onSuccess(Object data) {
        // The argument is cast without a check, so only a YodaResult or null may be delivered
        // here.
        handleResult((YodaResult) data);
    }

    public SmsCodeCallback(ResultCallback<SmsRequestCode> callback) {
        this.callback = callback;
    }

    public SmsCodeCallback(f activity, ResultCallback<SmsRequestCode> callback) {
        this.callback = callback;
        this.activity = activity;
    }

    public void handleResult(YodaResult data) {
        // every error except 101190 is reported
        if (data != null && data.error != null && data.error.code != 101190) {

            LoginReporter.getInstance().reportError(activity, 0, data.error.code);
        }

        if (data != null && data.data != null) {
            String type = (String) data.getValue("type");
            String value = (String) data.getValue("request_code");
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(value)) {
                try {
                    SmsRequestCode code = new SmsRequestCode();
                    code.value = value;
                    int numType = Integer.parseInt(type);
                    // Traced: "40" gives type 1, "4" gives type 2, and any other number, such as
                    // "7", leaves code.type at whatever SmsRequestCode set it to.
                    if (numType == 40) {
                        code.type = 1;
                    } else if (numType == 4) {
                        code.type = 2;
                    }
                    String action = (String) data.getValue("action");
                    if (TextUtils.equals(action, "login")) {
                        code.action = 2;
                    } else if (TextUtils.equals(action, "signup")) {
                        code.action = 3;
                    }
                    if (callback != null) {
                        callback.onSuccess(code);
                    }
                } catch (Exception e) {
                    // a malformed type delivers no result
                }
            }
        }
    }
}
