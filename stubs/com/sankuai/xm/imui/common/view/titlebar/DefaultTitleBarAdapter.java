// Stand-in for the IM SDK's default title bar (outside code, not served by any registry): back and close
// buttons, a title, and a right-hand text button and image button, hidden until asked for.
package com.sankuai.xm.imui.common.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DefaultTitleBarAdapter implements TitleBarAdapter {
    private Activity activity;
    private LinearLayout bar;
    private TextView backView;
    private TextView closeView;
    private TextView titleView;
    private TextView rightText;
    private ImageView rightImage;
    private CharSequence title;
    private int rightImageRes;
    private boolean rightImageShown;
    private View.OnClickListener backListener;
    private View.OnClickListener closeListener;
    private View.OnClickListener rightImageListener;

    @Override
    public void onAttach(Activity host) {
        activity = host;
    }

    @Override
    public View createView(Context context, ViewGroup container) {
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.WHITE);
        backView = button(context, "\u2039");
        backView.setOnClickListener(v -> {
            if (backListener != null) {
                backListener.onClick(v);
            } else if (activity != null) {
                activity.onBackPressed();
            }
        });
        closeView = button(context, "\u00d7");
        closeView.setVisibility(closeListener == null ? View.GONE : View.VISIBLE);
        closeView.setOnClickListener(v -> closeListener.onClick(v));
        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        titleView.setText(title);
        rightText = new TextView(context);
        rightText.setVisibility(View.GONE);
        rightImage = new ImageView(context);
        rightImage.setPadding(height / 4, height / 4, height / 4, height / 4);
        rightImage.setOnClickListener(v -> {
            if (rightImageListener != null) {
                rightImageListener.onClick(v);
            }
        });
        updateRightImage();
        bar.addView(backView, new LinearLayout.LayoutParams(height, height));
        bar.addView(closeView, new LinearLayout.LayoutParams(height, height));
        bar.addView(titleView, new LinearLayout.LayoutParams(0, height, 1));
        bar.addView(rightText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(rightImage, new LinearLayout.LayoutParams(height, height));
        container.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return bar;
    }

    private static TextView button(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(24);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public void a(CharSequence text) {
        setTitle(text);
    }

    public void setTitle(CharSequence text) {
        title = text;
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setTitle(int resId) {
        setTitle(activity.getString(resId));
    }

    /** Right image from a drawable, or from a theme attribute naming one. */
    public void k(int resId) {
        if (activity != null && "attr".equals(activity.getResources().getResourceTypeName(resId))) {
            TypedArray a = activity.obtainStyledAttributes(new int[]{resId});
            resId = a.getResourceId(0, 0);
            a.recycle();
        }
        rightImageRes = resId;
        updateRightImage();
    }

    public void setRightImage(int resId) {
        k(resId);
    }

    public void f(View.OnClickListener listener) {
        rightImageListener = listener;
    }

    public void setOnRightImageClickListener(View.OnClickListener listener) {
        f(listener);
    }

    /** Shows the right text button. */
    public void j() {
        rightText.setVisibility(View.VISIBLE);
    }

    public TextView i() {
        return rightText;
    }

    /** Shows the right image button. */
    public void l() {
        rightImageShown = true;
        updateRightImage();
    }

    public void showRightImage() {
        l();
    }

    /** Hides the right image button. */
    public void m() {
        rightImageShown = false;
        updateRightImage();
    }

    public void setRightImageEnabled(boolean enabled) {
        rightImage.setEnabled(enabled);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        backListener = listener;
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        backListener = listener;
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        closeListener = listener;
        if (closeView != null) {
            closeView.setVisibility(View.VISIBLE);
        }
    }

    public void onThemeChanged(com.sankuai.xm.imui.theme.Theme theme) {
        com.sankuai.xm.imui.theme.ThemeUtils.applyBackground(theme.getPrimaryColor(), theme.getPrimaryDrawable(), bar);
    }

    private void updateRightImage() {
        if (rightImage == null) {
            return;
        }
        if (rightImageRes != 0) {
            rightImage.setImageResource(rightImageRes);
        }
        rightImage.setVisibility(rightImageShown && rightImageRes != 0 ? View.VISIBLE : View.GONE);
    }
}
