/*
 * Draws an alert from AlertParams. onCreate inflates the layout, finds the title, message, three
 * buttons and five custom frames, then binds the params. Binding shows only the parts that have
 * text and places custom views into their slots. setParams must be called before the first show,
 * because the params are read once when the dialog is created. Button taps go through onClick to
 * the matching listener from the params.
 */
package com.sankuai.meituan.mtmallbiz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.meituan.mtmallbiz.R;
import com.sankuai.meituan.mtmallbiz.dialog.DialogDefinitions.AlertParams;
import com.sankuai.meituan.mtmallbiz.dialog.DialogDefinitions.SlotView;
import com.sankuai.meituan.mtmallbiz.dialog.DialogDefinitions.ViewSlot;
import com.sankuai.meituan.mtmallbiz.utils.Logger;

class CommonAlertDialog extends Dialog implements View.OnClickListener {

    private LinearLayout mainLayout;
    private TextView titleView;
    private TextView messageView;
    private TextView positiveButton;
    private TextView negativeButton;
    private TextView neutralButton;
    private FrameLayout customOutTopLayout;
    private FrameLayout customTitleTopLayout;
    private FrameLayout customTitleMessageLayout;
    private FrameLayout customMessageButtonLayout;
    private FrameLayout customButtonBottomLayout;

    /**
     * Shared with the Builder that made it; null leaves every view as the layout defines it.
     */
    private AlertParams params;

    public CommonAlertDialog(@NonNull Context context) {
        super(context, R.style.CommonDialogStyle);
    }

    public void setParams(AlertParams params) {
        this.params = params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only after this, so bindParams can run only once onCreate has reached
        // this point.
        setContentView(R.layout.dialog_alert);
        initViews();
    }

    private void initViews() {
        mainLayout = findViewById(R.id.ll_main);
        customTitleTopLayout = findViewById(R.id.fl_custom_title_top);
        customTitleMessageLayout = findViewById(R.id.fl_custom_title_message);
        customMessageButtonLayout = findViewById(R.id.fl_custom_message_button);
        customButtonBottomLayout = findViewById(R.id.fl_custom_button_bottom);
        customOutTopLayout = findViewById(R.id.fl_custom_out_top);
        titleView = findViewById(R.id.tv_title);
        messageView = findViewById(R.id.tv_message);
        positiveButton = findViewById(R.id.tv_positive_button);
        negativeButton = findViewById(R.id.tv_negative_button);
        neutralButton = findViewById(R.id.tv_neutral_button);

        // The custom frames get this listener too, which makes them clickable so taps inside them
        // are consumed there; onClick takes no action for them.
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        neutralButton.setOnClickListener(this);
        customTitleTopLayout.setOnClickListener(this);
        customTitleMessageLayout.setOnClickListener(this);
        customMessageButtonLayout.setOnClickListener(this);
        customButtonBottomLayout.setOnClickListener(this);
        customOutTopLayout.setOnClickListener(this);

        bindParams();
    }

    private void bindParams() {
        if (params == null) {
            return;
        }

        // Parts are only ever made visible here, never hidden, so empty text leaves each view with
        // the visibility set in the layout.
        if (!TextUtils.isEmpty(params.title)) {
            titleView.setText(params.title);
            titleView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.message)) {
            messageView.setText(params.message);
            messageView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.neutralText)) {
            neutralButton.setText(params.neutralText);
            neutralButton.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.negativeText)) {
            negativeButton.setText(params.negativeText);
            negativeButton.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(params.positiveText)) {
            positiveButton.setText(params.positiveText);
            positiveButton.setVisibility(View.VISIBLE);
        }

        if (params.customViews.size() <= 0) {
            return;
        }

        final SlotView slotViewTop = params.customViews.get(ViewSlot.TITLE_TOP);
        if (slotViewTop != null) {
            // With topMargin 0, the view goes into the frame above the title, inside the card.
            // With topMargin 60, the card moves down 60px and the view goes into the outer frame
            // above it.
            if (slotViewTop.topMargin <= 0) {
                customTitleTopLayout.addView(slotViewTop.view);
            } else {
                // The cast assumes the main layout's parent is a FrameLayout.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mainLayout.getLayoutParams();
                layoutParams.topMargin = slotViewTop.topMargin;
                mainLayout.setLayoutParams(layoutParams);

                customOutTopLayout.addView(slotViewTop.view);

                // Posted so it runs after layout, when the top view has a measured height.
                customTitleTopLayout.post(() -> adjustTopPadding(slotViewTop));
            }
        }

        SlotView slotViewMiddle = params.customViews.get(ViewSlot.TITLE_MESSAGE);
        if (slotViewMiddle != null) {
            customTitleMessageLayout.addView(slotViewMiddle.view);
        }

        SlotView slotViewMessageButton = params.customViews.get(ViewSlot.MESSAGE_BUTTON);
        if (slotViewMessageButton != null) {
            customMessageButtonLayout.addView(slotViewMessageButton.view);
        }

        SlotView slotViewBottom = params.customViews.get(ViewSlot.BUTTON_BOTTOM);
        if (slotViewBottom != null) {
            customButtonBottomLayout.addView(slotViewBottom.view);
        }
    }

    /**
     * For example, a 120px top view, 16px of existing top padding and a 60px margin give 120 + 16
     * - 60 = 76px of top padding. It is computed once, when the posted task runs.
     */
    private void adjustTopPadding(SlotView slotViewTop) {
        // 上内边距增加顶部视图超出外边距的高度，避免内容被遮住
        int topPadding = slotViewTop.view.getMeasuredHeight()
                + mainLayout.getPaddingTop()
                - slotViewTop.topMargin;
        mainLayout.setPadding(
                mainLayout.getPaddingLeft(),
                topPadding,
                mainLayout.getPaddingRight(),
                mainLayout.getPaddingBottom()
        );
    }

    @Override
    public void show() {
        try {
            // The window is sized after super.show, to full width and its content's height. Any
            // exception from showing is logged instead of thrown.
            super.show();
            if (getWindow() != null) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                getWindow().setAttributes(lp);
            }
        } catch (Throwable throwable) {
            Logger.error("AlertDialog", "show error: ", throwable);
        }
    }

    @Override
    public void onClick(View v) {
        // No branch dismisses the dialog, so a button closes it only if its listener does so; a
        // button with no listener does nothing.
        if (v == positiveButton) {
            if (params.positiveListener != null) {
                params.positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
        } else if (v == negativeButton) {
            if (params.negativeListener != null) {
                params.negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
        } else if (v == neutralButton) {
            if (params.neutralListener != null) {
                params.neutralListener.onClick(this, DialogInterface.BUTTON_NEUTRAL);
            }
        } else if (v == customOutTopLayout) {
            // 顶部外部区域的点击不做处理
        }
    }
}
