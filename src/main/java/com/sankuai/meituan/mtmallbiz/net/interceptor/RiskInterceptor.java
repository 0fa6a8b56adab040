/*
 * Chooses a signing interceptor for each request: if the risk library reports itself available for
 * the MT channel, its interceptor handles the request, otherwise NVCandyInterceptor does. Both
 * delegates are created lazily once and shared by every RiskInterceptor. A delegate that throws
 * while setting up turns into a single emitted response carrying -1 and the exception instead of
 * an error.
 */
package com.sankuai.meituan.mtmallbiz.net.interceptor;

import android.content.Context;

import com.dianping.nvnetwork.Response;
import com.dianping.nvnetwork.RxInterceptor;
import com.meituan.android.common.mtguard.wtscore.plugin.sign.interceptors.NVCandyInterceptor;
import com.sankuai.meituan.mtmallbiz.utils.Logger;

import rx.Observable;

public class RiskInterceptor implements RxInterceptor {

    private static final String TAG = "e";

    private final Context context;

    public RiskInterceptor(final Context context) {
        this.context = context;
    }

    @Override
    public Observable<Response> intercept(final a_2 chain) {
        // Checked on every request, so availability can change between calls and pick a different
        // delegate.
        boolean available = com.meituan.android.risk.mapi.RiskChecker.check(context,
                com.meituan.android.risk.mapi.RiskChecker.RiskChannel.MT);
        Logger.log(TAG, "risk is available: " + available);
        // 风控不可用时退回到 NVCandyInterceptor
        final RxInterceptor delegate;
        if (available) {
            delegate = InterceptorHolder.getRiskInterceptor(context);
        } else {
            delegate = InterceptorHolder.getCandyInterceptor(context);
        }

        try {
            return delegate.intercept(chain);
        } catch (Exception e) {
            return Observable.just(
                    new Response.a_2()
                            .c(-1)
                            .a(e)
                            .a());
        }
    }

    /**
     * Double-checked locking on volatile fields makes each delegate be built at most once; the
     * context given by the first caller is kept for the rest of the process.
     */
    private static class InterceptorHolder {
        private volatile static RxInterceptor riskInterceptor = null;
        private volatile static RxInterceptor candyInterceptor = null;

        private static RxInterceptor getRiskInterceptor(final Context context) {
            if (riskInterceptor == null) {
                synchronized (InterceptorHolder.class) {
                    if (riskInterceptor == null) {
                        riskInterceptor = new com.meituan.android.risk.mapi.intercept.RiskInterceptor(context);
                    }
                }
            }

            return riskInterceptor;
        }

        private static RxInterceptor getCandyInterceptor(final Context context) {
            if (candyInterceptor == null) {
                synchronized (InterceptorHolder.class) {
                    if (candyInterceptor == null) {
                        candyInterceptor = new NVCandyInterceptor(context);
                    }
                }
            }

            return candyInterceptor;
        }
    }
}
