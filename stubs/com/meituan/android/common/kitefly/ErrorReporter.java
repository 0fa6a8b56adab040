// Stand-in for the log-report SDK's internal error reporter (outside code, not served by any registry): a throttled
// reporter for the SDK's own errors.
package com.meituan.android.common.kitefly;

class ErrorReporter extends ThrottledReporter {
    ErrorReporter(String tag, int maxCount, long intervalMillis) {
        super(tag, maxCount, intervalMillis);
    }
}
