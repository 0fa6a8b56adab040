package com.google.zxing.client.android.a;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Passes flashlight triggers (from the ambient light check) to the listener that the screen with
 * the given context registered last. Both are held weakly.
 */
public final class f {

    public interface a_2 {
        void a();
    }

    private static WeakReference<Context> owner = new WeakReference<>(null);

    private static WeakReference<a_2> listener = new WeakReference<>(null);

    public static synchronized void a(Context context, a_2 flashlightListener) {
        owner = new WeakReference<>(context);
        listener = new WeakReference<>(flashlightListener);
    }

    public static void a(Context context) {
        a_2 current;
        synchronized (f.class) {
            current = owner.get() == context ? listener.get() : null;
        }
        if (current != null) {
            current.a();
        }
    }
}
