/*
 * Lists the four lifecycle states used in the db package, from not initialized through ready or
 * unavailable.
 */
package com.sankuai.xm.base.db;

public class DBConst {
    public enum State {
        /**
         * 没有初始化
         */
        UN_INIT,
        /**
         * 已经初始化
         */
        INIT,
        /**
         * 可以使用
         */
        READY,
        /**
         * 不可用
         */
        NOT_READY
    }
}
