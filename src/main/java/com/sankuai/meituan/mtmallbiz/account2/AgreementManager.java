/*
 * Stores and shows the user-agreement acceptance. The affirmed state is one boolean in
 * SharedPrefsHelper under "agreementAffirmed", which this class only ever sets to true.
 * showAgreement hands the dialog and the caller's callback to AgreementDialogManager.
 */
package com.sankuai.meituan.mtmallbiz.account2;

import android.content.Context;

import com.sankuai.meituan.mtmallbiz.agreement.AgreementDialogManager;

public class AgreementManager {
    private static final LazySingleton<AgreementManager> instanceHolder =
            new LazySingleton<AgreementManager>() {
                @Override
                protected AgreementManager newInstance() {
                    return new AgreementManager();
                }
            };

    private AgreementManager() {
    }

    public static AgreementManager getInstance() {
        return instanceHolder.get();
    }

    /**
     * A null context reads as not affirmed, the same as a fresh install.
     */
    public boolean isAgreementAffirmed(Context ctx) {
        if (ctx == null) return false;
        return SharedPrefsHelper.getInstance().getBoolean(ctx, "agreementAffirmed", false);
    }

    public void setAgreementAffirmed(Context ctx) {
        if (ctx == null) return;
        SharedPrefsHelper.getInstance().putBoolean(ctx, "agreementAffirmed", true);
    }

    public void showAgreement(android.support.v4.app.FragmentActivity fm, AgreementCallback callback) {
        if (fm == null) return;
        AgreementDialogManager.create(fm).show(callback);
    }

    public interface AgreementCallback {
        void onAgreed();
    }
}
