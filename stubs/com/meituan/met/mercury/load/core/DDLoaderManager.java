// Stand-in for the dynamic-resource loader SDK (outside code, not served by any registry): keeps the app's resource
// directory, where the resources it downloads are kept.
package com.meituan.met.mercury.load.core;

import android.content.Context;

import java.io.File;

public class DDLoaderManager {
    private static volatile File rootDir;

    public static synchronized void init(Context context) {
        if (rootDir == null) {
            rootDir = new File(context.getFilesDir(), "ddload");
            rootDir.mkdirs();
        }
    }
}
