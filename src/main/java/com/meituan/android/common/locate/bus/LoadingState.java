/*
 * Base type holding the two loading phases: start and stop.
 */
package com.meituan.android.common.locate.bus;

public abstract class LoadingState {
    public enum LoadingPhase {
        ON_START_LOADING,
        ON_STOP_LOADING
    }
}
