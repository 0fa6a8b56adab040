/*
 * Turns every network failure into an ApiException and hands it, together with the call, to
 * handleApiException, which subclasses implement along with onResponse. Each case ends up as an
 * ApiException with a message the user can read: a null throwable, an ApiException thrown directly
 * or wrapped as the cause, and any other throwable. Each path also logs through YodaLogger.
 */
package com.meituan.passport.callback2;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.passport.R;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.utils.Utils;
import com.meituan.passport.utils.YodaLogger;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;

import java.io.IOException;

public abstract class PassportBaseCallback<T> implements Callback<T> {

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // A null throwable still reaches handleApiException, as a placeholder exception with code
        // -999, so subclasses never receive null. On this path the log entry is written after the
        // dispatch.
        if (t == null) {
            //增加判空保护
            handleApiException(call, new ApiException("unKnow_exception", -999, "unKnown_type"));
            YodaLogger.log("PassportBaseCallback.onFailure", "exception is null", "");
            return;
        }
        String errorMsg = "";
        ApiException exception;
        // An ApiException thrown directly, or found as the cause, is passed on unchanged and keeps
        // its server code and data. In both of these cases errorMsg stays empty in the log.
        if (t instanceof ApiException) {
            exception = (ApiException) t;
        } else if (t.getCause() instanceof ApiException) {
            exception = (ApiException) t.getCause();
        } else {
            errorMsg = t.getMessage();
            String exceptionMsg;
            // The checks run in order and the first match picks the message. An IOException whose
            // message equals the timeout string gets the network-error text. Next, an e.c whose
            // a() returns 10 gets the traffic-limit text, then a system clock error gets its own
            // text. Anything else gets the generic IO error text.
            if (t instanceof IOException && TextUtils.equals(t.getMessage(), Utils.getString(R.string.passport_network_timeout))) {
                exceptionMsg = Utils.getString(R.string.passport_network_error);
            } else if ((t instanceof com.sankuai.meituan.retrofit2.e.c) && ((com.sankuai.meituan.retrofit2.e.c) t).a() == 10) {
                exceptionMsg = Utils.getString(R.string.passport_login_tips_traffic_limit);
            } else if (Utils.isSystemClockError(t)) {
                exceptionMsg = Utils.getString(R.string.passport_login_tips_system_clock_error);
            } else {
                exceptionMsg = Utils.getString(R.string.passport_tips_io_error);
            }
            // Wrapped failures always carry code 0 and an empty data string, along with the
            // original throwable.
            exception = new ApiException(exceptionMsg, t, 0, "");
        }
        YodaLogger.log("PassportBaseCallback.onFailure", "exception code = " + exception.code + ", exception msg = "
                + exception.getMessage(), "throwable message = " + errorMsg);
        handleApiException(call, exception);
    }

    /**
     * handle ApiException
     */
    public abstract void handleApiException(Call<T> call, @NonNull ApiException exception);

    @Override
    public abstract void onResponse(Call<T> call, Response<T> response);
}
