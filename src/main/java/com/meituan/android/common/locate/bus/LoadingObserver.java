/*
 * Receives each loading phase that a dispatcher sends.
 */
package com.meituan.android.common.locate.bus;

public interface LoadingObserver {

    void onPhaseChanged(LoadingState.LoadingPhase loadingPhase);
}
