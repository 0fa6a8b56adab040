/*
 * Confirmation dialog that shows the text passed under "content" and asks whether to force a phone
 * binding. onCreate builds the title, body and button labels. Once the dialog is shown, its
 * confirm and cancel buttons are wired to an optional listener. Both click subscriptions share one
 * composite, which is released in onDestroy.
 */
package com.meituan.epassport.libcore.modules.bindphone;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.R;
import com.meituan.epassport.dialog.SimpleDialogFragment;

import rx.subscriptions.CompositeSubscription;

public class EPassportAlreadyBindPhoneDialog extends SimpleDialogFragment implements DialogInterface.OnShowListener {
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private BindPhoneDialogListener listener;

    public EPassportAlreadyBindPhoneDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created. The "content" string becomes the
        // dialog body; the bind screen passes the phone number here.
        this.setDialogArgs((new SimpleDialogFragment.DialogArgsBuilder().setTitle(this.getString(R.string.epassport_bind_phone_alert_dialog_title))).setContent(this.getArguments().getString("content")).setCancelText(this.getString(R.string.epassport_dialog_cancel)).setConfirmText(this.getString(R.string.epassport_bind_phone_alert_dialog_bind)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Button wiring is deferred until the dialog is actually shown.
        this.getDialog().setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Confirm only notifies the listener. Unlike cancel, it does not dismiss the dialog here.
        this.subscriptions.a(RxView.a(this.getConfirmButton()).i().c(aVoid -> {
            if (this.listener != null) {
                this.listener.onForceBind();
            }

        }));
        // Cancel notifies the listener, if one is set, and then closes the dialog.
        this.subscriptions.a(RxView.a(this.getCancelButton()).c(aVoid -> {
            if (this.listener != null) {
                this.listener.onCancel();
            }

            // Allowing state loss avoids an exception if the host state was already saved when
            // cancel is clicked.
            this.dismissAllowingStateLoss();
        }));
    }

    public void setListener(BindPhoneDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends both button subscriptions. Anything added to the composite after this is
        // unsubscribed at once.
        this.subscriptions.unsubscribe();
    }

    public interface BindPhoneDialogListener {
        void onForceBind();

        void onCancel();
    }
}
