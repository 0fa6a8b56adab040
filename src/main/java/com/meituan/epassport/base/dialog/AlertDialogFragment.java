/*
 * Builds a standard alert from strings kept in the fragment arguments, so the texts survive
 * recreation, while the button listener lives only in a field set by DialogBuilder.build.
 * onCreateDialog adds the buttons with no handler. onStart then replaces their click listeners,
 * which stops the alert from dismissing itself on a click. A recreated fragment has no listener,
 * so both of its buttons fall back to dismiss.
 */
package com.meituan.epassport.base.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

/**
 * Title, message and up to two buttons; the buttons do only what the listener does (dismiss
 * included), and without a listener they only dismiss.
 */
public class AlertDialogFragment extends DialogFragment {
    private static final String TITLE = "title";
    private static final String MESSAGE = "message";
    private static final String POSITIVE = "positive";
    private static final String NEGATIVE = "negative";
    private DialogButtonListener listener;

    public interface DialogButtonListener {
        void onPositiveClick(View v, DialogFragment dialog);

        void onNegativeClick(View v, DialogFragment dialog);
    }

    /**
     * Expects the arguments set by DialogBuilder.build. A button whose text is null or empty is
     * left out.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(args.getString(TITLE))
                .setMessage(args.getString(MESSAGE));
        if (!TextUtils.isEmpty(args.getString(POSITIVE))) {
            builder.setPositiveButton(args.getString(POSITIVE), null);
        }
        if (!TextUtils.isEmpty(args.getString(NEGATIVE))) {
            builder.setNegativeButton(args.getString(NEGATIVE), null);
        }
        return builder.create();
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, and its buttons can be fetched only after this call.
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        View positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (positive != null) {
            // Set here rather than through the builder, whose handling would dismiss after every
            // click. With a listener, only the listener decides whether to dismiss.
            positive.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPositiveClick(v, this);
                } else {
                    dismiss();
                }
            });
        }
        View negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (negative != null) {
            negative.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onNegativeClick(v, this);
                } else {
                    dismiss();
                }
            });
        }
    }

    /**
     * Collects the strings into a Bundle and keeps the listener aside; build hands both to a new
     * fragment.
     */
    public static class DialogBuilder {
        private final Bundle args = new Bundle();
        private DialogButtonListener listener;

        public DialogBuilder setTitle(String title) {
            args.putString(TITLE, title);
            return this;
        }

        public DialogBuilder setMessage(String message) {
            args.putString(MESSAGE, message);
            return this;
        }

        public DialogBuilder setPositiveText(String text) {
            args.putString(POSITIVE, text);
            return this;
        }

        public DialogBuilder setNegativeText(String text) {
            args.putString(NEGATIVE, text);
            return this;
        }

        public DialogBuilder setListener(DialogButtonListener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialogFragment build() {
            AlertDialogFragment fragment = new AlertDialogFragment();
            fragment.setArguments(args);
            fragment.listener = listener;
            return fragment;
        }
    }
}
