/*
 * Holds integer resource identifiers for the download manager's text strings, gathered as
 * constants in one nested class.
 */
package com.meituan.android.downloadmanager;

public final class AppResources {

    public static final class StringRes2 {
        /**
         * A field given a constant value where it is declared is a compile-time constant, so code
         * that reads it gets the value copied in.
         */
        public static final int app_name = 2131820613;
        public static final int download_downloading;
        public static final int download_failed;
        public static final int download_pause;
        public static final int download_success;
        public static final int download_waiting;
        public static final int download_waiting_wifi;
        public static final int commonutil_complete = 2131820654;
        public static final int commonutil_data_loading = 2131820656;
        public static final int status_bar_notification_info_overflow = 2131821319;

        static {
            // These six are set in the static initializer, so they are not compile-time constants
            // and callers read them when the class loads.
            download_downloading = 2131820703;
            download_failed = 2131820704;
            download_pause = 2131820705;
            download_success = 2131820706;
            download_waiting = 2131820707;
            download_waiting_wifi = 2131820708;
        }
    }

}
