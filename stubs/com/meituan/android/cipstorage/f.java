// Stand-in for the storage SDK's environment settings (outside code, not served by any registry).
package com.meituan.android.cipstorage;

public class f {
    public final boolean debug;
    public final r logger;

    private f(boolean debug, r logger) {
        this.debug = debug;
        this.logger = logger;
    }

    public static class a_2 {
        private boolean debug;
        private r logger;

        public a_2 a(boolean debug) {
            this.debug = debug;
            return this;
        }

        public a_2 a(r logger) {
            this.logger = logger;
            return this;
        }

        public f a() {
            return new f(debug, logger);
        }
    }
}
