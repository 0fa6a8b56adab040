/*
 * Shows one Dart exception as a banner on the top activity's content view and, when tapped, as a
 * dialog with the full text. show finds the content view, inflates the banner and adds it with a
 * fade-in; a 3-second timer or a tap removes it. The timer, the dialog's negative button and each
 * missing-activity or missing-view case report back through HintQueue.onBannerFinished, which lets
 * the queue show its next hint.
 */
package com.meituan.qcs.r.dart_exception_hint.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meituan.qcs.r.dart_exception_hint.DartExceptionHint;
import com.meituan.qcs.r.dart_exception_hint.ResourceIds;
import com.meituan.qcs.r.dart_exception_hint.util.ActivityTracker;
import com.meituan.qcs.r.dart_exception_hint.util.Logger;
import com.meituan.qcs.r.dart_exception_hint.util.ScreenUtil;
import com.meituan.qcs.r.dart_exception_hint.widgets.DialogContentView;
import com.meituan.qcs.r.dart_exception_hint.widgets.QcsDialog;

import java.lang.ref.WeakReference;

class ExceptionBanner {
    private View bannerView;
    private String errorMessage;
    private ViewGroup contentView;
    /**
     * Refreshed on each findContentView call; showDialog relies on the value set by the hide call
     * made just before it in the tap handler.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Bound to the main looper so the delayed hide runs on the UI thread; hide clears all of its
     * pending messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;
    /**
     * Looked up on the first copy and reused afterwards.
     */
    ClipboardManager clipboardManager;

    ExceptionBanner(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    void show() {
        ViewGroup viewGroup = findContentView();
        bannerView = createBannerView();
        addBanner(viewGroup);
    }

    void hide() {
        // Cancels the pending 3-second hide, so after a tap the timer cannot also report this
        // banner as finished.
        handler.removeCallbacksAndMessages(null);
        ViewGroup viewGroup = findContentView();
        if ((viewGroup != null) && (bannerView != null)) {
            viewGroup.removeView(bannerView);
            bannerView = null;
        }
    }

    /**
     * 使用Dialog 展示具体的异常信息
     */
    void showDialog() {
        // With no live activity the dialog cannot be shown, so the queue is released here instead.
        if (isActivityUnavailable(activityRef.get())) {
            HintQueue.getInstance().onBannerFinished();
            return;
        }
        Activity activity = activityRef.get();
        DialogContentView contentView = new DialogContentView(activity);
        contentView.setContentDetail(errorMessage);
        dialog = new QcsDialog.Builder(activity, "flutter 异常日志")
                .setContentView(contentView)
                .setPositiveText("复制异常日志")
                .setNegativeText("我知道了")
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The positive button copies the log and leaves the dialog open; in this
                        // listener only the negative button reports the banner finished.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            copyToClipboard(DartExceptionHint.getAppContext(), errorMessage);
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            HintQueue.getInstance().onBannerFinished();
                        }
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Puts the text on the clipboard under the label "simple text" and confirms with a short
     * toast, using the application context.
     */
    private void copyToClipboard(Context context, String text) {
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        ClipData data = ClipData.newPlainText("simple text", text);
        clipboardManager.setPrimaryClip(data);
        Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
    }

    /**
     * 将异常提醒添加到界面上
     *
     * @param viewGroup content 视图对象
     */
    private void addBanner(ViewGroup viewGroup) {
        // If either part is missing, nothing can be shown; reporting the banner finished keeps
        // later hints from waiting forever.
        if (null == viewGroup || null == bannerView) {
            Logger.logError("DartHint", "view");
            HintQueue.getInstance().onBannerFinished();
            return;
        }

        FrameLayout.LayoutParams lp = createBannerParams();
        viewGroup.addView(bannerView, lp);

        // 渐显动画
        AlphaAnimation animation = new AlphaAnimation(0.2f, 1f);
        // Fades from 20% to full opacity over 500 ms.
        animation.setDuration(500);
        bannerView.startAnimation(animation);

        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide cancels the auto-hide timer first, so the dialog becomes responsible for
                // finishing this banner.
                hide();
                showDialog();
            }
        });

        // 3秒后hide
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
                HintQueue.getInstance().onBannerFinished();
            }
        }, 3000L);
    }

    /**
     * Full width minus 15 dp on each side, 15 dp from the top and 80 dp tall; the 180 dp given to
     * the constructor is overwritten. At density 2 that gives 30 px margins and a height of 160
     * px.
     */
    private FrameLayout.LayoutParams createBannerParams() {
        int leftMargin = ScreenUtil.dpToPx(DartExceptionHint.getAppContext(),
                15);
        int topMargin = ScreenUtil.dpToPx(DartExceptionHint.getAppContext(),
                15);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtil.dpToPx(DartExceptionHint.getAppContext(),
                        180));
        lp.height = ScreenUtil.dpToPx(DartExceptionHint.getAppContext(),
                80);
        lp.leftMargin = leftMargin;
        lp.rightMargin = leftMargin;
        lp.topMargin = topMargin;
        return lp;
    }

    /**
     * 获取 Dart 异常提示的介绍界面
     *
     * @return 介绍界面，为null的时候 hide掉
     */
    private View createBannerView() {
        Activity activity = activityRef.get();
        // A null return is handled by addBanner, which logs it and finishes the banner.
        if (isActivityUnavailable(activity)) {
            return null;
        }

        View view = LayoutInflater.from(activity).inflate(ResourceIds.Layout.layout_banner_hint, null);
        TextView tvError = view.findViewById(ResourceIds.Id.tv_error);
        tvError.setText("发现一个dart异常,点击查看详情");
        return view;
    }

    /**
     * 获取Window的最外层View
     *
     * @return 最外层的ContentView
     */
    private ViewGroup findContentView() {
        // The reference is rebuilt from the tracker on each call, but the content view is cached
        // after the first successful lookup, so a banner keeps the view it found first.
        activityRef = new WeakReference<>(ActivityTracker.getInstance().getTopActivity());
        if (isActivityUnavailable(activityRef.get())) {
            // Can still return a view cached by an earlier lookup when no activity is live now;
            // hide uses this to remove the banner from it.
            return contentView;
        }

        if (contentView == null) {
            Activity currentAct = activityRef.get();
            if (currentAct != null) {
                contentView = (ViewGroup) currentAct.getWindow().getDecorView().getRootView().findViewById(android.R.id.content);
            }
        }
        return contentView;
    }

    /**
     * True for a null, finishing or destroyed activity.
     */
    private boolean isActivityUnavailable(Activity activity) {
        return ScreenUtil.isActivityDestroyed(activity);
    }
}
