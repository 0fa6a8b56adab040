/*
 * Handles page routing, message bus and reporting calls from Dart over the route_call method
 * channel. On engine attach the channel is also handed to the container manager, which opens and
 * closes pages and stores their results; on detach both are cleared. The activity binding is
 * tracked so pages open from the current activity, else from the application context. Bus calls
 * are posted to the main thread and answered through BroadcastChannel. Report calls turn their
 * arguments into ReportEvents for EventDispatcher.
 */
package com.sankuai.mtflutter.route;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sankuai.mtflutter.mt_flutter_route.channel.BroadcastChannel;
import com.sankuai.mtflutter.mt_flutter_route.container.ContainerManager;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteManager;
import com.sankuai.mtflutter.mt_flutter_route.container.PageConfig;
import com.sankuai.mtflutter.mt_flutter_route.util.RouteLog;
import com.sankuai.mtflutter.mt_flutter_route.exception.ExceptionInfo;
import com.sankuai.mtflutter.mt_flutter_route.exception.ExceptionReporter;
import com.sankuai.mtflutter.mt_flutter_route.util.report.event.EventDispatcher;
import com.sankuai.mtflutter.mt_flutter_route.util.report.event.ReportEvent;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoutePlugin implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {

  private MethodChannel channel;
  private Context context;
  private ActivityPluginBinding activityBinding;
  /**
   * One bus per plugin. It is used only inside runnables posted to mainHandler, so its calls run
   * on the main thread.
   */
  private final BroadcastChannel messageBus = new BroadcastChannel();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
    context = binding.getApplicationContext();
    channel = new MethodChannel(binding.getBinaryMessenger(), "com.sankuai.mtflutter/route_call");
    channel.setMethodCallHandler(this);
    // Shares this channel with the container manager; detach sets it back to null.
    FlutterRouteManager.getInstance().getContainerManager().setChannel(channel);
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    context = null;
    channel.setMethodCallHandler(null);
    // The cast picks the setChannel overload that takes a MethodChannel.
    FlutterRouteManager.getInstance().getContainerManager().setChannel((MethodChannel) null);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    switch (call.method) {
      case "openUrl":
        handleOpenUrl(call, result);
        break;
      case "closePage":
        handleClosePage(call, result);
        break;
      case "setResult":
        handleSetResult(call, result);
        break;
      case "publish":
        handlePublish(call, result);
        break;
      case "subscribe":
        handleSubscribe(call, result);
        break;
      case "unsubscribe":
        handleUnsubscribe(call, result);
        break;
      case "retrievePage":
        handleRetrievePage(call, result);
        break;
      case "fetchInitData":
        handleFetchInitData(call, result);
        break;
      case "reportPageLoad":
        handleReportPageLoad(call, result);
        break;
      case "reportPageFullLoad":
        handleReportPageFullLoad(call, result);
        break;
      case "reportFps":
        handleReportFps(call, result);
        break;
      case "reportException":
        handleReportException(call, result);
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    RouteLog.logDebug("onAttachedToActivity");
    activityBinding = binding;
  }

  /**
   * Clearing the binding makes currentContext fall back to the application context until an
   * activity attaches again.
   */
  @Override
  public void onDetachedFromActivity() {
    RouteLog.logDebug("onDetachedFromActivity");
    if (activityBinding != null) {
      activityBinding = null;
    }
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    activityBinding = binding;
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    if (activityBinding != null) {
      activityBinding = null;
    }
  }

  /**
   * Replies only when the container manager invokes the callback, with a map {"code": resultCode,
   * "data": resultData}. An empty or null url replies error "-2", and a null context replies "-3".
   */
  private void handleOpenUrl(final MethodCall call, final MethodChannel.Result result) {
    String url = (String) call.argument("url");
    Object data = call.argument("data");
    int requestCode = (Integer) call.argument("requestCode");
    if (url == null || url.isEmpty()) {
      result.error("-2", "目标路径类型不正确", "跳转目标路径必须为字符串类型，当前值为 " + url);
    } else {
      Context current = currentContext();
      if (current == null) {
        result.error("-3", "当前 context 为空", null);
      } else {
        FlutterRouteManager.getInstance().getContainerManager().openContainer(current, url, data, requestCode, new ContainerManager.ResultCallback() {
          @Override
          public void onResult(int resultCode, Object resultData) {
            Map<String, Object> data = new HashMap<>();
            data.put("code", resultCode);
            data.put("data", resultData);
            result.success(data);
          }
        });
      }
    }
  }

  /**
   * Always replies success; an unknown page id is only logged.
   */
  private void handleClosePage(final MethodCall call, final MethodChannel.Result result) {
    String pageId = (String) call.argument("pageId");
    if (!FlutterRouteManager.getInstance().getContainerManager().closePageById(pageId)) {
      RouteLog.logDebug("[onCallClosePage] invalid page id: " + pageId);
    }
    result.success(null);
  }

  /**
   * A missing pageId is logged and answered with success without storing anything. A missing code
   * defaults to 0.
   */
  private void handleSetResult(final MethodCall call, final MethodChannel.Result result) {
    String pageId = (String) call.argument("pageId");
    if (pageId == null) {
      RouteLog.logDebug("[onCallSetResult] invalid page id: ");
      result.success(null);
      return;
    }
    int code = call.argument("code") != null ? (int) call.argument("code") : 0;
    Object data = call.argument("data");
    FlutterRouteManager.getInstance().getContainerManager().setResult(pageId, code, data);
    result.success(null);
  }

  /**
   * result is passed to messageBus.send, so the reply comes from there. context is read when the
   * runnable runs, not when the call arrives.
   */
  private void handlePublish(final MethodCall call, final MethodChannel.Result result) {
    final String action = (String) call.argument("action");
    final Object data = call.argument("data");
    final Integer channel = (Integer) call.argument("channel");
    RouteLog.logDebug("onCallPublish: action = " + action + ", data = " + data);
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        messageBus.send(context, channel, action, data, result);
      }
    });
  }

  private void handleSubscribe(final MethodCall call, final MethodChannel.Result result) {
    final String action = (String) call.argument("action");
    final Integer channel = (Integer) call.argument("channel");
    RouteLog.logDebug("onCallSubscribe: action = " + action + ", channel = " + channel);
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        // RoutePlugin.this.channel is the MethodChannel field. The local channel is the Integer
        // argument that shadows it.
        messageBus.addListener(context, RoutePlugin.this.channel, channel, action, result);
      }
    });
  }

  private void handleUnsubscribe(final MethodCall call, final MethodChannel.Result result) {
    final String action = (String) call.argument("action");
    RouteLog.logDebug("onCallUnsubscribe: action = " + action);
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        messageBus.removeListener(context, action, result);
      }
    });
  }

  /**
   * The argument is a bare page name string, not a map. A known page replies with its config map
   * and an unknown one with null. Any other argument type gets error "-4".
   */
  private void handleRetrievePage(final MethodCall call, final MethodChannel.Result result) {
    if (call.arguments instanceof String) {
      String pageName = (String) call.arguments;
      PageConfig pageConfig = FlutterRouteManager.getInstance()
          .getContainerManager().getPageConfig(pageName);
      if (pageConfig != null) {
        result.success(pageConfig.toMap());
      } else {
        result.success(null);
      }
    } else {
      result.error("-4", "arguments must be string", null);
    }
  }

  private void handleFetchInitData(final MethodCall call, final MethodChannel.Result result) {
    FlutterRouteManager manager = FlutterRouteManager.getInstance();
    Map<String, String> data = new HashMap<>();
    // urlPrefix is always present. appLifecycle is added only while the process lifecycle is at
    // least RESUMED; otherwise the key is absent.
    data.put("urlPrefix", manager.getConfig().getRouteScheme());
    Lifecycle lifecycle = ProcessLifecycleOwner.get().getLifecycle();
    if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
      data.put("appLifecycle", "resumed");
    }
    // The container manager is told of the fetch before Dart receives the data.
    manager.getContainerManager().onFetchInitData();
    result.success(data);
  }

  /**
   * Both page-load handlers send PAGE_LOAD_TIME events told apart by name. Here, non-numeric times
   * and an empty patchedChannel are left out of extras rather than stored as null.
   */
  private void handleReportPageLoad(final MethodCall call, final MethodChannel.Result result) {
    String pageId = (String) call.argument("pageId");
    Object loadTime = call.argument("loadTime");
    Object renderTime = call.argument("renderTime");
    String patchedChannel = (String) call.argument("patchedChannel");
    ReportEvent event = new ReportEvent(ReportEvent.EventType.PAGE_LOAD_TIME,
        "PAGE_LOAD_FIRST_FRAME", pageId);
    Map<String, Object> extras = new HashMap<>();
    if (loadTime instanceof Number) {
      extras.put("loadTime", loadTime);
    }
    if (renderTime instanceof Number) {
      extras.put("renderTime", renderTime);
    }
    if (!TextUtils.isEmpty(patchedChannel)) {
      extras.put("patchedChannel", patchedChannel);
    }
    event.setExtras(extras);
    EventDispatcher.getInstance().dispatch(event);
    result.success(null);
  }

  /**
   * Same as the first-frame report, but named PAGE_LOAD_FIRST_SCREEN, with a numeric status in
   * place of render time and channel.
   */
  private void handleReportPageFullLoad(final MethodCall call, final MethodChannel.Result result) {
    String pageId = (String) call.argument("pageId");
    Object loadTime = call.argument("loadTime");
    Object status = call.argument("status");
    ReportEvent event = new ReportEvent(ReportEvent.EventType.PAGE_LOAD_TIME,
        "PAGE_LOAD_FIRST_SCREEN", pageId);
    Map<String, Object> extras = new HashMap<>();
    if (loadTime instanceof Number) {
      extras.put("loadTime", loadTime);
    }
    if (status instanceof Number) {
      extras.put("status", status);
    }
    event.setExtras(extras);
    EventDispatcher.getInstance().dispatch(event);
    result.success(null);
  }

  private void handleReportFps(final MethodCall call, final MethodChannel.Result result) {
    String pageId = (String) call.argument("pageId");
    List<Number> samples = (List<Number>) call.argument("samples");
    List<Number> renderSamples = (List<Number>) call.argument("renderSamples");
    List<Number> scrollSamples = (List<Number>) call.argument("scrollSamples");
    ReportEvent event = new ReportEvent(ReportEvent.EventType.FPS,
        "FPS_COLLECT", pageId);
    // All three sample lists are stored even when null, unlike the page-load extras.
    Map<String, Object> extras = new HashMap<>();
    extras.put("samples", samples);
    extras.put("renderSamples", renderSamples);
    extras.put("scrollSamples", scrollSamples);
    event.setExtras(extras);
    EventDispatcher.getInstance().dispatch(event);
    result.success(null);
  }

  private void handleReportException(final MethodCall call, final MethodChannel.Result result) {
    String exception = (String) call.argument("exception");
    String stack = (String) call.argument("stack");
    // exception and stack are both required, and a missing one replies error "500". library and
    // userInfo may be null and pass through as they are.
    if (exception == null || stack == null) {
      result.error("500", "Exception or stack cannot be null", null);
    } else {
      String library = (String) call.argument("library");
      Map userInfo = (Map) call.argument("userInfo");
      ExceptionInfo exceptionInfo = new ExceptionInfo(exception, stack, library, userInfo);
      ExceptionReporter.getInstance().report(exceptionInfo);
      result.success(null);
    }
  }

  /**
   * Prefers the attached activity, so opened pages start from it; the application context is the
   * fallback.
   */
  private Context currentContext() {
    return activityBinding != null ? activityBinding.getActivity() : context;
  }
}
