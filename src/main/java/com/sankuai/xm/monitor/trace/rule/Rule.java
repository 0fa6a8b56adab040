/*
 * Holds the reporting settings for a trace, namely a level, a report strategy and a report tool,
 * whose defaults are LEVEL_DEFAULT, NORMAL and MONITOR.
 */
package com.sankuai.xm.monitor.trace.rule;

import com.sankuai.xm.base.trace.ReportStrategy;

public class Rule {
    public static int LEVEL_UNSET = -1;// 级别未设置
    public static int LEVEL_DEFAULT = 0;// 普通级别
    public static int LEVEL_HIGH = 1;// 高级别

    public ReportStrategy reportStrategy = ReportStrategy.NORMAL;//上报策略
    public ReportTools reportTools = ReportTools.MONITOR;//上报工具
    public int level = LEVEL_DEFAULT;

    /**
     * 上报工具
     */
    public enum ReportTools {
        LOGAN,//Logan日志
        MONITOR;//监控上报

        /**
         * Matches the exact, case-sensitive constant name; null, empty or unknown text gives
         * LOGAN, so "MONITOR" yields MONITOR but "monitor" yields LOGAN.
         */
        public static ReportTools toEnum(String value) {
            ReportTools res = LOGAN;
            if (value != null && value.length() != 0) {
                try {
                    res = ReportTools.valueOf(value);
                } catch (Throwable throwable) {
                    // 非法值时使用默认的LOGAN
                }
            }
            return res;
        }

        /**
         * Finds the constant by ordinal: 0 gives LOGAN, 1 gives MONITOR, and any other number
         * falls back to LOGAN.
         */
        public static ReportTools toEnum(int value) {
            ReportTools res = LOGAN;
            ReportTools[] values = ReportTools.values();
            for (ReportTools tmp : values) {
                if (tmp.ordinal() == value) {
                    res = tmp;
                    break;
                }
            }
            return res;
        }
    }
}
