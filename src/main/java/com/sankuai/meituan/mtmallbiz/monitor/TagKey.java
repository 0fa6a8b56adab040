package com.sankuai.meituan.mtmallbiz.monitor;

/**
 * IM指标Tag Key
 */
public enum TagKey {
    /**
     * IM事件自定义类型
     */
    type,
    /**
     * 错误码
     */
    error_code,
    /**
     * 事件执行结果
     */
    result,
    /**
     * 是否第一次
     */
    is_first,
}
