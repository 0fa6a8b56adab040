// Stand-in for the upgrade SDK (outside code, not served by any registry), with its version server in
// process: the check compares the newest published version with the installed one, and a newer one is
// offered in UpgradeDialogActivity.
package com.meituan.android.upgrade;

import android.content.Context;
import android.content.Intent;

import com.meituan.android.uptodate.model.VersionInfo;

public class e {
    private static final e INSTANCE = new e();
    private Context context;
    private long installedVersion;
    private VersionInfo published;

    public static e a() {
        return INSTANCE;
    }

    public void a(Context context, long installedVersion) {
        this.context = context.getApplicationContext();
        this.installedVersion = installedVersion;
    }

    /**
     * What the version server offers from now on.
     */
    public void publish(VersionInfo info) {
        published = info;
    }

    public void a(boolean manual, boolean silent, a_2 callback) {
        if (context == null) {
            callback.a(new d("upgrade not initialised"));
            return;
        }
        VersionInfo info = new VersionInfo();
        if (published != null && published.currentVersion > installedVersion) {
            info = published;
            info.isUpdated = true;
        }
        callback.a(info, false);
    }

    public void a(VersionInfo info, boolean force) {
        if (info == null || !info.isUpdated || context == null) {
            return;
        }
        context.startActivity(new Intent(context, UpgradeDialogActivity.class)
                .putExtra("version", info).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
