/*
 * Handles a JS bridge call by asking UserCenter to refresh user info for the hosting activity,
 * then replying to the page.
 */
package com.meituan.passport.jsbridge;

import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.meituan.passport.UserCenter;

public class UpdateUserInfo extends BaseJsHandler {
    @Override
    public void exec() {
        // With no host or no activity, the method returns without calling jsCallback, so the page
        // gets no reply.
        if (jsHost() == null || jsHost().getActivity() == null) {
            return;
        }

        UserCenter userCenter = UserCenter.getInstance(jsHost().getContext());
        userCenter.updateUserInfo(jsHost().getActivity());

        jsCallback();
    }

    @Override
    public String getSignature() {
        return "fFsP4/k1WbETDT+JP+5JbAZpabiGtRgNfOGDzXH9tjJfqsFFIvhMivsWDZLZ2dfBTuurTifK9f3sWIGyVTqrBA==";
    }
}
