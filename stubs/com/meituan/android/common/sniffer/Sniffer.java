// Stand-in for the sniffer SDK (business success/failure monitoring; outside code, not served by any registry):
// keeps every report with its business, module, type and details, and writes it to logcat.
package com.meituan.android.common.sniffer;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Sniffer implements d_2 {
    private static final Sniffer instance = new Sniffer();

    private final List<Report> reports = Collections.synchronizedList(new ArrayList<Report>());
    private volatile Context context;
    private volatile boolean debug;

    public static class Report {
        public final boolean success;
        public final String business;
        public final String module;
        public final String type;
        public final String description;
        public final String log;

        Report(boolean success, String business, String module, String type, String description, String log) {
            this.success = success;
            this.business = business;
            this.module = module;
            this.type = type;
            this.description = description;
            this.log = log;
        }

        @Override
        public String toString() {
            return (success ? "normal " : "smell ") + business + "/" + module + "/" + type
                    + (description == null ? "" : " " + description) + (log == null ? "" : " " + log);
        }
    }

    public static Sniffer getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isInit() {
        return context != null;
    }

    public List<Report> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    public void reportSuccess(String business, String module, String type) {
        add(new Report(true, business, module, type, null, null));
    }

    public void reportFailure(String business, String module, String type) {
        add(new Report(false, business, module, type, null, null));
    }

    public void reportFailureWithDescription(String business, String module, String type, String description) {
        add(new Report(false, business, module, type, description, null));
    }

    public void reportFailureWithLog(String business, String module, String type, String description, String log) {
        add(new Report(false, business, module, type, description, log));
    }

    @Override
    public void a(String business, String module, String type) {
        reportSuccess(business, module, type);
    }

    @Override
    public void a(String business, String module, String type, String extra, String extraMap) {
        add(new Report(true, business, module, type, extra, extraMap));
    }

    private void add(Report report) {
        reports.add(report);
        if (debug || !report.success) {
            Log.i("sniffer", report.toString());
        }
    }
}
