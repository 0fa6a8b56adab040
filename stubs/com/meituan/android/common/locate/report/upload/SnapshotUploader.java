// Stand-in for the location SDK's snapshot uploader (outside code, not served by any registry): hands each snapshot
// to the log-report stand-in under its channel.
package com.meituan.android.common.locate.report.upload;

import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.report.LogReporter;

import java.util.HashMap;
import java.util.Map;

public class SnapshotUploader {
    public static void upload(String channel, Map<String, String> values) {
        LogReporter.report(new Log.Builder("").reportChannel(channel).tag(values.get("logTag"))
                .optional(new HashMap<String, Object>(values)).build());
    }
}
