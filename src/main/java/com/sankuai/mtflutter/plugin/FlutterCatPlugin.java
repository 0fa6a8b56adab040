/*
 * Receives monitoring and logging calls from Dart over the "flutter_cat" method channel and
 * forwards them to a FlutterMonitor, a MetricMonitor or CodeLog. init must run first, since it
 * creates the monitor from the given appId. Until then the metric calls reply with error "400",
 * while the two log calls work regardless. Every handler replies once, and sendCustomValues
 * replies before its background report has run.
 */
package com.sankuai.mtflutter.plugin;

import android.content.Context;

import com.dianping.codelog.CodeLog;
import com.dianping.monitor.MonitorInfo;
import com.dianping.monitor.impl.MetricMonitor;
import com.sankuai.android.jarvis.Jarvis;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FlutterCatPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

  private MethodChannel channel;
  private FlutterMonitor monitor;
  private Context context;

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    channel = new MethodChannel(binding.getBinaryMessenger(), "flutter_cat");
    channel.setMethodCallHandler(this);
    context = binding.getApplicationContext();
  }

  /**
   * Only the call handler and context are released; monitor keeps its value.
   */
  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
    context = null;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "init":
        handleInit(call, result);
        break;
      case "catWithInfo":
        handleCatWithInfo(call, result);
        break;
      case "startEvent":
        handleStartEvent(call, result);
        break;
      case "addEvent":
        handleAddEvent(call, result);
        break;
      case "sendEvent":
        handleSendEvent(call, result);
        break;
      case "sendCustomValues":
        handleSendCustomValues(call, result);
        break;
      case "codeLog":
        handleCodeLog(call, result);
        break;
      case "codeLogError":
        handleCodeLogError(call, result);
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  /**
   * A missing appId leaves any earlier monitor in place but still replies success. A repeated init
   * with an appId replaces the monitor.
   */
  private void handleInit(final MethodCall call, final MethodChannel.Result result) {
    Integer appId = (Integer) call.argument("appId");
    if (appId != null) {
      monitor = new FlutterMonitor(context, appId);
    }
    result.success(null);
  }

  private void handleCatWithInfo(final MethodCall call, final MethodChannel.Result result) {
    if (monitor == null) {
      result.error("400", "monitorService is null", null);
      return;
    }
    MonitorInfo info = new MonitorInfo();
    info.time = 0;
    info.command = (String) call.argument("cmd");
    if (info.command == null) {
      String url = (String) call.argument("url");
      info.command = url != null ? url.substring(url.lastIndexOf('/') + 1) : "";
    }
    info.network = 0;
    info.tunnel = (Integer) call.argument("tunnel");
    info.code = (Integer) call.argument("businessCode");
    // A business code of 0 falls back to the network code.
    if (info.code == 0) {
      info.code = (Integer) call.argument("networkCode");
    }
    info.requestBytes = (Integer) call.argument("requestBytes");
    info.responseBytes = (Integer) call.argument("responseBytes");
    info.responseTime = (Integer) call.argument("respTime");
    info.ip = (String) call.argument("ip");
    info.extra = (String) call.argument("extra");
    // For example, a sample fraction of 0.25 becomes 25. The int cast drops any fraction left
    // after scaling.
    Number number = (Number) call.argument("uploadSample");
    if (number != null) {
      // 采样率按百分比上报
      info.sampleRate = (int) (number.doubleValue() * 100);
    }
    monitor.pv4(info);
    result.success(null);
  }

  private void handleStartEvent(final MethodCall call, final MethodChannel.Result result) {
    if (monitor == null) {
      result.error("400", "monitorService is null", null);
      return;
    }
    String page = (String) call.argument("page");
    // When no startTime is sent, the startEvent overload without a time is used.
    Number number = (Number) call.argument("startTime");
    if (number != null) {
      monitor.startEvent(page, number.longValue());
    } else {
      monitor.startEvent(page);
    }
    result.success(null);
  }

  private void handleAddEvent(final MethodCall call, final MethodChannel.Result result) {
    if (monitor == null) {
      result.error("400", "monitorService is null", null);
      return;
    }
    String page = (String) call.argument("page");
    // step is cast straight to int. A missing duration selects the two-argument addEvent.
    int step = (int) call.argument("step");
    Number number = (Number) call.argument("duration");
    if (number != null) {
      monitor.addEvent(page, step, number.intValue());
    } else {
      monitor.addEvent(page, step);
    }
    result.success(null);
  }

  private void handleSendEvent(final MethodCall call, final MethodChannel.Result result) {
    if (monitor == null) {
      result.error("400", "monitorService is null", null);
      return;
    }
    String page = (String) call.argument("page");
    monitor.sendEvent(page);
    result.success(null);
  }

  /**
   * The arguments are a list of maps, each with optional "values" and "tags" maps. One
   * MetricMonitor is built on the calling thread from the monitor's appId and unionid. It is then
   * filled and sent once per item on a "flutter-cat" thread.
   */
  private void handleSendCustomValues(final MethodCall call, final MethodChannel.Result result) {
    if (monitor == null) {
      result.error("400", "monitorService is null", null);
      return;
    }
    final int appId = monitor.getAppId();
    final String unionid = monitor.getUnionid();
    final List<Map> items = (List<Map>) call.arguments;
    final MetricMonitor reporter = new MetricMonitor(appId, context, unionid);
    Jarvis.newThread("flutter-cat",
        new Runnable() {
          @Override
          public void run() {
            for (Map item : items) {
              Map values = (Map) item.get("values");
              Map tags = (Map) item.get("tags");
              if (values != null) {
                for (Map.Entry<Object, Object> entry : (Set<Map.Entry<Object, Object>>) values.entrySet()) {
                  // A single number becomes a one-element list. A list keeps only its Number
                  // elements, so [1, "x", 2.5] yields [1.0, 2.5]. Other value types are skipped.
                  if (entry.getValue() instanceof Number) {
                    List<Float> list = Collections.singletonList(((Number) entry.getValue()).floatValue());
                    reporter.addValues(entry.getKey().toString(), list);
                  } else if (entry.getValue() instanceof List) {
                    List<Float> list = new ArrayList<>();
                    for (Object number : (List) entry.getValue()) {
                      if (number instanceof Number) {
                        list.add(((Number) number).floatValue());
                      }
                    }
                    reporter.addValues(entry.getKey().toString(), list);
                  }
                }
              }
              if (tags != null) {
                for (Map.Entry<Object, Object> entry : (Set<Map.Entry<Object, Object>>) tags.entrySet()) {
                  // Only String tag values are added.
                  if (entry.getValue() instanceof String) {
                    reporter.addTags(entry.getKey().toString(), (String) entry.getValue());
                  }
                }
              }
              reporter.send();
            }
          }
        }).start();
    // Replies at once, so Dart is not told whether the sends succeeded.
    result.success(null);
  }

  private void handleCodeLog(final MethodCall call, final MethodChannel.Result result) {
    String message = (String) call.argument("message");
    String tag = (String) call.argument("tag");
    // Without a tag, the two-argument CodeLog.info overload is used.
    if (tag == null) {
      CodeLog.info(getClass(), message);
    } else {
      CodeLog.info(getClass(), tag, message);
    }
    result.success(null);
  }

  private void handleCodeLogError(final MethodCall call, final MethodChannel.Result result) {
    String message = (String) call.argument("message");
    CodeLog.error(getClass(), message);
    result.success(null);
  }
}
