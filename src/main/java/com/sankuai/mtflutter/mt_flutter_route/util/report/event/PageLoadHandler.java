/*
 * Tracks each Flutter page's load through its stages, keyed by page id, and reports load time,
 * render time and first-screen success or failure. A START event creates a tracker, replacing any
 * earlier one and cancelling its timeout. Later stage events for that id go to the tracker, and
 * ids with no tracker are ignored. A tracker leaves the shared map on a successful first screen,
 * on an early exit, or when a timeout posted on the main looper reports the stage the page stopped
 * at.
 */
package com.sankuai.mtflutter.mt_flutter_route.util.report.event;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sankuai.mtflutter.mt_flutter_route.container.ContainerManager;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteManager;
import com.sankuai.mtflutter.mt_flutter_route.container.PageConfig;
import com.sankuai.mtflutter.mt_flutter_route.util.report.RouteReporter;
import com.sankuai.mtflutter.mt_flutter_route.metrics.MetricsData;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PageLoadHandler
 *
 * 处理Flutter页面加载数据上报事件
 *
 */
public class PageLoadHandler implements EventHandler {

    /**
     * Timeouts run on the main looper, so onTimeout and its removal from the map run on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds one live tracker per page id.
     */
    private final Map<String, PageLoadTracker> pendingTrackers = new HashMap<>();

    @Override
    public ReportEvent.EventType getEventType() {return ReportEvent.EventType.PAGE_LOAD_TIME;}
    @Override
    public void handle(ReportEvent event) {
        String pageId = event.pageId;
        Map<String, Object> ext = event.getExtras();
        if (TextUtils.isEmpty(pageId)) {
            return;
        }
        ContainerManager containerManager = FlutterRouteManager.getInstance().getContainerManager();
        PageConfig pageInfo = containerManager.getPageConfig(pageId);
        if (pageInfo == null) {
            return;
        }
        // Applied for every event name before the stage is handled, even when no tracker exists.
        // The value must be a String or null.
        String channel = (String) ext.get("patchedChannel");
        if (channel != null && !channel.isEmpty()) {
            containerManager.putPageKey(pageInfo, channel);
        }
        switch (event.name) {
            case "PAGE_LOAD_START":
                PageLoadTracker tracker = new PageLoadTracker(pageId, pageInfo);
                // The replaced tracker's timeout is cancelled so it cannot fire later and remove
                // the new tracker, which shares the same key.
                PageLoadTracker previous = pendingTrackers.put(pageId, tracker);
                if (previous != null) {
                    mainHandler.removeCallbacks(previous.timeoutTask);
                }
                break;
            case "PAGE_BECOME_ACTIVE": {
                tracker = pendingTrackers.get(pageId);
                if (tracker != null) {
                    tracker.onBecomeActive();
                }
                break;
            }
            case "PAGE_LOAD_FIRST_FRAME": {
                tracker = pendingTrackers.get(pageId);
                if (tracker != null) {
                    List<Float> loadTime = parseTimeSample(ext.get("loadTime"));
                    List<Float> renderTime = parseTimeSample(ext.get("renderTime"));
                    tracker.onFirstFrame(loadTime, renderTime);
                }
                break;
            }

            case "PAGE_LOAD_FIRST_SCREEN": {
                tracker = pendingTrackers.get(pageId);
                // A missing status drops the event. Status 0 reaches the tracker but is ignored
                // there, so the tracker and its timeout stay in place.
                Integer status = (Integer) ext.get("status");
                if (tracker == null || status == null) {
                    return;
                }
                List<Float> loadTime = parseTimeSample(ext.get("loadTime"));
                tracker.onFirstScreen(loadTime, status);
                break;
            }

            case "PAGE_LOAD_EXITED": {
                tracker = pendingTrackers.get(pageId);
                if (tracker != null) {
                    tracker.onExit();
                }
                break;
            }
        }
    }

    private class PageLoadTracker {

        private final String pageKey;

        private final PageConfig pageInfo;

        private final long startTime;

        /**
         * True once the page has become active. Timeouts are only posted for such trackers.
         */
        private boolean reported;

        /**
         * The latest stage reached. onTimeout picks its failure code from this value.
         */
        private String currentStage;

        private final Runnable timeoutTask = new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        };

        PageLoadTracker(String pageKey, PageConfig pageInfo) {
            this.pageKey = pageKey;
            this.pageInfo = pageInfo;
            this.currentStage = "PAGE_LOAD_START";
            this.startTime = System.currentTimeMillis();
        }

        /**
         * Only the first activation arms the 8-second timeout. A repeated activation does not
         * restart it.
         */
        private void onBecomeActive() {
            if (!reported) {
                reported = true;
                mainHandler.removeCallbacks(timeoutTask);
                mainHandler.postDelayed(timeoutTask, 8000L);
            }
        }

        private void onFirstFrame(List<Float> loadTime, List<Float> renderTime) {
            currentStage = "PAGE_LOAD_FIRST_FRAME";
            // Reports load and render times but keeps the tracker, because a first screen or a
            // timeout must still follow.
            reportLoadTime(pageInfo, loadTime, renderTime);
        }

        private void onFirstScreen(List<Float> loadTime, int status) {
            if (status == 0) {
                return;
            }
            currentStage = "PAGE_LOAD_FIRST_SCREEN";
            mainHandler.removeCallbacks(timeoutTask);
            reportFirstScreen(pageInfo, loadTime, status);
            pendingTrackers.remove(pageKey);
        }

