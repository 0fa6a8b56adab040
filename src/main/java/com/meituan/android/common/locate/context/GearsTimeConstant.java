/*
 * Copies the gears per-stage timing strings from a Bundle into a map for logging.
 */
package com.meituan.android.common.locate.context;

import android.os.Bundle;
import android.util.Log;

import com.meituan.android.common.locate.gears.DebugLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GearsTimeConstant {

    // 读取gears各阶段耗时，缺失项记为"-1"
    public static Map<String, String> getLogMap(Bundle bundle) {
        // ConcurrentHashMap rejects null values; a non-string or null value under the cold-start
        // key makes getString return null, the put throws, and the catch below leaves the later
        // stage times out.
        Map<String, String> map = new ConcurrentHashMap<>();
        try {
            if (bundle != null) {
                // The cold-start flag is added only when present, unlike the stage timings.
                if (bundle.containsKey("is_gears_cold_start")) {
                    map.put("is_gears_cold_start", bundle.getString("is_gears_cold_start"));
                }
                map.put("gears_first_loc_total_time", bundle.getString("gears_first_loc_total_time", "-1"));
                map.put("gears_module_boot_time", bundle.getString("gears_module_boot_time", "-1"));
                map.put("gears_wait_wifi_time", bundle.getString("gears_wait_wifi_time", "-1"));
                map.put("gears_calculate_wifi_time", bundle.getString("gears_calculate_wifi_time", "-1"));
                map.put("gears_check_db_time", bundle.getString("gears_check_db_time", "-1"));
                map.put("gears_assemble_param_time", bundle.getString("gears_assemble_param_time", "-1"));
                map.put("gears_data_req_time", bundle.getString("gears_data_req_time", "-1"));
                map.put("gears_data_parse_time", bundle.getString("gears_data_parse_time", "-1"));
            }
        } catch (Exception e) {
            DebugLog.log("GearsTimeConstant getLogMap Exception:" + Log.getStackTraceString(e));
        }
        // A null bundle gives an empty map, never null.
        return map;
    }
}
