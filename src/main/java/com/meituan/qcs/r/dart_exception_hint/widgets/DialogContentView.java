/*
 * Vertical LinearLayout that inflates the dialog text layout into itself and shows the exception
 * text. It chooses the text alignment from the line count once the text has been laid out.
 */
package com.meituan.qcs.r.dart_exception_hint.widgets;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.qcs.r.dart_exception_hint.ResourceIds;

/**
 * dialog 的ContentView
 */
public class DialogContentView extends LinearLayout {
    private TextView contentText;
    private TextView remindText;

    public DialogContentView(Context context) {
        this(context, null);
    }

    public DialogContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Views are inflated in the constructor, so setContentDetail works before the view is
        // attached.
        initViews(context);
    }

    private void initViews(Context context) {
        // 设置样式
        this.setOrientation(LinearLayout.VERTICAL);
        // 初始化布局
        LayoutInflater.from(context).inflate(ResourceIds.Layout.layout_dialog_text_content, this);
        contentText = findViewById(ResourceIds.Id.dialog_content);
        remindText = findViewById(ResourceIds.Id.dialog_content_remind);
    }

    public void setContentDetail(@NonNull String content) {
        // Does nothing if the inflated layout has no dialog_content view.
        if (contentText != null) {
            contentText.setText(content);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        /**
         * 对内容的样式做以下自适应：
         * 如果内容小于 3 行，居中对齐；
         * 如果内容大于等于 3 行，居左对齐；
         */
        contentText.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout, when getLineCount reflects the wrapped text;
                // before any layout TextView reports 0 lines and the text would always be centred.
                if (contentText.getLineCount() >= 3) {
                    contentText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                } else {
                    contentText.setGravity(Gravity.CENTER);
                }
            }
        });
        super.onAttachedToWindow();
    }
}
