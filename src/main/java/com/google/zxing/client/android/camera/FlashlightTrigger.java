package com.google.zxing.client.android.camera;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Passes flashlight triggers (from the ambient light check) to the listener that the screen with
 * the given context registered last. Both are held weakly.
 */
public final class FlashlightTrigger {

    public interface Listener {
        void onTrigger();
    }

    private static WeakReference<Context> owner = new WeakReference<>(null);

    private static WeakReference<Listener> listener = new WeakReference<>(null);

    public static synchronized void register(Context context, Listener flashlightListener) {
        owner = new WeakReference<>(context);
        listener = new WeakReference<>(flashlightListener);
    }

    public static void trigger(Context context) {
        Listener current;
        synchronized (FlashlightTrigger.class) {
            current = owner.get() == context ? listener.get() : null;
        }
        if (current != null) {
            current.onTrigger();
        }
    }
}
