/*
 * Watches running traffic totals against thresholds from remote config, turning on detailed traces
 * and raising alarm reports. Traffic callbacks enter through onTraffic, which after init runs
 * checkThresholds: crossing the collect threshold enables every trace and schedules a periodic
 * flush, while crossing the P1 or P0 threshold in the main process sends one report per level.
 * reportTraffic gathers each trace's summary into a JSON object, logs it, marks the report type in
 * a per-date storage directory and passes it to mtlive listeners. onConfigChanged reads that
 * directory back so alarms already sent today are not sent again.
 */
package com.meituan.metrics.traffic;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.kitefly.ThrottledLogger;
import com.meituan.android.common.logreport.LogReporter;
import com.meituan.android.common.metricx.appstate.MetricxRegistry;
import com.meituan.android.common.metricx.config.MetricXConfigBean;
import com.meituan.android.common.metricx.config.MetricXConfigManager;
import com.meituan.android.common.metricx.util.StorageUtil;
import com.meituan.metrics.MetricsManager;
import com.meituan.metrics.report.channel.ReportChannelManager;
import com.meituan.metrics.traffic.trace.CronetTrafficTrace;
import com.meituan.metrics.traffic.trace.DaxiangTrafficTrace;
import com.meituan.metrics.traffic.trace.MtliveTrafficTrace;
import com.meituan.metrics.traffic.trace.NativeHostDetailTrafficTrace;
import com.meituan.metrics.traffic.trace.PageTrafficTrace;
import com.meituan.metrics.traffic.trace.PikeTrafficTrace;
import com.meituan.metrics.traffic.trace.SharkTrafficTrace;
import com.meituan.metrics.traffic.trace.SummaryTrafficTrace;
import com.meituan.metrics.traffic.trace.SysSummaryTrafficTrace;
import com.meituan.metrics.traffic.trace.UriDetailTrafficTrace;
import com.meituan.metrics.util.TimeUtil;
import com.meituan.metrics.util.TrafficStats;
import com.sankuai.common.utils.ProcessUtils;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class TrafficTraceManager implements MetricxRegistry.AppStateListener, MetricXConfigManager.ConfigListener, NativeTrafficCollector.TrafficListener {

    /**
     * -1 disables a check, because checkThresholds also needs the threshold to be >= 0; real
     * values arrive only through onConfigChanged.
     */
    private static volatile long collectThreshold = -1L;
    private static volatile long p1AlarmThreshold = -1L;
    private static volatile long p0AlarmThreshold = -1L;

    /**
     * Set when an alarm is reported and reloaded from today's storage on each config change.
     */
    private static volatile boolean p1Alarmed = false;
    private static volatile boolean p0Alarmed = false;
    // 流量超过collectThreshold后开始采集时标记为true
    private static volatile boolean collecting = false;
    /**
     * Until init sets this, onTraffic and onBackground do nothing.
     */
    private static volatile boolean started = false;

    /**
     * Keyed by trace name; setEnabled, flushTraces and reportTraffic all walk this map.
     */
    private static final ConcurrentHashMap<String, TrafficTraceBase> traces = new ConcurrentHashMap<>();

    private static final TrafficTraceManager INSTANCE = new TrafficTraceManager();

    private static final ThrottledLogger LOG = new ThrottledLogger("TrafficTraceManager", 1, 5 * 60 * 1000);

    /**
     * Enabled in init but never put in traces, so it is not flushed or summarized here.
     */
    private final SummaryTrafficTrace summaryTrace = new SummaryTrafficTrace();

    public static TrafficTraceManager getInstance() {
        return INSTANCE;
    }

    private TrafficTraceManager() {

    }

    /**
     * Calling this again replaces each named trace with a new instance and registers this manager
     * once more.
     */
    public void init() {
        traces.put("sysSummary", new SysSummaryTrafficTrace());
        traces.put("pageDetail", new PageTrafficTrace());
        traces.put("URIDetail", new UriDetailTrafficTrace());
        traces.put("nativeHostDetail", new NativeHostDetailTrafficTrace());
        traces.put("sharkSummary", new SharkTrafficTrace());
        traces.put("daxiangSummary", new DaxiangTrafficTrace());
        traces.put("mtliveSummary", new MtliveTrafficTrace());
        traces.put("pikeSummary", new PikeTrafficTrace());
        traces.put("cronetSummary", new CronetTrafficTrace());
        summaryTrace.setEnabled(true);

        started = true;

        // The registry files this instance at least under its
        // NativeTrafficCollector.TrafficListener list, which is how onTraffic is reached.
        TrafficTraceRegistry.getInstance().register(this);
        MetricXConfigManager.getInstance().register(this);
    }

    private void setEnabled(boolean enabled) {
        for (TrafficTraceBase trace : traces.values()) {
            trace.setEnabled(enabled);
        }
    }

    /**
     * 每分钟flush一次所有trace
     */
    private void flushTraces() {
        // Each trace is guarded on its own so one failure does not stop the others from flushing.
        for (TrafficTraceBase trace : traces.values()) {
            try {
                trace.onCollect();
            } catch (Throwable th) {
                LOG.report(th);
            }
        }
    }

    /**
     * 根据流量水平决定采集
     */
    private void checkThresholds(long sent, long received) {
        // Example: collectThreshold 100, sent 60, received 50 gives 110 > 100, so collection
        // starts if it has not already.
        long traffic = sent + received;
        // collecting is never reset here, so this block runs at most once per process.
        if (traffic > collectThreshold && collectThreshold >= 0 && !collecting) {
            saveTraceState("Collect", TimeUtil.currentDate());
            setEnabled(true);
            collecting = true;

            // Starts the repeating flush of all traces.
            TrafficMonitor.executor.schedule(flushRunnable, 10 * 1000, 60 * 1000); // 1min
            // Subscribes to app state so onBackground can flush when the app leaves the
            // foreground; this happens only once collection starts.
            MetricxRegistry.getInstance().register(this, false);
        }
        // Collection runs in any process, but alarms are raised only in the main one.
        if (!ProcessUtils.isMainProcess(MetricsManager.getInstance().getContext())) {
            return;
        }
        // Example: p1AlarmThreshold 500 and traffic 600 reports "P1" once; later calls skip it
        // while p1Alarmed stays true.
        if (traffic > p1AlarmThreshold && p1AlarmThreshold >= 0 && !p1Alarmed) {
            p1Alarmed = true;
            reportTraffic("P1", TimeUtil.currentDate(), sent, received);
        }
        if (traffic > p0AlarmThreshold && p0AlarmThreshold >= 0 && !p0Alarmed) {
            p0Alarmed = true;
            reportTraffic("P0", TimeUtil.currentDate(), sent, received);
        }
    }

    /**
     * 汇总各trace并上报，traceType为"Total"时通知各trace结束当日统计
     */
    void reportTraffic(String traceType, String date, long sent, long received) {
        // This local shadows the static map, which is why the loop names
        // TrafficTraceManager.traces.
        JSONObject traces = new JSONObject();
        TrafficConfig commonConfig = MetricsManager.getInstance().getConfig().getTrafficConfig();
        for (TrafficTraceBase trace : TrafficTraceManager.traces.values()) {
            try {
                // A trace whose summary throws is left out of the JSON, yet the finally block
                // still gives it onTotal for a "Total" report.
                traces.put(trace.getName(), trace.createSummary(date, commonConfig));
            } catch (Throwable th) {
                LOG.report(th);
            } finally {
                if (TextUtils.equals(traceType, "Total")) {
                    trace.onTotal(date);
                }
            }
        }
        // 当日已记录P2时，上报类型统一为"P2"
        String reportType = traceType;
        // The P2 override changes only the logged type and tag; the state saved below and the
        // mtlive listeners still get the original traceType.
        if (hasTraceState("P2", date)) {
            reportType = "P2";
        }
        long total = sent + received;
        try {
            HashMap<String, Object> detail = new HashMap<>();
            detail.put("traceType", reportType);
            detail.put("trace", traces.toString());
            detail.put("date", date);
            detail.put("upStream", sent);
            detail.put("downStream", received);
            detail.put("total", total);

            // Example: a P1 report is tagged "mobile.traffic.trace.P1" with value sent + received.
            Log.Builder builder = new Log.Builder("")
                    .optional(detail)
                    .lv4LocalStatus(true)
                    .reportChannel(ReportChannelManager.getInstance().getReportChannel())
                    .tag("mobile.traffic.trace." + reportType)
                    .value(total);
            LogReporter.report(builder.build());
        } catch (Throwable th) {
            LOG.report(th);
        }

        // Saved even when the report above failed; for "Total" this clears the day's directory
        // instead.
        saveTraceState(traceType, date);

        // Listeners get the same JSON object that was logged.
        for (MtliveTrafficListener mtliveTrace : TrafficTraceRegistry.getInstance().getMtliveTraces()) {
            mtliveTrace.onTraceReport(date, traceType, total, traces);
        }
    }

    /**
     * Each date gets its own storage directory holding one boolean flag per report type; "Total"
     * wipes the directory, dropping every flag for that date.
     */
    public void saveTraceState(String traceType, String date) {
        String dirPath = "metrics_trace_config_" + date;
        CIPStorageCenter instance = CIPStorageCenter.instance(MetricsManager.getInstance().getContext(), dirPath, 1);
        if (TextUtils.equals(traceType, "Total")) {
            StorageUtil.clearStorage(instance, MetricsManager.getInstance().getContext(), dirPath);
        } else {
            instance.setBoolean(traceType, true);
        }
    }

    /**
     * False when the flag was never set or the date's directory was cleared by a "Total" report.
     */
    boolean hasTraceState(String type, String date) {
        String dirPath = "metrics_trace_config_" + date;
        CIPStorageCenter instance = CIPStorageCenter.instance(MetricsManager.getInstance().getContext(), dirPath, 1);
        return instance.getBoolean(type, false);
    }

    /**
     * Shared by the scheduled flush and the background flush in onBackground.
     */
    private final Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            flushTraces();
        }
    };

    @Override
    public void onTraffic(TrafficStats stats) {
        if (!started) {
            return;
        }
        // Transmitted bytes count as sent and received bytes as received.
        checkThresholds(stats.txBytes, stats.rxBytes);
    }

    @Override
    public void onConfigChanged(@NonNull MetricXConfigBean config) {
        // Values are taken as given, so a negative threshold turns its check off.
        collectThreshold = config.traffic_collect_threshold;
        p1AlarmThreshold = config.traffic_p1_alarm_threshold;
        p0AlarmThreshold = config.traffic_p0_alarm_threshold;

        // Reloading today's flags keeps a restart from repeating alarms already sent this date;
        // collecting is not restored.
        CIPStorageCenter instance = CIPStorageCenter.instance(MetricsManager.getInstance().getContext(), "metrics_trace_config_" + TimeUtil.currentDate(), 1);
        p0Alarmed = instance.getBoolean("P0", false);
        p1Alarmed = instance.getBoolean("P1", false);
    }

    @Override
    public void onBackground() {
        if (!started) {
            return;
        }
        // Runs once at once on the executor, apart from the repeating schedule.
        TrafficMonitor.executor.execute(flushRunnable); //切后台的时候马上flush一次
    }
}
