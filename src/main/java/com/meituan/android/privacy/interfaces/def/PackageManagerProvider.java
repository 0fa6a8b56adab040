/*
 * Exposes a narrow slice of PackageManager. Launch-intent lookup and activity queries are
 * forwarded when a context was given, giving null or an empty list when it was not. The two
 * installed-inventory methods return an empty list without consulting the manager at all.
 */
package com.meituan.android.privacy.interfaces.def;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.meituan.android.privacy.interfaces.MtPackageManager;

import java.util.Collections;
import java.util.List;

public class PackageManagerProvider implements MtPackageManager {

    private PackageManager packageManager;

    public PackageManagerProvider(Context context, String cb) {
        if (context != null) {
            packageManager = context.getPackageManager();
        }
    }

    @Nullable
    @Override
    public Intent getLaunchIntentForPackage(@NonNull String packageName) {
        return packageManager == null ? null : packageManager.getLaunchIntentForPackage(packageName);
    }

    @NonNull
    @Override
    public List<PackageInfo> getInstalledPackages(int flags) {
        // Returns the shared immutable empty list whatever flags are passed, so a caller that
        // tries to add to it gets UnsupportedOperationException.
        return Collections.emptyList();
    }

    @NonNull
    @Override
    public List<ApplicationInfo> getInstalledApplications(int flags) {
        return Collections.emptyList();
    }

    @NonNull
    @Override
    public List<ResolveInfo> queryIntentActivities(@NonNull Intent intent, int flags) {
        // The null path yields the same immutable empty list as the inventory methods.
        return packageManager == null ? Collections.emptyList() : packageManager.queryIntentActivities(intent, flags);
    }

    @NonNull
    @Override
    public List<ResolveInfo> queryIntentActivityOptions(@Nullable ComponentName callerComponent, @Nullable Intent[] specifics, @NonNull Intent intent, int flags) {
        return packageManager == null ? Collections.emptyList() : packageManager.queryIntentActivityOptions(callerComponent, specifics, intent, flags);
    }
}
