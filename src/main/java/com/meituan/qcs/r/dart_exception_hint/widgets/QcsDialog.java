/*
 * Bottom-anchored, full-width dialog built through Builder, with a title, a caller-supplied
 * content view and up to two buttons. Both buttons send their clicks to one
 * DialogInterface.OnClickListener as BUTTON_POSITIVE or BUTTON_NEGATIVE. The constructor inflates
 * the layout, binds the builder's values, sets up the window and wires the buttons, in that order.
 * While cancelable is false, neither the back key nor a touch outside closes it; the cancel button
 * and a call to dismiss do.
 */
package com.meituan.qcs.r.dart_exception_hint.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.qcs.r.dart_exception_hint.ResourceIds;

public class QcsDialog extends AppCompatDialog {
    private TextView titleView;
    private Button confirmButton;
    private Button cancelButton;
    private FrameLayout contentContainer;

    /**
     * 取消对话框的开关
     */
    private boolean cancelable = false;

    private QcsDialog(int resId, Builder builder) {
        super(builder.context, resId);
        setupDialog(builder);
    }

    private QcsDialog(Builder builder) {
        // Applies the library's dialog theme style.
        this(ResourceIds.Style.QcsDialogThemeStyle, builder);
    }

    private void setupDialog(Builder builder) {
        // Must come first: findViews needs the inflated layout, and bindData and bindButtons need
        // the views it finds.
        setContentView(ResourceIds.Layout.layout_dialog);
        findViews();
        bindData(builder);

        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height gives a full-width window
        // sized by its content.
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(this.cancelable);
        bindButtons(builder);
    }

    private void findViews() {
        titleView = findViewById(ResourceIds.Id.qcs_dialog_title);
        confirmButton = findViewById(ResourceIds.Id.qcs_dialog_btn_continue);
        cancelButton = findViewById(ResourceIds.Id.qcs_dialog_btn_cancel);
        contentContainer = findViewById(ResourceIds.Id.qcs_dialog_content_container);
    }

    private void bindData(Builder builder) {
        titleView.setText(builder.title);
        // An empty positive text falls back to "确定"; an empty negative text stays empty, and
        // bindButtons then hides the cancel button.
        confirmButton.setText(TextUtils.isEmpty(builder.positiveText) ? "确定" : builder.positiveText);
        cancelButton.setText(TextUtils.isEmpty(builder.negativeText) ? "" : builder.negativeText);
        if (builder.contentView != null) {
            // The content view's own layout params win; without them it fills the container.
            if (builder.contentView.getLayoutParams() != null) {
                contentContainer.addView(builder.contentView, builder.contentView.getLayoutParams());
            } else {
                contentContainer.addView(builder.contentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
        } else {
            // Without a content view the container stays empty, and show then declines to display
            // the dialog.
            Log.e("QcsDialog", "please call Builder's setContentView()");
        }
    }

    private void bindButtons(final Builder builder) {
        if (TextUtils.isEmpty(builder.negativeText)) {
            cancelButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) confirmButton.getLayoutParams();
            // With the cancel button gone, the confirm button's left margin is removed so no gap
            // is left where the cancel button was.
            params.leftMargin = 0;
            confirmButton.setLayoutParams(params);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (builder.clickListener != null) {
                    // The confirm button does not dismiss the dialog, so the listener decides
                    // whether it stays open.
                    builder.clickListener.onClick(QcsDialog.this, DialogInterface.BUTTON_POSITIVE);
                }

            }
        });
        if (cancelButton.getVisibility() == View.VISIBLE) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (builder.clickListener != null) {
                        builder.clickListener.onClick(QcsDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    }
                    // The cancel button notifies the listener first and then always dismisses.
                    dismiss();
                }
            });
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning false skips Dialog's own key-up handling, which is where the back key
                // would cancel the dialog.
                if (cancelable) {
                    break;
                } else {
                    return false;
                }
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        if (TextUtils.isEmpty(titleView.getText())) {
            titleView.setText("提示");
        }
        // Shows only when the container holds exactly one child, the content view; otherwise show
        // returns silently.
        if (contentContainer.getChildCount() != 1) {
            return;
        }
        super.show();
    }

    @Override
    public void setTitle(int titleId) {
        // Writes to the custom title view instead of the window title.
        titleView.setText(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Collects the values; none are applied until create.
     */
    public static class Builder {
        private QcsDialog dialog;
        private Context context;

        /**
         * Defaults: an empty title (shown as "提示"), "确定" as the positive text, no negative button
         * and no listener.
         */
        private CharSequence title = "";
        private CharSequence positiveText = "确定";
        private CharSequence negativeText = "";
        private DialogInterface.OnClickListener clickListener = null;
        private View contentView = null;

        public Builder(@NonNull Context context, @NonNull CharSequence title) {
            this.context = context;
            this.title = title;
        }

        public Builder setPositiveText(@NonNull String title) {
            this.positiveText = title;
            return this;
        }

        public Builder setNegativeText(@NonNull String title) {
            this.negativeText = title;
            return this;
        }

        public Builder setOnClickListener(@NonNull DialogInterface.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public Builder setContentView(@NonNull View view) {
            this.contentView = view;
            return this;
        }

        public QcsDialog create() {
            // Each call builds a new dialog; the field keeps only the latest one.
            dialog = new QcsDialog(this);
            return dialog;
        }
    }

}
