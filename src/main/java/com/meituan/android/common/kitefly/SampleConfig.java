/*
 * Holds one tag's sampling rule as parsed from Horn JSON. The "direct" settings sit in the nested
 * DirectConfig.
 */
package com.meituan.android.common.kitefly;

import java.util.ArrayList;
import java.util.List;

public class SampleConfig {

    static class DirectConfig {
        boolean enabled; // 开关
        boolean userSamplerate; // 是否用户采样率
        int samplerateType; // 采样类型 0:按用户采样 1:按count采样
        int countSamplerate; // count采样率
        List<String> processBlacklist = new ArrayList<>(); // 特定进程过滤
    }

    DirectConfig config;

}
