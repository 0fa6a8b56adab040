/*
 * Strategies for reporting logs, with parsing from a name or an ordinal index that falls back to
 * NORMAL for any input it does not recognize.
 */
package com.sankuai.xm.base.trace;

/**
 * 日志上报策略.
 */
public enum ReportStrategy {

    /**
     * 默认策略.
     */
    NORMAL,

    /**
     * 只上报失败的.
     */
    ONLY_FAIL,

    /**
     * 不上报.
     */
    NONE,

    /**
     * 进行采样上报.
     */
    SAMPLE;

    /**
     * string -> 日志上报策略.
     */
    public static ReportStrategy toEnum(String strategy) {
        // Null or empty input skips valueOf. Unknown or wrongly cased names make valueOf throw, so
        // for example "sample" gives NORMAL.
        if (strategy != null && strategy.length() != 0) {
            try {
                return ReportStrategy.valueOf(strategy);
            } catch (Throwable t) {
                return NORMAL;
            }
        }
        return NORMAL;
    }

    /**
     * index -> 日志上报策略.
     */
    public static ReportStrategy toEnum(int index) {
        // Matching by ordinal means reordering the constants changes the mapping: 2 gives NONE,
        // while 7 or -1 gives NORMAL.
        for (ReportStrategy priority : ReportStrategy.values()) {
            if (priority.ordinal() == index) {
                return priority;
            }
        }
        return NORMAL;
    }
}
