/*
 * Confirmation dialog shown when the number is already bound elsewhere, with its body text taken
 * from the "content" argument. Its title and button labels are set in onCreate, and the click
 * handlers are attached only once the dialog is shown. Force-bind clicks go to the
 * ForceBindListener and leave the dialog open, while cancel notifies the listener and then
 * dismisses. onDestroy drops all click subscriptions together.
 */
package com.meituan.epassport.manage.bindphone;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.jakewharton.rxbinding.view.RxView;
import com.meituan.epassport.base.dialog.BaseDialogFragment;
import com.meituan.epassport.base.util.LocalizedStrings;
import com.meituan.epassport.base.util.StringUtils;
import com.meituan.epassport.manage.R;

import rx.subscriptions.CompositeSubscription;

public class ForceBindDialogFragment extends BaseDialogFragment implements DialogInterface.OnShowListener {

    private ForceBindListener listener;

    /**
     * Holds every click subscription made in onShow, so one unsubscribe in onDestroy releases them
     * all.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBuilder(new DialogBuilder()
                .setTitle(LocalizedStrings.get("ep_sdk_current_phone_bound_to_another_account",
                        StringUtils.getStringById(R.string.epassport_bind_phone_alert_dialog_title)))
                .setContent(getArguments().getString("content"))
                .setNegativeText(LocalizedStrings.get("ep_sdk_cancel", StringUtils.getStringById(R.string.epassport_dialog_cancel)))
                .setPositiveText(LocalizedStrings.get("ep_sdk_bind_current_account",
                        StringUtils.getStringById(R.string.epassport_bind_phone_alert_dialog_bind)))
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Button clicks are wired in onShow, after the dialog is on screen, not here.
        getDialog().setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        subscriptions.add(RxView.clicks(getForceBindButton())
                .share()
                .subscribe(this::onForceBindClicked));
        subscriptions.add(RxView.clicks(getCancelButton())
                .subscribe(this::onCancelClicked));
    }

    private void onForceBindClicked(Void aVoid) {
        // Without a listener the click does nothing; the dialog never dismisses itself on this
        // path.
        if (listener != null) {
            listener.onForceBind();
        }
    }

    private void onCancelClicked(Void aVoid) {
        // The listener is told before dismissing, and dismissal happens even when no listener was
        // set.
        if (listener != null) {
            listener.onCancel();
        }
        dismiss();
    }

    /**
     * Must be called by the caller before showing, as BindPhoneFragment does.
     */
    public void setListener(ForceBindListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
    }

    public interface ForceBindListener {
        void onForceBind();

        void onCancel();
    }
}
