package com.meituan.passport.manager;

/**
 * The passport's settings that the host app gives: here the scheme of the app's own pages.
 */
public class PassportManager {

    private static final PassportManager INSTANCE = new PassportManager();

    private final SchemeConfig schemeConfig = new SchemeConfig("meituanmallbiz");

    public static PassportManager getInstance() {
        return INSTANCE;
    }

    public SchemeConfig getSchemeConfig() {
        return schemeConfig;
    }

    public static class SchemeConfig {
        private final String scheme;

        SchemeConfig(String scheme) {
            this.scheme = scheme;
        }

        public String getScheme() {
            return scheme;
        }
    }
}
