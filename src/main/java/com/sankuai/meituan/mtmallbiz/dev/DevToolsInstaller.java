/*
 * After install is called with the Application, every activity created from then on gets a small
 * translucent label added to its decor view near the top-right corner. Activities whose canonical
 * class name contains "DevActivity" are skipped. The label can be dragged by touch, and a release
 * close to where the press started opens the developer page URI through a_2.a.
 */
package com.sankuai.meituan.mtmallbiz.dev;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.base.ActivityLifecycleAdapter;

public class DevToolsInstaller {
    public static void install(Application context) {
        context.registerActivityLifecycleCallbacks(new DevButtonCallbacks());
    }

    private static class DevButtonCallbacks extends ActivityLifecycleAdapter {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // getCanonicalName returns null for anonymous and local classes, so the empty check
            // skips those too.
            String simpleName = activity.getClass().getCanonicalName();

            if (TextUtils.isEmpty(simpleName)) {
                return;
            }

            // This is a substring match, so DevActivity itself gets no entry label.
            if (simpleName.contains("DevActivity")) {
                return;
            }

            View devEntryView = createEntryView(activity);

            // The cast assumes the decor view is a FrameLayout, and the label is added to it as a
            // direct child.
            FrameLayout layout = (FrameLayout) activity.getWindow()
                .getDecorView();

            FrameLayout.LayoutParams layoutParams
                = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP);
            // Margins are raw pixels, 400 from the top and 20 from the right, not scaled by screen
            // density.
            layoutParams.setMargins(0, 400, 20, 0);

            layout.addView(devEntryView, layoutParams);
        }

        @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
        private static View createEntryView(@NonNull final Activity activity) {
            TextView btn = new TextView(activity);
            btn.setTextColor(Color.GREEN);
            btn.setBackgroundColor(Color.GRAY);
            // Alpha 100 of 255 applies only to the background drawable; the text stays opaque.
            btn.getBackground().setAlpha(100);
            btn.setPadding(20, 10, 20, 10);

            if (AppEnv.appVersion.isStaging()) {
                btn.setText("Develop");
            } else {
                btn.setText("Debug");
            }

            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            btn.setOnClickListener(v -> {
                openDevPage(activity, v);
            });

            // The touch listener returns true for every event, so the normal click path never
            // runs. openDevPage is reached only through the listener's own performClick.
            btn.setOnTouchListener(new DragTouchListener());

            return btn;
        }

        private static void openDevPage(Activity activity, View v) {
            String devUri = "meituanmallbiz://tuanhaohuo.meituan.com/mtmallbiz/dev";

            com.sankuai.waimai.router.a_2.a(activity, devUri);
        }
    }

    /**
     * A new instance is made for each label; it keeps the press position and the finger-to-view
     * offset between events.
     */
    private static class DragTouchListener implements View.OnTouchListener {
        private float rawDownX;
        private float rawDownY;
        private float offsetX;
        private float offsetY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    rawDownX = event.getRawX();
                    rawDownY = event.getRawY();
                    // The offset keeps the finger over the same spot of the view while dragging. A
                    // press at raw (500, 600) on a view at (450, 580) gives an offset of (50, 20),
                    // so moving to (520, 640) places the view at (470, 620).
                    offsetX = event.getRawX() - v.getX();
                    offsetY = event.getRawY() - v.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float x = event.getRawX() - offsetX;
                    float y = event.getRawY() - offsetY;
                    v.setX(x);
                    v.setY(y);
                    break;
                case MotionEvent.ACTION_UP:
                    // Net movement of at most 50 pixels on both axes counts as a tap. For example,
                    // a release 30 px right and 10 px down from the press fires performClick, even
                    // though the view was moved slightly.
                    if (Math.abs(event.getRawX() - rawDownX) <= 50
                        && Math.abs(event.getRawY() - rawDownY) <= 50) {
                        v.performClick();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
