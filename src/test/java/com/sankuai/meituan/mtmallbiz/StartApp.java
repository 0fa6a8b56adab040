package com.sankuai.meituan.mtmallbiz;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;


import com.meituan.epassport.base.EPassportSdkManager;
import com.google.gson.Gson;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.android.ui.widget.b;
import com.sankuai.meituan.mtmallbiz.account2.DevConfig;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteManager;
import com.sankuai.xm.im.IMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import standin.ImServer;
import standin.MerchantApiServer;
import standin.SignInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, as a user starts it: from the manifest's launcher, or with
 * -Dstart.uri=... through the VIEW intent that the manifest resolves, with the stand-in hosts
 * started. -Dstart.steps='a;b;...' then acts as the user: "id" taps the view with that id name (in
 * a dialog too), or else the view or notification showing that text; "id=text" types into an input
 * ("id=@code" the code last sent by SMS or voice, "id=@api" the merchant API stand-in's URL);
 * "open:uri" opens a link; "back" and "home" press those keys; "dart:channel:method:{json}" makes a Flutter page's call (no Dart runs here);
 * "js:method:{json}" the JS-bridge call of the top web page; "start:class:{extras}" starts a
 * screen as a caller of its library does; "tap:X,Y" touches the screenshot's point; "camera:TEXT" and
 * "allow" are the device's (see StartDevice). After each step it prints what the app said (toasts,
 * tips, notifications, messages to Dart); at the end what the screen shows, and saves a PNG
 * (-Dstart.png, default target/start.png).
 * Run: mvn -q test -Dtest=StartApp [-Dstart.uri=...] [-Dstart.steps=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** What the app said since the last step that no screen keeps: messages to and answers of Dart and the page. */
    private static final List<String> said = new ArrayList<>();
    private static final Set<Notification> notified = new HashSet<>();
    private static int toasts;
    private static int tips;

    @Test
    public void start() throws Exception {
        // The hosts the app talks to: the merchant API (through the network stack's mock switch,
        // the dev screen's setting) and the sign-in service (through the SDK's lane setting).
        MerchantApiServer api = new MerchantApiServer();
        String merchantApi = api.start();
        DevConfig.getInstance().setAppMockOn(true);
        DevConfig.getInstance().setAppMockUrl(merchantApi);
        SignInServer signIn = SignInServer.start(0);
        signIn.addAccount("demo", "demo1234", "13800000000", "演示商家");
        // The merchant API knows an account's merchant by its sign-in token; demo's merchant has settled.
        api.setAccounts(signIn::merchantOf);
        MerchantApiServer.Merchant demo = api.merchant(signIn.merchantOfLogin("demo"));
        demo.entryCompleteStatus = 2;
        System.out.println("stand-ins: merchant API " + merchantApi + ", sign-in " + signIn.url()
                + " (account demo / demo1234, merchant " + demo.merchantId + ")");
        // The device: the manifest's providers start with the process, its camera has a flash, and
        // Robolectric's player takes each sound the app opens.
        Screen.installProviders();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            said.add("sound: plays");
            return new ShadowMediaPlayer.MediaInfo();
        });
        tips = b.shown.size();
        DartExecutor.watcher = (channel, message) -> said.add("to Dart: " + channel + (message == null ? "" : " " + decode(message)));

        String uri = System.getProperty("start.uri", "");
        Screen.launch(uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER) : view(uri));
        System.out.print(said("start"));
        for (String step : System.getProperty("start.steps", "").split(";")) {
            EPassportSdkManager.setLaneEnv(signIn.url());
            if (step.startsWith("dart:")) {
                // dart:channel:method:{json}: a Flutter page's call, as its Dart code makes it.
                String[] call = step.split(":", 4);
                new MethodChannel(FlutterRouteManager.getInstance().getFlutterEngine().getDartExecutor().getDartSide(), call[1])
                        .invokeMethod(call[2], call.length > 3 ? dartValue(new Gson().fromJson(call[3], Object.class)) : null,
                                new MethodChannel.Result() {
                                    @Override
                                    public void success(Object result) {
                                        said.add("Dart gets: " + result);
                                    }

                                    @Override
                                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                                        said.add("Dart gets error " + errorCode + ": " + errorMessage);
                                    }

                                    @Override
                                    public void notImplemented() {
                                        said.add("Dart gets: not implemented");
                                    }
                                });
                Screen.follow(Screen.top());
            } else if (step.startsWith("js:")) {
                String[] call = step.split(":", 3);
                Screen.js(call[1], call.length > 2 ? call[2] : "{}");
            } else if (step.startsWith("start:")) {
                String[] screen = step.split(":", 3);
                Screen.start(screen[1], screen.length > 2 ? screen[2] : "{}");
            } else if (StartServers.handles(step)) {
                // the servers' side: signin:, api:, upgrade:, risk:, im:, push:, pike: (see StartServers)
                said.add(StartServers.run(step, signIn, api));
                Screen.follow(Screen.top());
            } else if (StartDevice.handles(step)) {
                // the device's side: camera:TEXT, allow (see StartDevice)
                said.add(StartDevice.run(step, Screen.top(), Screen.outside));
                Screen.follow(Screen.top());
            } else if (step.startsWith("tap:")) {
                String[] at = step.substring(4).split(",");
                Screen.touch(Screen.top(), Float.parseFloat(at[0]), Float.parseFloat(at[1]));
            } else if (step.startsWith("open:")) {
                Screen.launch(view(step.substring(5)));
            } else if (step.equals("back")) {
                Screen.back();
            } else if (step.equals("home")) {
                Screen.home();
            } else if (step.contains("=")) {
                String text = step.substring(step.indexOf('=') + 1);
                Screen.type(Screen.top(), step.substring(0, step.indexOf('=')),
                        text.equals("@code") ? signIn.lastCode() : text.equals("@api") ? merchantApi : text);
            } else if (!step.isEmpty()) {
                Screen.tap(Screen.top(), step);
            }
            System.out.print(step.isEmpty() ? "" : said(step));
        }
        DartExecutor.watcher = null;
        Activity activity = Screen.top();
        if (activity == null) {
            System.out.println("no screen open: the app is closed");
            return;
        }
        String png = System.getProperty("start.png", "target/start.png");
        System.out.println((Screen.inFront() ? "" : "in the background, ") + Screen.describe(activity));
        Screen.screenshot(activity, new File(png));
        System.out.println("screenshot: " + new File(png).getAbsolutePath());
    }

    /** The toasts, tips and notifications shown since the last step, and what else the app said. */
    private static String said(String step) {
        StringBuilder sb = new StringBuilder("> ").append(step).append('\n');
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            sb.append("  toast: ").append((String) ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text")).append('\n');
        }
        for (; tips < b.shown.size(); tips++) {
            sb.append("  tip: ").append(b.shown.get(tips)).append('\n');
        }
        for (StatusBarNotification posted : Screen.notifications()) {
            if (notified.add(posted.getNotification())) {
                sb.append("  notification: ").append(posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE))
                        .append(": ").append(posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
            }
        }
        String late = Screen.asked == null ? null : shadowOf(Screen.asked).getLastEvaluatedJavascript();
        if (late != null && late.contains("Callback(") && !late.equals(Screen.answered)) {
            Screen.answered = late;
            said.add("the page gets: " + Screen.answer(late));
        }
        for (String line : said) {
            sb.append("  ").append(line).append('\n');
        }
        said.clear();
        return sb.toString();
    }

    /** A message to Dart: a method call of the standard codec, else text (the lifecycle channel's). */
    private static String decode(ByteBuffer message) {
        try {
            MethodCall call = StandardMethodCodec.INSTANCE.decodeMethodCall(message.duplicate());
            return call.method + " " + call.arguments;
        } catch (RuntimeException e) {
            return StandardCharsets.UTF_8.decode(message).toString();
        }
    }

    /** JSON as the Flutter codec carries it: whole numbers as ints. */
    private static Object dartValue(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return ((Double) value).intValue();
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(e.getKey(), dartValue(e.getValue()));
            }
            return map;
        }
        return value;
    }

    /** A link opened the way a user opens one: a VIEW intent that the manifest resolves. */
    private static Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    /** Starting, following, reading and drawing screens; shared by the tests. */
    public static class Screen {
        /** The app's task as Android keeps it, bottom first. */
        private static final List<Shown> task = new ArrayList<>();
        /** What the app last opened outside itself (a system settings page, say). */
        static Intent outside;

        /** A screen of the task; caller and request are set when it was started for result. */
        private static final class Shown {
            final ActivityController<? extends Activity> controller;
            final Activity caller;
            final Intent request;
            boolean resumed = true;

            Shown(ActivityController<? extends Activity> controller, Activity caller, Intent request) {
                this.controller = controller;
                this.caller = caller;
                this.request = request;
            }
        }

        /** The screen on top of the task; null once none is open. */
        public static Activity top() {
            return task.isEmpty() ? null : task.get(task.size() - 1).controller.get();
        }

        /** False once home sent the app to the background. */
        public static boolean inFront() {
            return task.isEmpty() || task.get(task.size() - 1).resumed;
        }

        /** Creates the content providers the manifest declares, as the platform does when the app's process starts. */
        public static void installProviders() throws Exception {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo(pkg, PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        }

        public static Activity launch(Intent intent) throws Exception {
            task.removeIf(s -> s.controller.get().getApplication() != RuntimeEnvironment.getApplication());
            if (resolve(intent) == null) {
                throw new IllegalStateException("no activity resolves " + intent);
            }
            show(intent, null, -1);
            return follow(top());
        }

        /** The intent with the app's screen it resolves to; null when none does. */
        private static Intent resolve(Intent intent) {
            intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0);
            return found.isEmpty() ? null : intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        }

        /**
         * Shows the screen the intent names as Android does: on top of the task, or, for a
         * singleTask screen that is open, a singleTop one on top or a CLEAR_TOP intent, the open
         * one comes to the front through onNewIntent and those above it finish.
         */
        @SuppressWarnings("unchecked")
        private static void show(Intent intent, Activity caller, int requestCode) throws ClassNotFoundException {
            Intent target = intent.getComponent() != null ? intent : resolve(new Intent(intent));
            if (target == null) {
                said.add("opens outside the app: " + intent);
                outside = intent;
                return;
            }
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(target, 0);
            int mode = info == null ? ActivityInfo.LAUNCH_MULTIPLE : info.activityInfo.launchMode;
            Shown top = task.isEmpty() ? null : task.get(task.size() - 1);
            Shown open = null;
            for (Shown s : task) {
                if (s.controller.get().getClass().getName().equals(target.getComponent().getClassName())
                        && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                        || s == top && (mode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0))) {
                    open = s;
                }
            }
            if (top != null && top.resumed) {
                top.controller.pause();
            }
            if (open != null) {
                for (Shown above : task.subList(task.indexOf(open) + 1, task.size())) {
                    above.controller.get().finish();
                }
                open.controller.newIntent(target);
                if (!open.resumed) {
                    open.controller.restart();
                }
                open.controller.resume();
                open.resumed = true;
            } else {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(target.getComponent().getClassName());
                // A screen started in a new task hands back no result.
                boolean forResult = requestCode >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0;
                // The screen gets its own copy, as on Android, so one that changes its intent still hands back its result.
                task.add(new Shown(Robolectric.buildActivity(cls, new Intent(target)).setup(), caller, forResult ? intent : null));
            }
            if (top != null && top != open && top.resumed) {
                top.controller.stop();
                top.resumed = false;
            }
            ShadowLooper.idleMainLooper();
        }

        /**
         * Ends a finished screen as Android does: a result goes to the screen that asked for it,
         * and the screen beneath comes back when the finished one was in front. False when none finished.
         */
        private static boolean settle() {
            for (int i = task.size() - 1; i >= 0; i--) {
                Shown done = task.get(i);
                if (!done.controller.get().isFinishing()) {
                    continue;
                }
                ShadowActivity shadow = shadowOf(done.controller.get());
                task.remove(i);
                if (done.resumed) {
                    done.controller.pause();
                }
                if (done.request != null && done.caller != null && !done.caller.isDestroyed()) {
                    shadowOf(done.caller).receiveResult(done.request, shadow.getResultCode(), shadow.getResultIntent());
                    said.add("result to " + done.caller.getClass().getSimpleName() + ": " + shadow.getResultCode()
                            + (shadow.getResultIntent() == null ? "" : " " + shadow.getResultIntent().getExtras()));
                }
                Shown below = task.isEmpty() ? null : task.get(task.size() - 1);
                if (done.resumed && below != null && !below.resumed) {
                    below.controller.restart().resume();
                    below.resumed = true;
                }
                if (done.resumed) {
                    done.controller.stop();
                }
                done.controller.destroy();
                ShadowLooper.idleMainLooper();
                return true;
            }
            return false;
        }

        /**
         * Starts each activity that the screens start and ends those that finish; returns the top
         * one once the screen has been quiet for a second (network answers reach the main looper
         * later). An activity the task does not hold (a test's own) starts a new task.
         */
        public static Activity follow(Activity activity) throws ClassNotFoundException {
            if (task.stream().noneMatch(s -> s.controller.get() == activity)) {
                task.clear();
            }
            for (int quiet = 0; quiet < 20; quiet++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                if (!task.isEmpty() && inFront()) {
                    StartDevice.createSurfaces(top().getWindow().getDecorView());
                }
                ShadowActivity.IntentForResult next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
                if (next != null) {
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    show(next.intent, task.isEmpty() ? activity : top(), next.requestCode);
                    quiet = 0;
                } else if (settle()) {
                    quiet = 0;
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            return task.isEmpty() ? activity : top();
        }

        /**
         * Taps as a finger does: the view with this id name, else the visible view showing this
         * text (in the latest dialog or popup first) while the app is in front, else the posted
         * notification with this title.
         * The tap reaches the nearest clickable view or list row; a disabled view is not clicked.
         */
        public static Activity tap(Activity activity, String name) throws Exception {
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            View view = null;
            List<View> windows = inFront() ? windows(activity) : new ArrayList<>();
            for (View window : windows) {
                view = view != null || id == 0 ? view : window.findViewById(id);
            }
            for (View window : windows) {
                view = view != null ? view : find(window, v -> v instanceof TextView && name.contentEquals(((TextView) v).getText()));
            }
            for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
                if (view.getParent() instanceof AdapterView && !view.isClickable()) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    return follow(activity);
                } else if (view.isClickable() && !view.isEnabled()) {
                    said.add(name + " is disabled: not tapped");
                    return activity;
                } else if (view.isClickable()) {
                    view.performClick();
                    return follow(activity);
                }
            }
            for (StatusBarNotification posted : notifications()) {
                if (name.equals(String.valueOf(posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                    posted.getNotification().contentIntent.send();
                    ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(posted.getTag(), posted.getId());
                    return follow(activity);
                }
            }
            throw new IllegalStateException("nothing to tap named or showing " + name + " on " + activity
                    + (inFront() ? "" : ": the app is in the background"));
        }

        /** The windows of the screen, the one in front first: windows over other apps, the latest dialog and popup when showing. */
        private static List<View> windows(Activity activity) {
            List<View> windows = drawn(activity);
            Collections.reverse(windows);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) {
                windows.add(windows.size() - 1, popup.getContentView());
            }
            return windows;
        }

        /** The windows the screenshot draws, back to front: the screen, the latest dialog when showing, the windows over other apps. */
        private static List<View> drawn(Activity activity) {
            List<View> drawn = new ArrayList<>();
            drawn.add(activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
                drawn.add(dialog.getWindow().getDecorView());
            }
            drawn.addAll(overlays());
            return drawn;
        }

        /** The app's windows over other apps, as the window manager holds them. */
        private static List<View> overlays() {
            List<View> overlays = new ArrayList<>();
            ShadowWindowManagerImpl manager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
            for (View window : manager.getViews()) {
                if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                    overlays.add(window);
                }
            }
            return overlays;
        }

        /** Where a window sits on the screen: centred (a window's default gravity), moved by its x and y. */
        private static float[] origin(View window, View screen) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            return new float[]{(screen.getWidth() - window.getWidth()) / 2f + params.x, (screen.getHeight() - window.getHeight()) / 2f + params.y};
        }

        /**
         * Taps the screen where the screenshot shows this point, as a finger does: a touch down and
         * up on the window in front there (a modal one takes touches outside it too).
         */
        public static Activity touch(Activity activity, float x, float y) throws ClassNotFoundException {
            List<View> windows = drawn(activity);
            for (int i = windows.size() - 1; i >= 0; i--) {
                View window = windows.get(i);
                float[] at = origin(window, windows.get(0));
                int flags = ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
                if (i == 0 || (flags & (WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)) == 0
                        || x >= at[0] && y >= at[1] && x < at[0] + window.getWidth() && y < at[1] + window.getHeight()) {
                    long now = SystemClock.uptimeMillis();
                    for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                        MotionEvent event = MotionEvent.obtain(now, now, action, x - at[0], y - at[1], 0);
                        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                        window.dispatchTouchEvent(event);
                        event.recycle();
                    }
                    break;
                }
            }
            return follow(activity);
        }

        /** The first visible view, this one or one inside it, that matches. */
        private static View find(View view, Predicate<View> match) {
            if (view.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (match.test(view)) {
                return view;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        static StatusBarNotification[] notifications() {
            return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
        }

        /** Presses the back key: a showing dialog takes it, else the top screen. */
        public static Activity back() throws ClassNotFoundException {
            Activity top = top();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.onBackPressed();
            } else {
                top.onBackPressed();
            }
            if (shadowOf(top).isTaskMovedToBack()) {
                ReflectionHelpers.setField(shadowOf(top), "isTaskMovedToBack", false);
                return home();
            }
            return follow(top);
        }

        /** Presses the home key: the screen in front stops and the app is in the background. */
        public static Activity home() throws ClassNotFoundException {
            Shown top = task.get(task.size() - 1);
            if (top.resumed) {
                top.controller.userLeaving().pause().stop();
                top.resumed = false;
            }
            return follow(top.controller.get());
        }

        /** The page of the last js: step and the last answer it got; an answer that comes later is printed too. */
        private static WebView asked;
        private static String answered;

        private static String answer(String js) {
            return js.substring(js.lastIndexOf("Callback(") + 9, js.length() - 1);
        }

        /** The JS-bridge call a page in the top web screen makes, with the answer the page gets. */
        public static void js(String method, String json) throws ClassNotFoundException {
            WebView web = (WebView) find(top().getWindow().getDecorView(), v -> v instanceof WebView);
            if (web == null) {
                throw new IllegalStateException("no web page on " + top());
            }
            String before = shadowOf(web).getLastEvaluatedJavascript();
            ((KNBWebCompat.JsBridge) shadowOf(web).getJavascriptInterface(KNBWebCompat.JS_INTERFACE)).invoke(method, json, method);
            follow(top());
            String answer = shadowOf(web).getLastEvaluatedJavascript();
            said.add(answer == null || answer.equals(before) ? "the page gets no answer" : "the page gets: " + answer(answer));
            asked = web;
            answered = answer;
        }

        /**
         * Starts a screen by class, for a result, with extras (JSON: texts, whole numbers, 2048L a long, true/false;
         * in texts "@url" is the file the IM stand-in served last, "@token" the IM token and "@files" the app's
         * files folder), as a caller of its library does.
         */
        public static void start(String className, String extras) throws ClassNotFoundException {
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), className);
            extras = extras.replace("@url", String.valueOf(ImServer.get().lastFile())).replace("@token", String.valueOf(IMClient.a().getToken()))
                    .replace("@files", RuntimeEnvironment.getApplication().getFilesDir().getPath());
            for (Map.Entry<?, ?> e : ((Map<?, ?>) dartValue(new Gson().fromJson(extras, Object.class))).entrySet()) {
                if (e.getValue() instanceof Integer) {
                    intent.putExtra((String) e.getKey(), (int) e.getValue());
                } else if (String.valueOf(e.getValue()).matches("-?\\d+L")) {
                    intent.putExtra((String) e.getKey(), Long.parseLong(String.valueOf(e.getValue()).replace("L", "")));
                } else if (e.getValue() instanceof Boolean) {
                    intent.putExtra((String) e.getKey(), (boolean) e.getValue());
                } else {
                    intent.putExtra((String) e.getKey(), String.valueOf(e.getValue()));
                }
            }
            top().startActivityForResult(intent, 0);
            follow(top());
        }

        /** Types text into the input with this id name, as the keyboard would. */
        public static void type(Activity activity, String idName, String text) {
            int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            EditText input = firstInput(activity.findViewById(id));
            if (input == null) {
                throw new IllegalStateException("no input " + idName + " on " + activity);
            }
            input.requestFocus();
            input.setText(text);
            ShadowLooper.idleMainLooper();
        }

        /** The view itself when it is an input, else the first input inside it (form fields wrap one). */
        private static EditText firstInput(View view) {
            if (view instanceof EditText) {
                return (EditText) view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    EditText input = firstInput(((ViewGroup) view).getChildAt(i));
                    if (input != null) {
                        return input;
                    }
                }
            }
            return null;
        }

        public static String describe(Activity activity) {
            StringBuilder sb = new StringBuilder("screen: ").append(activity.getClass().getName()).append('\n');
            if (activity.getIntent().getData() != null) {
                sb.append("  link: ").append(activity.getIntent().getData()).append('\n');
            }
            collect(activity.getWindow().getDecorView(), sb, "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
                sb.append("dialog:\n");
                collect(dialog.getWindow().getDecorView(), sb, "  ");
            }
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) {
                sb.append("popup:\n");
                collect(popup.getContentView(), sb, "  ");
            }
            for (View overlay : overlays()) {
                sb.append("over other apps:\n");
                collect(overlay, sb, "  ");
            }
            return sb.toString();
        }

        private static void collect(View view, StringBuilder sb, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                String kind = view instanceof EditText ? "input" : view instanceof Button ? "button" : "text";
                CharSequence text = tv.getText().length() > 0 || !(view instanceof EditText) ? tv.getText() : tv.getHint();
                if (text != null && text.length() > 0) {
                    sb.append(indent).append(kind).append(": ").append(text).append('\n');
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collect(group.getChildAt(i), sb, indent);
                }
            }
        }

        public static void screenshot(Activity activity, File file) throws Exception {
            View decor = activity.getWindow().getDecorView();
            int width = Math.max(decor.getWidth(), 1);
            int height = Math.max(decor.getHeight(), 1);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            decor.draw(canvas);
            List<View> windows = drawn(activity);
            for (View window : windows.subList(1, windows.size())) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
                if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawARGB(0x80, 0, 0, 0);
                }
                canvas.saveLayerAlpha(null, Math.round(params.alpha * 255));
                float[] at = origin(window, decor);
                canvas.translate(at[0], at[1]);
                window.draw(canvas);
                canvas.restore();
            }
            file.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
