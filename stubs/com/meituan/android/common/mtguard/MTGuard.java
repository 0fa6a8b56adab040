// Stand-in for the security SDK (outside code, not served by any registry): signs requests with a digest of
// their parts, makes the device fingerprint from the given info, and holds the risk config its server sends.
package com.meituan.android.common.mtguard;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.meituan.android.common.dfingerprint.DFPInfoProvider;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class MTGuard {
    private static volatile Context context;
    private static volatile String riskConfig = "";

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** The risk config JSON last received (white_host, black_host, black_url, available). */
    public static String getRiskConfig() {
        return riskConfig;
    }

    /** What the SDK does when its server sends a new risk config. */
    public static void setRiskConfig(String json) {
        riskConfig = json == null ? "" : json;
    }

    public static Map<String, String> requestSignatureForBabelV4(String method, String url, String ua,
            String contentEncoding, String contentType, byte[] body) {
        long time = System.currentTimeMillis();
        Map<String, String> headers = new HashMap<>();
        headers.put("mtgsig", digest(method, url, ua, contentEncoding, contentType, String.valueOf(time),
                body == null ? "" : new String(body, StandardCharsets.ISO_8859_1)));
        headers.put("mtgsig-time", String.valueOf(time));
        return headers;
    }

    public static String deviceFingerprintData(DFPInfoProvider info) {
        return digest(info.getChannel(), info.getUUID(), info.getMagicNumber(), info.business(), info.dpid(),
                Build.MANUFACTURER, Build.MODEL, Build.FINGERPRINT);
    }

    private static String digest(String... parts) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            for (String part : parts) {
                sha.update(String.valueOf(part).getBytes(StandardCharsets.ISO_8859_1));
                sha.update((byte) 0);
            }
            return Base64.encodeToString(sha.digest(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }
}
