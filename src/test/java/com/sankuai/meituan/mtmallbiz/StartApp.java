package com.sankuai.meituan.mtmallbiz;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meituan.epassport.base.EPassportSdkManager;
import com.google.gson.Gson;
import com.sankuai.meituan.mtmallbiz.account2.DevConfig;
import com.sankuai.mtflutter.mt_flutter_route.container.FlutterRouteManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.flutter.plugin.common.MethodChannel;

import standin.MerchantApiServer;
import standin.SignInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, as a user starts it: from the manifest's launcher, or with
 * -Dstart.uri=... through the VIEW intent that the manifest resolves, with the stand-in hosts
 * started. -Dstart.steps='a;b;...' then acts as the user: "id" taps the view with that id name (in
 * a dialog too), "id=text" types into an input, "open:uri" opens a link, and
 * "dart:channel:method:{json}" makes a Flutter page's call (no Dart runs here). Prints what the
 * screen shows and saves a PNG (-Dstart.png, default target/start.png).
 * Run: mvn -q test -Dtest=StartApp [-Dstart.uri=...] [-Dstart.steps=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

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
        // The merchant API knows an account by its sign-in token; demo's merchant has settled.
        api.setAccounts(signIn::loginOf);
        api.merchant("demo").entryCompleteStatus = 2;
        System.out.println("stand-ins: merchant API " + merchantApi + ", sign-in " + signIn.url()
                + " (account demo / demo1234, merchant " + api.merchant("demo").merchantId + ")");

        String uri = System.getProperty("start.uri", "");
        Activity activity = Screen.launch(uri.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER) : view(uri));
        for (String step : System.getProperty("start.steps", "").split(";")) {
            EPassportSdkManager.setLaneEnv(signIn.url());
            if (step.startsWith("dart:")) {
                // dart:channel:method:{json}: a Flutter page's call, as its Dart code makes it.
                String[] call = step.split(":", 4);
                new MethodChannel(FlutterRouteManager.getInstance().getFlutterEngine().b().getDartSide(), call[1])
                        .invokeMethod(call[2], call.length > 3 ? dartValue(new Gson().fromJson(call[3], Object.class)) : null);
                activity = Screen.follow(activity);
            } else if (StartServers.handles(step)) {
                // the servers' side: signin:, api:, upgrade:, risk:, im:, push:, pike: (see StartServers)
                StartServers.run(step, signIn, api, activity);
                activity = Screen.follow(activity);
            } else if (step.startsWith("open:")) {
                activity = Screen.launch(view(step.substring(5)));
            } else if (step.contains("=")) {
                Screen.type(activity, step.substring(0, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
            } else if (!step.isEmpty()) {
                activity = Screen.tap(activity, step);
            }
        }
        String png = System.getProperty("start.png", "target/start.png");
        System.out.println(Screen.describe(activity));
        Screen.screenshot(activity, new File(png));
        System.out.println("screenshot: " + new File(png).getAbsolutePath());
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

        public static Activity launch(Intent intent) throws Exception {
            intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("no activity resolves " + intent);
            }
            intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            return follow(start(intent));
        }

        @SuppressWarnings("unchecked")
        private static Activity start(Intent intent) throws ClassNotFoundException {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            ShadowLooper.idleMainLooper();
            return controller.get();
        }

        /**
         * Starts each activity that the current one starts; returns the top one once the screen
         * has been quiet for a second (network answers reach the main looper later).
         */
        public static Activity follow(Activity activity) throws ClassNotFoundException {
            Activity top = activity;
            for (int quiet = 0; quiet < 20; quiet++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next == null) {
                    next = shadowOf(top).getNextStartedActivity();
                }
                if (next != null && next.getComponent() != null) {
                    top = start(next);
                    quiet = 0;
                } else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            return top;
        }

        /** Taps the view with this id name: in the latest dialog first, then in the activity. */
        public static Activity tap(Activity activity, String idName) throws ClassNotFoundException {
            int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog != null && dialog.isShowing() && dialog.getWindow() != null
                    ? dialog.getWindow().getDecorView().findViewById(id) : null;
            if (view == null) {
                view = activity.findViewById(id);
            }
            if (view == null) {
                throw new IllegalStateException("no view " + idName + " on " + activity);
            }
            view.performClick();
            return follow(activity);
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
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
                View dialogView = dialog.getWindow().getDecorView();
                canvas.drawARGB(0x80, 0, 0, 0);
                canvas.save();
                canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
                canvas.restore();
            }
            file.getAbsoluteFile().getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }
}
