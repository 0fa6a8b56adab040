/*
 * Runs the agreement prompt flow for one FragmentActivity. show adds AgreementDialog, and agreeing
 * there calls the stored AgreementCallback.onAgreed. Declining adds AgreementConfirmDialog
 * instead. Agreeing in that dialog shows the first one again with the same callback, while
 * declining ends the process. Each dialog is created the first time it is needed, and later shows
 * add the same instance again.
 */
package com.sankuai.meituan.mtmallbiz.agreement;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.sankuai.meituan.mtmallbiz.account2.AgreementManager;

public class AgreementDialogManager {
    private final FragmentActivity activity;
    private BaseAgreementDialog agreementDialog;
    private BaseAgreementDialog confirmDialog;
    private AgreementManager.AgreementCallback listener;

    private AgreementDialogManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public static AgreementDialogManager create(FragmentActivity activity) {
        return new AgreementDialogManager(activity);
    }

    public void show(AgreementManager.AgreementCallback listener) {
        // The callback lives on the manager, not inside the dialog's listener, so each show call
        // replaces the callback that the reused dialog will reach.
        this.listener = listener;
        if (agreementDialog == null) {
            agreementDialog = new AgreementDialog();
            agreementDialog.setListener(new BaseAgreementDialog.ActionListener() {
                @Override
                public void onAgree(View v) {
                    // With a null callback, agreeing only dismisses the dialog.
                    if (AgreementDialogManager.this.listener == null) {
                        return;
                    }
                    AgreementDialogManager.this.listener.onAgreed();
                }

                @Override
                public void onDisagree(View v) {
                    showConfirmDialog();
                }
            });
        }
        // commitAllowingStateLoss lets the add go through even after the activity's state is
        // saved, at the cost that the dialog may not return when that state is restored.
        activity.getSupportFragmentManager().beginTransaction().add(agreementDialog, "agreementDialog").commitAllowingStateLoss();
    }

    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new AgreementConfirmDialog();
            confirmDialog.setListener(new BaseAgreementDialog.ActionListener() {
                @Override
                public void onAgree(View v) {
                    AgreementDialogManager.this.show(AgreementDialogManager.this.listener);
                }

                @Override
                public void onDisagree(View v) {
                    // Kill the process
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }
        activity.getSupportFragmentManager().beginTransaction().add(confirmDialog, "agreementConfirmDialog").commitAllowingStateLoss();
    }
}
