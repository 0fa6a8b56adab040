/*
 * Data classes for one page of the login log. @Keep stops both classes and their fields from being
 * removed or renamed when the app is shrunk.
 */
package com.meituan.epassport.manage.device.model;

import android.support.annotation.Keep;

import java.util.List;

/**
 * One page of the account's logins, newest first.
 */
@Keep
public class DeviceLogInfo {
    private List<loginLogInfo> loginLogs;

    public List<loginLogInfo> getLoginLogs() {
        return loginLogs;
    }

    @Keep
    public static class loginLogInfo {
        private String deviceModel;
        private int deviceType;
        private String loginType;
        private String lastLoginDay;
        private String lastLoginTime;
        private long loginTimestamp;
        /**
         * transient keeps showDate out of Java serialization and out of parsers that skip
         * transient fields; it starts as false and changes only through setShowDate.
         */
        private transient boolean showDate;

        public String getDeviceModel() {
            return deviceModel;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public String getLoginType() {
            return loginType;
        }

        public String getLastLoginDay() {
            return lastLoginDay;
        }

        public String getLastLoginTime() {
            return lastLoginTime;
        }

        public long getLoginTimestamp() {
            return loginTimestamp;
        }

        /**
         * Whether the list shows the day above this login (the first login of its day).
         */
        public boolean isShowDate() {
            return showDate;
        }

        /**
         * The caller decides showDate by comparing neighbouring logins, since the list arrives
         * newest first.
         */
        public void setShowDate(boolean showDate) {
            this.showDate = showDate;
        }
    }
}
