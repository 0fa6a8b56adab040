package com.sankuai.mtflutter;

import com.sankuai.meituan.mtmallbiz.initial.ui.flutter.FlutterInitTask;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Plays the Dart side of the app's engine in tests: calls Java's channels and records Java's calls. */
public final class DartSide {

    /** Starts the app's Flutter side as the start-up task does, on a route manager of this test's app. */
    public static FlutterEngine start() throws Exception {
        for (String name : new String[]{"instance", "initialized"}) {
            Field field = FlutterRouteManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("instance") ? null : false);
        }
        new FlutterInitTask("FlutterRouteUITask").a(RuntimeEnvironment.getApplication());
        return FlutterRouteManager.getInstance().getFlutterEngine();
    }

    public static BinaryMessenger messenger() {
        return FlutterRouteManager.getInstance().getFlutterEngine().getDartExecutor().getDartSide();
    }

    /** Sends a method call to a Java channel as Dart does; the reply is read once the main looper idles. */
    public static Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        new MethodChannel(messenger(), channel).invokeMethod(method, arguments, reply);
        ShadowLooper.idleMainLooper();
        return reply;
    }

    /** Records the method calls Java makes on a channel, each answered with null. */
    public static List<MethodCall> record(String channel) {
        final List<MethodCall> calls = new ArrayList<>();
        new MethodChannel(messenger(), channel).setMethodCallHandler((call, result) -> {
            calls.add(call);
            result.success(null);
        });
        return calls;
    }

    public static class Reply implements MethodChannel.Result {
        public boolean replied;
        public Object value;
        public String errorCode;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            replied = true;
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            replied = true;
            errorCode = code;
        }

        @Override
        public void notImplemented() {
            replied = true;
            notImplemented = true;
        }
    }
}
