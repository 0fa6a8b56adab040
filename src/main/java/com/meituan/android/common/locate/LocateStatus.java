/*
 * Holds process-wide locate status: an enabled flag, true by default, and the current LocateStage,
 * starting at GERARS_START. Every accessor is synchronized on the class, and getStageCode reports
 * the stage's number from 1 to 5.
 */
package com.meituan.android.common.locate;

public class LocateStatus {
    public enum LocateStage {
        GERARS_START(1),

        FINGERPRINT(2),

        NETWORK_POST(3),

        DELIVER(4),

        INTERFACE_DELIVER(5);

        private final int code;

        LocateStage(int code) {
            this.code = code;
        }
    }

    private static boolean enabled = true;

    private static LocateStage stage = LocateStage.GERARS_START;

    public synchronized static void setStage(LocateStage newStage) {
        stage = newStage;
    }

    public synchronized static void setEnabled(boolean isEnable) {
        enabled = isEnable;
    }

    public synchronized static boolean isEnabled() {
        return enabled;
    }

    public synchronized static int getStageCode() {
        return stage.code;
    }
}
