/*
 * Tracks per-request HTTP traffic and drives daily traffic reporting. Network hooks take an ID
 * from nextRequestId, open a record with startRecord, fill it through the record and detail
 * setters, and close it with finishRecord or failRecord. Closing moves the record out of the
 * shared records map and into messages on the single-threaded executor. start schedules a sweep of
 * stale records and, when traffic is switched on, enables the monitor and, in the main process,
 * uploads earlier days' stored per-process totals. Report triggers post reportDay onto the
 * executor, which merges native and API collectors into one report with ratios.
 */
package com.meituan.metrics.traffic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.StorageOptions;
import com.meituan.android.common.metricx.lifecycle.MetricxDispatcher;
import com.meituan.android.common.metricx.lifecycle.MetricxRegistry;
import com.meituan.android.common.metricx.utils.MetricxLogger;
import com.meituan.android.common.metricx.utils.StorageCleaner;
import com.meituan.metrics.MetricsManager;
import com.meituan.metrics.config.MetricsConfigSwitch;
import com.meituan.metrics.config.MonitorConfig;
import com.meituan.metrics.report.ReportDispatcher;
import com.meituan.metrics.traffic.detail.TrafficDetailCalculator;
import com.meituan.metrics.util.TimeUtil;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.meituan.retrofit2.ext.RetrofitState;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class TrafficMonitor implements MetricxRegistry.AppStateListener, MetricxRegistry.SessionListener,
        MetricxDispatcher.DispatcherListener {
    /**
     * Static, so IDs are unique across all users of this class in the process; the first ID is 1.
     */
    private static final AtomicInteger requestIdGenerator = new AtomicInteger(0);

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile TrafficMonitor instance;

    /**
     * Cleanup, stored-day uploads, daily reports and record messages all run on this one thread,
     * in the order they are posted.
     */
    public static final TrafficProcessor executor =
            new TrafficProcessor(Jarvis.newSingleThreadScheduledExecutor("metrics-traffic"));

    /**
     * Open records keyed by request ID. Entries leave only through finishRecord, failRecord or
     * cleanupTask. A concurrent map because network threads write to it while the cleanup task
     * iterates on the executor.
     */
    private final ConcurrentHashMap<Integer, TrafficRecord> records = new ConcurrentHashMap<>();

    /**
     * Set only by start, once traffic is switched on. recordOther and onReportTrigger drop their
     * work while it is false.
     */
    private volatile AtomicBoolean enabled = new AtomicBoolean(false);

    /**
     * Total keys that reportDailyRecord leaves out when merging other processes' files. For these
     * keys the report keeps only the current process's value.
     */
    private static final List totalTrafficKeys = Arrays.asList(
            "mobile.traffic.background.total",
            "mobile.traffic.foreground.total",
            "mobile.traffic.mobile.total",
            "mobile.traffic.wifi.total",
            "mobile.traffic.daily.total.upstream",
            "mobile.traffic.daily.total.downstream");

    private TrafficMonitor() {
    }

    public static TrafficMonitor getInstance() {
        if (instance == null) {
            synchronized (TrafficMonitor.class) {
                if (instance == null) {
                    instance = new TrafficMonitor();
                }
            }
        }
        return instance;
    }

    public void start(final Context context) {
        // Posted before the switch check, so the sweep is scheduled even when traffic monitoring
        // is off.
        executor.postDelayed(cleanupTask, 30 * 60 * 1000L);  // 30min后清理过期的Record(若有)

        if (!MetricsConfigSwitch.getInstance().isTrafficEnabled()) {
            return;
        }
        NativeTrafficCollector.getInstance().init(context);

        TrafficTraceManager.getInstance().init();

        if (ProcessUtils.isMainProcess(context)) {
            scheduleReport();  // 8s后开始检查函数
        }

        // Set before the listeners are registered, so a callback arriving right after registration
        // passes the enabled check.
        enabled.compareAndSet(false, true);

        MetricxRegistry.getInstance().register((MetricxRegistry.SessionListener) this, false);
        MetricxRegistry.getInstance().register((MetricxRegistry.AppStateListener) this, false);
        MetricxDispatcher.getInstance().register(this);
    }

    int nextRequestId() {
        return requestIdGenerator.incrementAndGet();
    }

    void startRecord(int requestId, String url) {
        if (!MetricsConfigSwitch.getInstance().isTrafficEnabled()) {
            return;
        }

        // A reused ID replaces the earlier record. When traffic is off, no record is created and
        // every later call for this ID returns early.
        records.put(requestId, new TrafficRecord(url));
    }

    void recordRequestHeaders(final int requestId, final String method, final Map<String, List<String>> headers) {
        TrafficRecord record = records.get(requestId);
        if (record == null) {
            return;
        }
        record.setRequestHeaders(method, headers);
    }

    void recordRequestBodySize(int requestId, long bodySize) {
        TrafficRecord record = records.get(requestId);
        if (record == null) {
            return;
        }
        // Negative sizes are clamped, so a size of -1 is stored as 0.
        record.setRequestBodySize(Math.max(0, bodySize));
    }

    void recordResponse(int requestId, int statusCode, String protocol, Map<String, List<String>> headers) {
        TrafficRecord record = records.get(requestId);
        if (record == null) {
            return;
        }

        // -1 means the type has not been detected yet. Detection runs on the first response;
        // because detectType also returns -1 for an empty URL, such a record is tried again on any
        // later response.
        if (record.type == -1) {
            record.type = detectType(record.url, headers);
        }

        // A negative responseDuration means no response has been timed yet. For example, a start
        // time of 1000 and a current time of 1350 give 350 ms.
        if (record.detail != null && record.detail.responseDuration < 0) {
            record.detail.requestStartTime = record.startTime;
            record.detail.responseStartTime = System.currentTimeMillis();
            record.detail.responseDuration = record.detail.responseStartTime - record.detail.requestStartTime;
        }
        record.setResponseCode(statusCode);
        record.setResponseHeaders(protocol, headers);
        // Any status other than 200, including other 2xx codes, closes the record as failed with a
        // null error. Because the record is removed, the later recordResponseBodySize and
        // finishRecord calls for this ID do nothing.
        if (statusCode != 200) {
            this.failRecord(requestId, null);
        }
    }

    void recordResponseBodySize(int requestId, long bodySize) {
        TrafficRecord record = records.get(requestId);
        if (record == null) {
            return;
        }

        record.setResponseBodySize(Math.max(0, bodySize));
    }

    /**
     * Checks run in order and the first match wins: web regex plus a CSS, HTML or JavaScript
     * content type gives 1, the resource regex gives 0, the API regex gives 2, and anything else
     * gives 3. A missing config also gives 3. For example, a URL matching both the web and
     * resource patterns but served as image/png returns 0.
     */
    private int detectType(final String url, Map<String, List<String>> headers) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }

        MonitorConfig config = MetricsManager.getInstance().getConfig();
        if (config == null) {
            return 3;
        }

        final String cssJsHtmlPattern = config.getWebRegex();
        if (matchesPattern(cssJsHtmlPattern, url)) {
            String contentType = null;
            if (headers != null) {
                // The lookup uses the exact key "Content-Type", and only its first value is
                // examined.
                List<String> contentTypeList = headers.get("Content-Type");
                if (contentTypeList != null && contentTypeList.size() > 0) {
                    contentType = contentTypeList.get(0);
                }
            }

            if (!TextUtils.isEmpty(contentType)) {
                if (contentType.contains("text/css") ||
                        contentType.contains("text/html") ||
                        contentType.contains("application/x-javascript") ||
                        contentType.contains("application/javascript")) {
                    return 1;
                }
            }
        }

        final String resPattern = config.getResRegex();
        if (matchesPattern(resPattern, url)) {
            return 0;
        }

        final String apiPattern = config.getApiRegex();
        if (matchesPattern(apiPattern, url)) {
            return 2;
        }

        return 3;
    }

    void finishRecord(int requestId) {
        TrafficRecord record = records.get(requestId);
        if (record == null) {
            return;
        }
        // The record is removed before the config check, so when records are disabled it is simply
        // dropped.
        records.remove(requestId);

        MonitorConfig config = MetricsManager.getInstance().getConfig();
        if (config != null && config.isTrafficRecordDisabled()) {
            return;
        }

        record.endTime = System.currentTimeMillis();
        record.duration = record.endTime - record.startTime;

        // Both flags can be true: a record with detail whose detail.passHttp is set is sent as
        // both message 1002 and message 1000.
        boolean isPassDetail = record.detail != null;
        boolean isPassHttp = record.detail == null || record.detail.passHttp;
        // pass detail info
        if (isPassDetail) {
            // The detail message is delayed by the calculated threshold. A zero or negative
            // threshold sends it at once.
            long allThresholdTime = TrafficDetailCalculator.calculateThresholdTime(record.detail);
            if (allThresholdTime > 0) {
                executor.sendMessageDelayed(1002, record, allThresholdTime);
            } else {
                executor.sendMessage(1002, record);
            }
        }
        // pass http info and notify the native host listeners
        if (isPassHttp) {
            executor.sendMessage(1000, record);

            // Native host listeners run synchronously on the caller's thread, after the message
            // has been queued.
            for (final TrafficListener listener : TrafficTraceRegistry.getInstance().getNativeHostTraces()) {
                listener.onTrafficRecord(record);
            }
        }
    }

    void failRecord(final int requestId, Throwable error) {
        // remove both looks up and takes the record, so a second failRecord for the same ID
        // returns here.
        TrafficRecord record = records.remove(requestId);
        if (record == null) {
            return;
        }

        boolean isPassDetail = record.detail != null;
        boolean isPassHttp = record.detail == null || record.detail.passHttp;

        // Unlike finishRecord, this path ignores the disable switch, leaves endTime and duration
        // unset, and does not call native host listeners.
        if (isPassDetail) {
            // Fills in response timing when no response arrived, for example on a connection
            // error. The current time is used as the response start.
            if (record.detail != null && record.detail.responseDuration < 0) {
                record.detail.requestStartTime = record.startTime;
                record.detail.responseStartTime = System.currentTimeMillis();
                record.detail.responseDuration = record.detail.responseStartTime - record.detail.requestStartTime;
            }
            record.detail.error = error;
            long allThresholdTime = TrafficDetailCalculator.calculateThresholdTime(record.detail);
            if (allThresholdTime > 0) {
                executor.sendMessageDelayed(1002, record, allThresholdTime);
            } else {
                executor.sendMessage(1002, record);
            }
        }
        if (isPassHttp) {
            executor.sendMessage(1000, record);
        }
    }

    void setRecordDetail(int requestId, TrafficRecord.TrafficRecordDetail detail) {
        TrafficRecord record = records.get(requestId);
        if (record == null) {
            return;
        }

        // The Retrofit state is captured at the moment the detail is attached, and only when the
        // calculator enables it.
        record.setDetail(detail);

        if (detail != null) {
            if (TrafficDetailCalculator.isRetrofitStateEnabled()) {
                detail.retrofitState = RetrofitState.current();
            }
        }
    }

    /**
     * Returns null once the record has been finished, failed or swept.
     */
    TrafficRecord getRecord(int requestId) {
        return records.get(requestId);
    }

    /**
     * Both collectors add into one map for the given day, and nothing is reported if neither adds
     * a value. After dispatch, daily page listeners receive upstream plus downstream, so 2000 and
     * 8000 give 10000.
     */
    private void reportDay(final String day) {
        HashMap<String, Long> reportValues = new HashMap<>();

        NativeTrafficCollector.getInstance().collect(day, reportValues);

        ApiTrafficCollector.getInstance().collect(day, reportValues);

        if (reportValues.size() == 0) {
            return;
        }

        final TrafficReport trafficReport = new TrafficReport(reportValues, day);
        fillTrafficRatios(reportValues, trafficReport);

        ReportDispatcher.getInstance().report(trafficReport);

        long uploadFlow = reportValues.get("mobile.traffic.daily.total.upstream");
        long downloadFlow = reportValues.get("mobile.traffic.daily.total.downstream");

        final long allTraffic = uploadFlow + downloadFlow;

        // The trace report is sent only when a "Collect" trace state exists for that day.
        if (TrafficTraceManager.getInstance().hasTraceState("Collect", day)) {
            TrafficTraceManager.getInstance().reportTraffic("Total", day, uploadFlow, downloadFlow);
        }

        for (final DailyTrafficListener listener : TrafficTraceRegistry.getInstance().getPageTraces()) {
            listener.onDailyTraffic(allTraffic, day);
        }
    }

    /**
     * The totals are doubles, so the ratios are fractions. For example, API-category upstream of
     * 200 + 100 against a total upstream of 1200 gives 0.25. Five category keys are summed into
     * the API share. A zero total leaves that direction's ratios at their default values.
     */
    private void fillTrafficRatios(final HashMap<String, Long> data, final TrafficReport trafficReport) {
        long apiUpstream = 0, apiDownstream = 0;
        long nativeUpstream = 0, nativeDownstream = 0;
        double upstream = 0, downstream = 0;

        for (Map.Entry<String, Long> entry : data.entrySet()) {
            String key = entry.getKey();
            Long value = entry.getValue();
            switch (key) {
                case "mobile.traffic.daily.total.upstream":
                    upstream = value;
                    break;
                case "mobile.traffic.daily.total.downstream":
                    downstream = value;
                    break;
                case "mobile.traffic.daily.native.downstream":
                    nativeDownstream = value;
                    break;
                case "mobile.traffic.daily.native.upstream":
                    nativeUpstream = value;
                    break;
                case "mobile.traffic.daily.api.upstream":
                case "mobile.traffic.daily.web.upstream":
                case "mobile.traffic.daily.other.upstream":
                case "mobile.traffic.daily.custom.upstream":
                case "mobile.traffic.daily.res.upstream":
                    apiUpstream += value;
                    break;
                case "mobile.traffic.daily.api.downstream":
                case "mobile.traffic.daily.web.downstream":
                case "mobile.traffic.daily.other.downstream":
                case "mobile.traffic.daily.custom.downstream":
                case "mobile.traffic.daily.res.downstream":
                    apiDownstream += value;
                    break;
                default:
                    break;
            }
        }
        if (upstream != 0) {
            trafficReport.apiUpstreamRatio = apiUpstream / upstream;
            trafficReport.nativeUpstreamRatio = nativeUpstream / upstream;
        }
        if (downstream != 0) {

            trafficReport.apiDownstreamRatio = apiDownstream / downstream;
            trafficReport.nativeDownstreamRatio = nativeDownstream / downstream;
        }
    }

    /**
     * Removes records whose start time is 30 minutes or more before the sweep, so a record started
     * at 0 ms is dropped by a sweep at 1,800,000 ms. Keys are collected first and removed
     * afterwards.
     */
    private Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {
            long currentTimeMillis = System.currentTimeMillis();
            ArrayList<Integer> expiredKeys = new ArrayList<>();

            for (Integer key : records.keySet()) {
                TrafficRecord record = records.get(key);
                // The record can vanish between reading the key set and calling get, when
                // finishRecord or failRecord removes it concurrently.
                if (record == null) {
                    continue;
                }

                if (currentTimeMillis - record.startTime >= 30 * 60 * 1000L) {
                    expiredKeys.add(key);
                }
            }

            for (Integer key : expiredKeys) {
                records.remove(key);
            }
        }
    };

    private void scheduleReport() {
        // Each call queues a separate task, so several foreground returns queue several uploads,
        // each reading record_days again.
        executor.postDelayed(new Runnable() {
            @Override
            public void run() {
                reportStoredRecords();
            }
        }, 8000);
    }

    private void reportStoredRecords() {
        Context context = MetricsManager.getInstance().getContext();
        if (context == null) {
            return;
        }

        CIPStorageCenter cip = CIPStorageCenter.instance(context, "metrics_traffic_paramer", 1);
        // Each string in this set is a day that still has stored per-process traffic files.
        Set<String> recordDays = cip.getStringSet("record_days", null, StorageOptions.DEFAULT);
        if (recordDays == null || recordDays.size() <= 0) {
            return;
        }

        String today = TimeUtil.currentDate();
        for (String day : recordDays) {
            // 只上报今天以外的记录
            if (!TextUtils.equals(today, day)) {
                // Today's values are still accumulating, so today is skipped here.
                reportDailyRecord(context, day);
            }
        }
        StorageCleaner.clean(cip, context, "record_days");
    }

    /**
     * Reads the current process's file, named after the day and the process name, and takes its
     * two totals before that file is cleaned. It then lists the directory two levels above that
     * file. Each file name starting with the day prefix has its non-total values added into
     * entrys, and is then cleaned. For example, 100 here and 50 in another process file give 150.
     * The merged map is reported as one report for the day.
     */
    private void reportDailyRecord(@NonNull Context context, String day) {
        final String dayRecordPrefix = "metrics_traffic_" + day;
        final String fileDBName = "metrics_traffic_" + day + "_" + ProcessUtils.getCurrentProcessName(context);
        CIPStorageCenter centerProcess = CIPStorageCenter.instance(context, fileDBName, 2);

        long totalUpstream = centerProcess.getLong("mobile.traffic.daily.total.upstream", 0, StorageOptions.DEFAULT);
        long totalDownstream = centerProcess.getLong("mobile.traffic.daily.total.downstream", 0, StorageOptions.DEFAULT);

        Map entrys = centerProcess.getAll(StorageOptions.DEFAULT);

        File processFile = CIPStorageCenter.requestFilePath(context, fileDBName, null);
        if (processFile != null) {
            File cipSPDir = processFile.getParentFile();
            if (cipSPDir != null && cipSPDir.exists()) {
                File parentDir = cipSPDir.getParentFile();
                StorageCleaner.clean(centerProcess, MetricsManager.getInstance().getContext(), fileDBName);
                if (parentDir != null && parentDir.exists() && parentDir.isDirectory()) {
                    String[] files = parentDir.list();
                    for (String lstPathname : files) {
                        try {
                            if (TextUtils.isEmpty(lstPathname) || !lstPathname.startsWith(dayRecordPrefix)) {
                                continue;
                            }

                            CIPStorageCenter centerTmp = CIPStorageCenter.instance(context, lstPathname, 2);
                            Map<String, ?> entrysOtherProcess = centerTmp.getAll(StorageOptions.DEFAULT);

                            for (Map.Entry<String, ?> entry : entrysOtherProcess.entrySet()) {
                                // 总量数据不参与汇总
                                if (totalTrafficKeys.contains(entry.getKey())) {
                                    continue;
                                }

                                // A value that is not a Long throws here. The catch logs it and
                                // abandons the rest of that file, which then is not cleaned.
                                long sum = (long) entry.getValue();
                                if (entrys.containsKey(entry.getKey())) {
                                    sum = sum + (long) entrys.get(entry.getKey());
                                }
                                entrys.put(entry.getKey(), sum);
                            }
                            StorageCleaner.clean(centerTmp, context, lstPathname);
                        } catch (Throwable e) {
                            MetricxLogger.getErrorLogger().error("Error in reportRecord", e);
                        }
                    }
                }
            }
        }

        if (entrys != null && entrys.size() > 0) {
            TrafficReport reportRecord = new TrafficReport(entrys, day);
            ReportDispatcher.getInstance().report(reportRecord);
        }

        // These totals come only from the current process's file, because other processes' total
        // keys were skipped during the merge.
        if (TrafficTraceManager.getInstance().hasTraceState("Collect", day)) {
            TrafficTraceManager.getInstance().reportTraffic("Total", day, totalUpstream, totalDownstream);
        }
    }

    @Override
    public void onBackground() {
        // Removing before posting avoids queueing a second sweep while still running one promptly
        // when the app goes to the background.
        executor.remove(cleanupTask);
        executor.post(cleanupTask);
    }

    @Override
    public void onForeground() {
        // In the main process, every return to the foreground schedules another 8 s check.
        Context context = MetricsManager.getInstance().getContext();
        if (context != null && ProcessUtils.isMainProcess(context)) {
            scheduleReport();
        }
    }

    /**
     * Records from other sources bypass the records map and are sent straight as message 1000 with
     * type 5. They are dropped until start has enabled the monitor.
     */
    public void recordOther(final TrafficRecord other) {
        if (!enabled.get()) {
            return;
        }

        other.type = 5;
        executor.sendMessage(1000, other);
    }

    void reportRecordDetail(final TrafficRecord record) {
        executor.sendMessage(1001, record);
    }

    private boolean matchesPattern(String regex, String input) {
        boolean isMatch = false;
        try {
            // Pattern.matches requires the whole URL to match. An invalid regex or a null argument
            // throws, is logged at debug level, and counts as no match.
            isMatch = Pattern.matches(regex, input);
        } catch (Throwable e) {
            MetricxLogger.getDebugLogger().log(e.getLocalizedMessage());
        }
        return isMatch;
    }

    @Override
    public void onReportTrigger(final String day, final String session) {
        if (!enabled.get()) {
            return;
        }

        // Posting runs reportDay on the traffic thread, ordered with the other traffic tasks. An
        // empty day is ignored there.
        executor.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(day)) {
                    return;
                }
                reportDay(day);
            }
        });
    }
}
