/*
 * Hands out one shared object whose getFingerprint asks MTGuard for device fingerprint data.
 * MTGuard reads the device details from an anonymous DFPInfoProvider, which reports the app
 * channel code, the session id as its UUID, a fixed magic-number string and null for every other
 * field.
 */
package com.sankuai.meituan.mtmallbiz.account2;

import com.meituan.android.common.dfingerprint.DFPInfoProvider;
import com.meituan.android.common.mtguard.MTGuard;
import com.sankuai.meituan.mtmallbiz.AppEnv.AppVersion;
import com.sankuai.meituan.mtmallbiz.AppEnv.DeviceInfo;

/*
 * 设备指纹
 * */
public class DeviceFingerprint {

    /**
     * LazySingleton builds the instance through this newInstance override, and getInstance returns
     * whatever its get yields.
     */
    private static final LazySingleton<DeviceFingerprint> instanceProvider = new LazySingleton<DeviceFingerprint>() {
        @Override
        protected DeviceFingerprint newInstance() {
            return new DeviceFingerprint();
        }
    };

    public static DeviceFingerprint getInstance() {
        return instanceProvider.get();
    }


    //设备指纹三方接口
    private final DFPInfoProvider fingerprintInfo = new DFPInfoProvider() {

        @Override
        public String getChannel() {
            return AppVersion.getChannelCode();
        }

        @Override
        public String getUUID() {
            // The UUID field is filled from the session id, not from a device id.
            return DeviceInfo.getSessionId();
        }

        @Override
        public String business() {
            return null;
        }

        @Override
        public String dpid() {
            return null;
        }

        @Override
        public String getMagicNumber() {
            return "YOUR_DFP_MAGIC_NUMBER";
        }

        @Override
        public String getPushToken() {
            return null;
        }

        @Override
        public String source() {
            return null;
        }

        @Override
        public String optional() {
            return null;
        }
    };

    private DeviceFingerprint() {
        // disable
    }

    //获取设备指纹
    public String getFingerprint() {
        // The provider is passed on each call, so a changed channel code or session id shows up in
        // the next fingerprint.
        return MTGuard.deviceFingerprintData(fingerprintInfo);
    }
}
