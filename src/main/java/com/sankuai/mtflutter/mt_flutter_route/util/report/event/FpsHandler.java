/*
 * Turns one FPS event from a page into a single metrics report. It finds the page's config by id,
 * builds module and page tags, converts the three sample lists in the extras to floats, and adds
 * each non-empty list as its own metric. Events for unknown page ids are dropped.
 */
package com.sankuai.mtflutter.mt_flutter_route.util.report.event;

import android.text.TextUtils;

import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteManager;
import com.sankuai.mtflutter.mt_flutter_route.container.PageConfig;
import com.sankuai.mtflutter.mt_flutter_route.util.report.RouteReporter;
import com.sankuai.mtflutter.mt_flutter_route.metrics.MetricsData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * FPS数据上报处理器
 *
 * 处理来自Flutter侧的FPS统计数据上报事件
 * 包括页面FPS、渲染FPS和交互FPS数据
 *
 */
public class FpsHandler implements EventHandler {

    @Override
    public ReportEvent.EventType getEventType() {
        return ReportEvent.EventType.FPS;
    }

    @Override
    public void handle(ReportEvent event) {
        String pageId = event.pageId;
        Map<String, Object> ext = event.getExtras();

        PageConfig pageInfo = FlutterRouteManager.getInstance().getContainerManager().getPageConfig(pageId);
        if (pageInfo == null) {
            return;
        }
        String pageName = pageInfo.pageName;
        if (TextUtils.isEmpty(pageName)) {
            pageName = "Unknown Page";
        }

        String moduleName = FlutterRouteManager.getInstance().getContainerManager()
                .resolvePageKey(pageInfo, RouteReporter.getAppName());

        // Each of the three keys must map to a list, because toFloats iterates it without a null
        // check.
        List<Float> mtfPageFPSSamples = toFloats((List<Object>) ext.get("samples"));
        List<Float> mtfRenderFPSSamples = toFloats((List<Object>) ext.get("renderSamples"));
        List<Float> interactiveFPSSamples = toFloats((List<Object>) ext.get("scrollSamples"));

        // The pageName tag joins module and page with a slash. For example, module "mod" with an
        // empty page name gives "mod/Unknown Page".
        MetricsData.MetricsDataBuilder builder = new MetricsData.MetricsDataBuilder()
                .addTag("pageName", String.format("%s/%s", moduleName, pageName))
                .addTag("moduleName", moduleName);
        if (!mtfPageFPSSamples.isEmpty()) {
            builder.addMetric("MTFPageFPS", mtfPageFPSSamples);
        }
        if (!mtfRenderFPSSamples.isEmpty()) {
            builder.addMetric("MTFPageRenderFPS", mtfRenderFPSSamples);
        }
        if (!interactiveFPSSamples.isEmpty()) {
            builder.addMetric("MTFPageScrollFPS", interactiveFPSSamples);
        }
        // This reports even when all three lists are empty, and the report then carries only the
        // tags.
        builder.build().report();
    }

    /**
     * Keeps only Number elements, converted to float. For example, [59, "x", 60.5] becomes [59.0,
     * 60.5].
     */
    private List<Float> toFloats(List<Object> objects) {
        List<Float> floats = new ArrayList<>();
        for (Object obj : objects) {
            if (obj instanceof Number) {
                float num = ((Number) obj).floatValue();
                floats.add(num);
            }
        }
        return floats;
    }
}
