/*
 * Reads device identifiers through the telephony service and Build: the IMEI of the default slot
 * or of slot 0 or 1, the MEID, and the hardware serial. Each method checks, in order, that the
 * service exists, the API level, and the READ_PHONE_STATE runtime permission. On API 29 (Q) and
 * above, and below API 23 (M), every method returns early without querying, so identifiers are
 * read only on API 23 to 28. From API 26 the newer getImei, getMeid and getSerial calls are used;
 * below that, getDeviceId or Build.SERIAL. The methods differ in failure value: getImei and
 * getSerial give null, getMeid gives "", and getImei1 and getImei2 give "" or "nopermission" and
 * swallow exceptions.
 */
package com.meituan.android.common.dfingerprint.dfpid;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

public class TelephoneInfo {
    /**
     * Returns null when the service is missing, on API 29+, below API 23, or when the permission
     * is denied. Exceptions from the service calls are not caught here, unlike in getImei1 and
     * getImei2.
     */
    @Nullable
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager)context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26, getImei() gives the default slot's IMEI. Below that, getDeviceId()
                // returns the device ID, which on a CDMA phone is the MEID instead.
                return tm.getImei();
            }else {
                return tm.getDeviceId();
            }
        } else {
            return null;
        }
    }

    /**
     * Reads slot index 0. Every early exit returns "", except a denied permission. Any exception,
     * such as a SecurityException, is swallowed and also yields "".
     */
    public static String getImei1(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm =
                    (TelephonyManager)context
                            .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return deviceId;
            }

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                return deviceId;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // A denied permission returns the marker "nopermission" rather than "", so
                    // callers can tell it apart from an unavailable id.
                    return "nopermission";
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    return tm.getImei(0);
                }else {
                    return tm.getDeviceId(0);
                }
            } else {
                return deviceId;
            }
        }catch (Exception ignored){}
        return deviceId;
    }

    /**
     * Same flow as getImei1, but for slot index 1, the second slot on dual-SIM devices.
     */
    public static String getImei2(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm =
                    (TelephonyManager)context
                            .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return deviceId;
            }

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                return deviceId;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "nopermission";
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    return tm.getImei(1);
                }else {
                    return tm.getDeviceId(1);
                }
            } else {
                return deviceId;
            }
        }catch (Exception ignored){}
        return deviceId;
    }

    /**
     * Returns "" instead of null on every early exit, and does not catch exceptions.
     */
    public static String getMeid(Context context) {
        TelephonyManager tm =
                (TelephonyManager)context
                        .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "";
        }

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            return "";
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return tm.getMeid();
            }else {
                // Below API 26 there is no getMeid, so this returns the same getDeviceId() value
                // that getImei returns on that device.
                return tm.getDeviceId();
            }
        } else {
            return "";
        }
    }
    //读取硬件信息
    @Nullable
    public static String getSerial(Context context){
        // Stays null unless the API level is 23 to 28 and the permission is granted. No telephony
        // service is used, so no null-service check is needed.
        String serial = null;

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            return null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Build.getSerial() requires READ_PHONE_STATE from API 26; older releases
                    // expose the static Build.SERIAL field instead.
                    serial = Build.getSerial();
                }else{
                    serial = Build.SERIAL;
                }
            }
        }
        return serial;
    }
}
