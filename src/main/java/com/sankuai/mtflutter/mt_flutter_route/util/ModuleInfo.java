/*
 * Reads the module's name, version and build from the first three lines of the
 * flutter_assets/mtf_module_info asset. A missing line or a read failure leaves that field as an
 * empty string.
 */
package com.sankuai.mtflutter.mt_flutter_route.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ModuleInfo {

    public final String moduleName;
    public final String moduleVersion;
    public final String moduleBuild;

    public ModuleInfo(String moduleName, String moduleVersion, String moduleBuild) {
        this.moduleName = moduleName;
        this.moduleVersion = moduleVersion;
        this.moduleBuild = moduleBuild;
    }

    public static ModuleInfo load(Context context) {
        // The "" defaults mean a two-line file gives moduleBuild "" rather than null.
        final String[] moduleInfo = {"", "", ""};
        BufferedReader reader = null;
        try {
            InputStream infoStream = context.getAssets().open("flutter_assets/mtf_module_info");
            int i = 0;
            reader = new BufferedReader(new InputStreamReader(infoStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines after the third are never read.
                if (i < moduleInfo.length) {
                    moduleInfo[i] = line;
                    i++;
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            // The error is only logged, and whatever was read so far still goes into the returned
            // ModuleInfo.
            RouteLog.logError(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    RouteLog.logError(e);
                }
            }
        }
        return new ModuleInfo(moduleInfo[0], moduleInfo[1], moduleInfo[2]);
    }
}
