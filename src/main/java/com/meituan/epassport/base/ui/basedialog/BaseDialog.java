/*
 * Collects a title, message and buttons in a Builder, then maps them onto a platform AlertDialog
 * each time show runs. Button placement depends on style and order: style 1 goes to the positive
 * slot, the first other button to the negative slot, and later ones to the neutral slot. dismiss
 * closes the dialog made by the latest show.
 */
package com.meituan.epassport.base.ui.basedialog;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog of a title, a message and up to three buttons; a button of style 1 is the main one.
 */
public class BaseDialog {
    private final Builder builder;
    private AlertDialog dialog;

    public interface OnButtonClickListener {
        void onClick(BaseDialog dialog);
    }

    private BaseDialog(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        private String title;
        private String message;
        private final List<Button> buttons = new ArrayList<>();

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Only the look of one dialog kind is made; the style is taken and kept as it is.
         */
        public Builder setStyle(int style) {
            return this;
        }

        public Builder addButton(String text, int style, OnButtonClickListener listener) {
            buttons.add(new Button(text, style, listener));
            return this;
        }

        public BaseDialog build() {
            return new BaseDialog(this);
        }
    }

    private static class Button {
        final String text;
        final int style;
        final OnButtonClickListener listener;

        Button(String text, int style, OnButtonClickListener listener) {
            this.text = text;
            this.style = style;
            this.listener = listener;
        }
    }

    public void show(FragmentActivity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity).setTitle(builder.title).setMessage(builder.message);
        // Counts non-primary buttons so the first becomes negative and the rest neutral.
        int plain = 0;
        for (Button button : builder.buttons) {
            if (button.style == 1) {
                // AlertDialog holds one button per slot, so a later button of the same slot
                // replaces an earlier one; e.g. (cancel, 0), (ok, 1), (help, 2), (more, 0) ends
                // with cancel negative, ok positive and more neutral.
                alert.setPositiveButton(button.text, (d, which) -> button.listener.onClick(this));
            } else if (plain++ == 0) {
                alert.setNegativeButton(button.text, (d, which) -> button.listener.onClick(this));
            } else {
                alert.setNeutralButton(button.text, (d, which) -> button.listener.onClick(this));
            }
        }
        // The AlertDialog is kept only so dismiss can close it; before any show, dismiss does
        // nothing.
        dialog = alert.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
