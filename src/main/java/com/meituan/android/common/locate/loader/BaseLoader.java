/*
 * While loading is active, a loader enables the system permission method switch when the reporter
 * config allows and listens for process foreground and background changes. Stopping turns the
 * switch off and unregisters, so subclasses must call super in both hooks to keep them paired.
 */
package com.meituan.android.common.locate.loader;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.content.Loader;

import com.meituan.android.common.locate.api.SystemPermissionSwitch;
import com.meituan.android.common.locate.reporter.ReporterConfig;
import com.meituan.android.common.locate.util.ProcessStateMonitor;

/**
 * 主要是loader的前后台申请定位权限文件
 */
public class BaseLoader<T> extends Loader<T> implements ProcessStateMonitor.ProcessStateListener {
    /**
     * Tags the background log and sniffer report; stays empty unless code in this package sets it.
     */
    String bizKey = "";

    public BaseLoader(@NonNull Context context) {
        super(context);
    }

    @CallSuper
    @Override
    protected void onStartLoading() {
        if(ReporterConfig.getInstance(getContext()).canUseSystemPermissionMethod()) {
            // The loader's toString() names this caller to the switch, matching the disable call
            // in onStopLoading.
            SystemPermissionSwitch.setCanUseSystemPermissionMethod(true, toString(), getContext());
        }
        ProcessStateMonitor.getInstance().addListener(this);
    }


    @Override
    public void onForeground() {
    }

    @Override
    public void onBackground() {
        com.meituan.android.common.locate.platform.logs.LogUtils.log("Loader-ProcessState-Background:bizKey=" + bizKey);
        com.meituan.android.common.locate.platform.sniffer.SnifferReporter.report(new com.meituan.android.common.locate.platform.sniffer.SnifferReporter.ReportData("", "", "", "" + bizKey));
    }

    @CallSuper
    @Override
    protected void onStopLoading() {
        // Cleared even when onStartLoading skipped enabling it.
        SystemPermissionSwitch.setCanUseSystemPermissionMethod(false, toString(), getContext());
        ProcessStateMonitor.getInstance().removeListener(this);
    }
}
