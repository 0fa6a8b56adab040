/*
 * Data classes for one page of the logged-in devices. total counts every device, while
 * loginDevices holds only this page, so total can be larger than the list size.
 */
package com.meituan.epassport.manage.device.model;

import android.support.annotation.Keep;

import java.util.List;

/**
 * One page of the devices logged in to the account, newest login first, and how many there are.
 */
@Keep
public class DeviceManageInfo {
    private int total;
    private List<loginDeviceInfo> loginDevices;

    public int getTotal() {
        return total;
    }

    public List<loginDeviceInfo> getLoginDevices() {
        return loginDevices;
    }

    @Keep
    public static class loginDeviceInfo {
        private String uuid;
        private String deviceModel;
        private String platform;
        /**
         * As an int, a value missing from the response reads 0, which the getter's rule counts as
         * a computer.
         */
        private int deviceType;
        private String loginTime;
        private long loginTimestamp;
        /**
         * As a plain boolean, a value missing from the response reads false.
         */
        private boolean currentDevice;

        public String getUuid() {
            return uuid;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public String getPlatform() {
            return platform;
        }

        /**
         * 1: a phone; anything else a computer.
         */
        public int getDeviceType() {
            return deviceType;
        }

        public String getLoginTime() {
            return loginTime;
        }

        public long getLoginTimestamp() {
            return loginTimestamp;
        }

        public boolean isCurrentDevice() {
            return currentDevice;
        }
    }
}
