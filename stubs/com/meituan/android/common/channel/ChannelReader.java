// Stand-in for the channel SDK (outside code, not served by any registry): reads the download channel the package
// was built for from the "channel" meta-data of the application; "" when the package names none.
package com.meituan.android.common.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelReader {
    private static volatile String channel;

    public static String getChannel(Context context) {
        if (channel == null) {
            String value = "";
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.get("channel") != null) {
                    value = String.valueOf(info.metaData.get("channel"));
                }
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            channel = value;
        }
        return channel;
    }
}