        /**
         * Reports 401 if the page never drew a first frame and 402 if it stopped after one. Other
         * stages report nothing. The tracker is removed in every case.
         */
        private void onTimeout() {
            if (reported) {
                if (TextUtils.equals(currentStage, "PAGE_LOAD_START")) {
                    reportFirstScreenFailure(pageInfo, "401");
                } else if (TextUtils.equals(currentStage, "PAGE_LOAD_FIRST_FRAME")) {
                    reportFirstScreenFailure(pageInfo, "402");
                }
            }
            currentStage = "PAGE_LOAD_EXITED";
            pendingTrackers.remove(pageKey);

        }

        private void onExit() {
            mainHandler.removeCallbacks(timeoutTask);
            // 未激活或停留不足 1 秒时直接结束跟踪
            boolean skipTimeout = true;
            // For example, a page activated and exited 1500 ms after START at the first-frame
            // stage keeps its tracker. Two seconds later it reports 402, unless a first screen
            // arrives before then.
            if (reported && System.currentTimeMillis() - startTime >= 1000) {
                skipTimeout = false;
            }

            if (TextUtils.equals(currentStage, "PAGE_LOAD_FIRST_SCREEN") || skipTimeout) {
                pendingTrackers.remove(pageKey);
            } else {
                // This grace period lets a late first-screen event still succeed and cancel the
                // timeout.
                mainHandler.postDelayed(timeoutTask, 2000L);
            }
        }
    }

    /**
     * Tags every page-load report with the slash-joined module/page name and the module. It adds
     * the flap id and flap module from the page params when they are non-empty.
     */
    private MetricsData.MetricsDataBuilder createBuilder(PageConfig pageInfo) {
        String pageName = pageInfo.pageName;
        if (TextUtils.isEmpty(pageName)) {
            pageName = "Unknown Page";
        }

        String moduleName = FlutterRouteManager.getInstance().getContainerManager()
                .resolvePageKey(pageInfo, RouteReporter.getAppName());

        MetricsData.MetricsDataBuilder builder = new MetricsData.MetricsDataBuilder()
                .addTag("pageName", String.format("%s/%s", moduleName, pageName))
                .addTag("moduleName", moduleName);

        if (pageInfo.params != null) {
            String flapId = pageInfo.params.get("flap_id");
            if (!TextUtils.isEmpty(flapId)) {
                builder.addTag("flapId", flapId);
            }
            String flapModule = pageInfo.params.get("moduleName");
            if (!TextUtils.isEmpty(flapModule)) {
                builder.addTag("flapModule", flapModule);
            }
        }

        return builder;
    }

    /**
     * A null sample, from a missing or out-of-range value, simply leaves out that metric.
     */
    private void reportLoadTime(PageConfig pageInfo, List<Float> loadTime, List<Float> renderTime) {
        MetricsData.MetricsDataBuilder builder = createBuilder(pageInfo);
        if (loadTime != null) {
            builder.addMetric("MTFPageLoadTime", loadTime);
        }
        if (renderTime != null) {
            builder.addMetric("MTFPageRenderTime", renderTime);
        }
        builder.build().report();
    }

    private void reportFirstScreen(PageConfig pageInfo, List<Float> mtf_fstime, int status) {
        MetricsData.MetricsDataBuilder builder = createBuilder(pageInfo);
        boolean isSuccess = false;
        if (mtf_fstime != null) {
            builder.addMetric("MTF_FSTime", mtf_fstime);
            // Success means a first-screen time under 1000 ms. A time of 850 gives rate 1 and 1200
            // gives 0. A missing time gives rate 0 with no time metric.
            if (mtf_fstime.get(0) < 1000f) {
                isSuccess = true;
            }
        }
        builder.addMetric("MTF_FSRate", Collections.singletonList(isSuccess ? 1f : 0f));

        String statusCode = mapStatusCode(status);
        builder.addTag("statusCode", statusCode);
        builder.build().report();
    }

    private void reportFirstScreenFailure(PageConfig pageInfo, String statusCode) {
        MetricsData.MetricsDataBuilder builder = createBuilder(pageInfo);
        builder.addMetric("MTF_FSRate", Collections.singletonList( 0f));
        builder.addTag("statusCode", statusCode);
        builder.build().report();
    }

    /**
     * Accepts only values strictly between 0 and 60000. For example, 0 or 60000 give null, while
     * 1234.5 gives [1234.5]. A value that is not a Number throws ClassCastException.
     */
    private List<Float> parseTimeSample(Object loadTimeObj) {
        if (loadTimeObj == null) return null;
        float loadTime = ((Number) loadTimeObj).floatValue();
        if (loadTime <= 0 || loadTime >= 60_000) return null;
        return Collections.singletonList(loadTime);
    }

    /**
     * 状态码映射方法
     * @param status 首屏状态
     * @return 映射后的状态码
     */
    private String mapStatusCode(int status) {
        // Status 1, 2 and 3 map to "100", "101" and "102". Any other nonzero status shares "402"
        // with the first-frame timeout failure.
        switch (status) {
            case 1:
                return "100";
            case 2:
                return "101";
            case 3:
                return "102";
            default:
                return "402";
        }
    }

}
