/*
 * Sends loading phase changes to observers only while the owner is still reachable. The owner is
 * held through a weak reference. Once it has been collected, the next dispatchPhase clears every
 * observer and returns without calling any.
 */
package com.meituan.android.common.locate.bus;

import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeakLoadingDispatcher extends LoadingState {

    private final WeakReference<LoadingOwner> owner;
    private final List<LoadingObserver> observers;

    public WeakLoadingDispatcher(LoadingOwner owner) {
        // A copy-on-write list lets observers be added while a dispatch loop is running, without
        // error.
        this.observers = new CopyOnWriteArrayList<>();
        this.owner = new WeakReference<>(owner);
    }

    public void addObserver(@NonNull LoadingObserver observer) {
        observers.add(observer);
    }

    public void dispatchPhase(@NonNull LoadingPhase loadingPhase) {
        if (owner.get() == null) {
            observers.clear();
            return;
        }
        for (final LoadingObserver observer : observers) {
            observer.onPhaseChanged(loadingPhase);
        }
    }
}
