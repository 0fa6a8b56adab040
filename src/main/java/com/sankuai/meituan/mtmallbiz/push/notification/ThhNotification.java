/*
 * Defines three ordered notification importance levels, low, default and high, each carrying a
 * fixed integer that rises with the level.
 */
package com.sankuai.meituan.mtmallbiz.push.notification;

public class ThhNotification {
    public enum Importance {
        /**
         * 低
         */
        IMPORTANCE_LOW(2),
        /**
         * 默认
         */
        IMPORTANCE_DEFAULT(3),
        /**
         * 高
         */
        IMPORTANCE_HIGH(4);

        /**
         * Integer exposed through getImportance; the three constants hold 2, 3 and 4.
         */
        private final int importance;

        Importance(final int importance) {
            this.importance = importance;
        }

        public int getImportance() {
            return importance;
        }
    }
}
