/*
 * Gson-mapped holder for the "map_type" string from configuration, with a check that it parses to
 * an integer from 0 to 3 inclusive.
 */
package com.sankuai.meituan.mapsdk.mapcore.config;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * 底图类型配置，有效取值为0~3
 */
@Keep
public class MTMapSDKType {
    @Keep
    @SerializedName("map_type")
    private String mapType = "-2";

    public String getMapType() {
        return mapType;
    }

    public void setMapType(String mapType) {
        this.mapType = mapType;
    }

    //判断是否是有效底图类型
    public boolean vaildMapType() {
        // Examples: "2" gives true, "4" and "-2" give false, and "abc" throws
        // NumberFormatException, which gives false; null or empty skips parsing and gives false.
        if (!TextUtils.isEmpty(mapType)) {
            try {
                int type = Integer.parseInt(mapType);
                if (type >= 0 && type <= 3) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
