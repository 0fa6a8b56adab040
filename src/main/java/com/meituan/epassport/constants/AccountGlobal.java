/*
 * Process-wide singleton, a one-constant enum, holding the login configuration and the callbacks
 * the host app registers. AccountParams sits in an AtomicReference, and getAccountParams, isERP
 * and isServicePhone throw until initAccountParams has stored a value. Callbacks are public fields
 * set by the init methods. The reset methods clear them only for a null or finishing activity. It
 * also keeps the background resource values and the bind-phone data.
 */
package com.meituan.epassport.constants;

import android.support.v4.app.FragmentActivity;

import com.meituan.epassport.EPassportSDK;
import com.meituan.epassport.core.controller.extra.AccountParams;
import com.meituan.epassport.modules.bindphone.model.BizInfoResult;

import java.util.concurrent.atomic.AtomicReference;

public enum  AccountGlobal {
    INSTANCE;


    private static final String TAG = "AccountGlobal";

    /**
     * The AtomicReference makes a value set on one thread visible to readers on others. Each
     * initAccountParams call replaces the previous params.
     */
    public AtomicReference<AccountParams> mAccountParamsAr = new AtomicReference<>();
    public EPassportSDK.ILoginCallback mLoginCallback;
    public EPassportSDK.IBindPhoneCallback mIbindPhoneCallback;

    public EPassportSDK.IBackPressedCallback mBackPressedCallback;
    public EPassportSDK.ISignUpCallback mISignUpCallback;
    public EPassportSDK.IForgotCallback mIForgotCallback;
    /**
     * Captured from the params at each initAccountParams call and has no setter, unlike
     * verifyBgsource, which is set on its own.
     */
    private int originalBgSource;
    private int verifyBgsource;
    private BizInfoResult mBindPhoneData;

    public int getVerifyBgsource() {
        return verifyBgsource;
    }

    public void setVerifyBgsource(int verifyBgsource) {
        this.verifyBgsource = verifyBgsource;
    }

    public int getOriginalBgSource() {
        return originalBgSource;
    }

    public BizInfoResult getBindPhoneData() {
        return mBindPhoneData;
    }

    public void setBindPhoneData(BizInfoResult bindPhoneData) {
        mBindPhoneData = bindPhoneData;
    }

    /**
     * 初始化 AccountParams 实例
     *
     * @param accountParams 参见{@link AccountParams}
     */
    public void initAccountParams(AccountParams accountParams, boolean force) {
        // The background source is recorded before the params are published, so both come from the
        // same AccountParams.
        originalBgSource = accountParams.getBgSource();
        mAccountParamsAr.set(accountParams);
    }


    public AccountParams getAccountParams() {
        // Reading the reference before any initAccountParams call fails fast with a
        // RuntimeException instead of returning null.
        if (mAccountParamsAr.get() == null) {
            throw new RuntimeException("You must call initAccountParams first!!");
        }
        return mAccountParamsAr.get();
    }

    public boolean isERP() {
        // Only a part type of 0 counts as non-ERP, and every other value returns true.
        return getAccountParams().getPartType() != 0;
    }

    public boolean isServicePhone() {
        return getAccountParams().getServicePhone() != null;
    }


    public void initLoginCallback(EPassportSDK.ILoginCallback callback) {
        mLoginCallback = callback;
    }

    public  EPassportSDK.ILoginCallback getLoginCallback() {
        return mLoginCallback;
    }

    /**
     * A running, non-finishing activity keeps the callback registered. Only a null or finishing
     * one clears it, and the other reset methods follow the same rule.
     */
    public void resetLoginCallback(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            mLoginCallback = null;
        }
    }

    public void resetBindPhoneCallback(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            mIbindPhoneCallback = null;
        }
    }

    public void initBindPhoneCallback(EPassportSDK.IBindPhoneCallback callback) {
        mIbindPhoneCallback = callback;
    }


    public void initBackPressedCallback(EPassportSDK.IBackPressedCallback callback) {
        mBackPressedCallback = callback;
    }

    public void initSignUpCallback(EPassportSDK.ISignUpCallback callback) {
        mISignUpCallback = callback;
    }

    public EPassportSDK.IBindPhoneCallback getBindPhoneCallback() {
        return mIbindPhoneCallback;
    }

    public EPassportSDK.IBackPressedCallback getBackPressedCallback() {
        return mBackPressedCallback;
    }

    public EPassportSDK.ISignUpCallback getSignUpCallback() {
        return mISignUpCallback;
    }

    public void resetSignUpCallback(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            mISignUpCallback = null;
        }
    }

}
