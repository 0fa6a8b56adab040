// Stand-in for the verification SDK's plugin registry (outside code, not served by any registry): keeps the
// plugins the app registers; the SDK asks them for the values it sends. The short name j.d is this same registry.
package com.meituan.android.yoda.plugins;

import com.meituan.android.yoda.j.a_2;
import com.meituan.android.yoda.j.c;
import com.meituan.android.yoda.j.d;

public class YodaPluginManager {
    private volatile UuidPlugin uuidPlugin;
    private volatile a_2 fingerprintPlugin;
    private volatile c netEnvPlugin;

    protected YodaPluginManager() {
    }

    public static YodaPluginManager getInstance() {
        return d.b();
    }

    public void registerUuidPlugin(UuidPlugin plugin) {
        uuidPlugin = plugin;
    }

    public void a(a_2 plugin) {
        fingerprintPlugin = plugin;
    }

    public void a(c plugin) {
        netEnvPlugin = plugin;
    }

    public String getUuid() {
        return uuidPlugin == null ? "" : uuidPlugin.getUuid();
    }

    public String getFingerprint() {
        return fingerprintPlugin == null ? "" : fingerprintPlugin.a();
    }

    /** 1 (online) when no plugin gives the environment. */
    public int getNetEnv() {
        return netEnvPlugin == null ? 1 : netEnvPlugin.getNetEnv();
    }
}
