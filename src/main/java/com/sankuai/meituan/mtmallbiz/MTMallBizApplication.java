/*
 * Runs application startup in a(). It registers the application context with AppContextHolder and
 * with EPassport's ContextProvider. It then starts InitTaskScheduler, but only once
 * AgreementManager reports the agreement affirmed.
 */
package com.sankuai.meituan.mtmallbiz;

import android.content.Context;
import android.os.SystemClock;

import com.meituan.android.aurora.g;
import com.meituan.epassport.base.ContextProvider;
import com.sankuai.meituan.mtmallbiz.account2.AgreementManager;
import com.sankuai.meituan.mtmallbiz.account2.AppContextHolder;
import com.sankuai.meituan.mtmallbiz.account2.InitTaskScheduler;
import com.sankuai.meituan.mtmallbiz.account2.PerformanceMonitor;

public class MTMallBizApplication extends g<MTMallBizApplication> {
    public static long startTime = 0;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    protected void a() {
        // Initialize AppContextHolder with the Application Context
        AppContextHolder.setAppContext(this);
        // Hand the application to EPassport
        ContextProvider.init(this);
        // Check if user has affirmed agreement
        if (!AgreementManager.getInstance().isAgreementAffirmed(this)) {
            // Until the agreement is affirmed, monitoring is switched off, and the early return
            // skips the scheduler and leaves startTime at 0.
            PerformanceMonitor.getInstance().setEnabled(false);
            return;
        }
        
        // Start the init task scheduler
        InitTaskScheduler.getInstance().start();
        // Recorded after start() returns, in milliseconds since boot.
        startTime = SystemClock.elapsedRealtime();
    }
}
