// Stand-in for the IM SDK's file provider (outside code, not served by any registry): shares chat files with
// other apps.
package com.sankuai.xm.imui;

import android.content.Context;
import android.support.v4.content.FileProvider;

public class DxFileProvider extends FileProvider {
    public static String getAuthority(Context context) {
        return context.getPackageName() + ".dxfileprovider";
    }
}
