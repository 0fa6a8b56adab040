/*
 * Helpers for IM message payloads: parse a general message's bytes as UTF-8 JSON into a given
 * class, format timestamps in seconds as month-day hour:minute, and build the message history page
 * URL with a host picked from the network config.
 */
package com.sankuai.meituan.mtmallbiz.im.util;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sankuai.meituan.mtmallbiz.AppEnv;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.xm.im.message.bean.GeneralMessage;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MsgDataUtil {
    /**
     * One shared instance for formatTime, using the default locale and time zone.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
    private static Gson gson = new Gson();

    @Nullable
    public static <T> T parseMsgData(GeneralMessage msg, Class<T> tClass) {
        byte[] data = msg.getData();
        // Missing data returns null just like a parse failure, so callers handle both the same
        // way.
        if (data == null) {
            return null;
        }
        String jsonData = new String(data, StandardCharsets.UTF_8);
        try{
            return gson.fromJson(jsonData, tClass);
        } catch (Exception e) {
            Logger.info("IMMsgUtil", "parseGeneralMsgData: " + jsonData);
            Logger.info("IMMsgUtil", "parseGeneralMsgData error: ", e);
            return null;
        }
    }

    public static String formatTime(long time) {
        // Zero or negative means no time and gives an empty string.
        if (time <= 0) {
            return "";
        }
        // Seconds are multiplied by 1000; for example 86400 becomes the instant one day after the
        // epoch, shown in the local zone.
        return timeFormat.format(new Date(time * 1000));
    }

    public static String buildHistoryUrl(String urlFormat, long pId, long cId) {
        String url;
        // An empty format falls back to a built-in URL carrying both ids as query parameters; a
        // given format is used as is, without the ids.
        if (TextUtils.isEmpty(urlFormat)) {
            url = "https://merchant.example/messages-history?dxUid=" + pId + "&pubId=" + cId;
        } else {
            url = urlFormat;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        //TH环境下使用不同的域名
        if (AppEnv.NetworkConfig.getThreadCount() == 3) {
            builder.authority("merchant-h5.st.example");
        } else if (AppEnv.NetworkConfig.getThreadCount() == 1) {
            builder.authority("merchant-h5.test.example");
        }
        return builder.build().toString();
    }
}
