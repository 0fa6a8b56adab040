// Stand-in for the privacy SDK's MtPackageManager interface (outside code, not served by any registry).
package com.meituan.android.privacy.interfaces;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import java.util.List;

public interface MtPackageManager {
    Intent getLaunchIntentForPackage(@NonNull String packageName);

    List<PackageInfo> getInstalledPackages(int flags);

    List<ApplicationInfo> getInstalledApplications(int flags);

    List<ResolveInfo> queryIntentActivities(@NonNull Intent intent, int flags);

    List<ResolveInfo> queryIntentActivityOptions(@Nullable ComponentName callerComponent, @Nullable Intent[] specifics, @NonNull Intent intent, int flags);
}
