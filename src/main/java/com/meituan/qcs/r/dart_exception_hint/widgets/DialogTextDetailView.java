/*
 * Compound vertical view that inflates a two-text layout into itself and shows a detail string in
 * its content text. Once attached, it sets the content text's alignment from its rendered line
 * count, so short text sits centered and text of three or more lines reads left-aligned.
 */
package com.meituan.qcs.r.dart_exception_hint.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.qcs.r.dart_exception_hint.R;

public class DialogTextDetailView extends LinearLayout {

    private TextView contentText;
    private TextView remindText;
    public DialogTextDetailView(Context context) {
        this(context, null);
    }

    public DialogTextDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogTextDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        // Inflating with this view as root attaches the layout's children directly, so the lookups
        // below find them in this view.
        LayoutInflater.from(context).inflate(R.layout.layout_dialog_text_content, this);
        contentText = findViewById(R.id.dialog_content);
        remindText = findViewById(R.id.dialog_content_remind);
    }

    /**
     * Does nothing when the content view was not found in the inflated layout.
     */
    public void setContentDetail(@NonNull String detail) {
        if (null != contentText) {
            contentText.setText(detail);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // line count is only known after layout, so align the text once it has been measured
        contentText.post(new Runnable() {
            @Override
            public void run() {
                // Example: two lines give CENTER, while three lines give LEFT with vertical
                // centering.
                if (contentText.getLineCount() >= 3) {
                    contentText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }else {
                    contentText.setGravity(Gravity.CENTER);
                }
            }
        });

        super.onAttachedToWindow();
    }
}
