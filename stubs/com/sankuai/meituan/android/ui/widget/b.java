// Stand-in for the UI library's tip (snackbar-like) widget (outside code, not served by any registry): shows a
// text, with an optional icon, over the screen the given view belongs to, at the gravity and margins set; it
// goes after 2 s (duration -1) or stays (duration 0).
package com.sankuai.meituan.android.ui.widget;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class b {
    /** The texts of the tips shown, oldest first (the start command prints them). */
    public static final List<CharSequence> shown = new ArrayList<>();
    private final CharSequence text;
    private final View anchor;
    private final LinearLayout tip;
    private final int duration;
    private final FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    public b(View view, CharSequence text, int duration) {
        this.anchor = view;
        this.duration = duration;
        this.text = text;
        tip = new LinearLayout(view.getContext());
        tip.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * view.getResources().getDisplayMetrics().density);
        tip.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(padding / 2f);
        tip.setBackground(background);
        TextView textView = new TextView(view.getContext());
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        tip.addView(textView);
    }

    /** Puts an icon before the text. */
    public b a(ImageView icon) {
        tip.addView(icon, 0);
        return this;
    }

    public b d(int gravity) {
        params.gravity = gravity;
        return this;
    }

    public b a(int left, int top, int right, int bottom) {
        params.setMargins(left, top, right, bottom);
        return this;
    }

    /** Shows the tip. */
    public void b() {
        ViewGroup host = anchor instanceof FrameLayout ? (ViewGroup) anchor
                : (ViewGroup) anchor.getRootView().findViewById(android.R.id.content);
        if (host == null) {
            return;
        }
        host.addView(tip, params);
        shown.add(text);
        if (duration != 0) {
            tip.postDelayed(() -> host.removeView(tip), 2000);
        }
    }
}
