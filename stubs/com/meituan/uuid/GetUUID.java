// Stand-in for the device-id SDK (outside code, not served by any registry): the id is made once on the device and
// kept in SharedPreferences; the first ask gets "" and the listeners are told later on the main thread, as the SDK
// answers later.
package com.meituan.uuid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class GetUUID {
    private static final GetUUID instance = new GetUUID();
    private final List<UUIDListener> listeners = new CopyOnWriteArrayList<>();
    private final List<UUIDChangedListener> changedListeners = new CopyOnWriteArrayList<>();
    private volatile String uuid;

    public static GetUUID getInstance() {
        return instance;
    }

    public void registerUUIDListener(UUIDListener listener) {
        listeners.add(listener);
    }

    public void unregisterUUIDListener(UUIDListener listener) {
        listeners.remove(listener);
    }

    public void registerUUIDChangedListener(UUIDChangedListener listener) {
        changedListeners.add(listener);
    }

    /** Returns the stored id, or "" while it is being made. */
    public String getUUID(Context context) {
        if (uuid == null) {
            uuid = prefs(context).getString("uuid", null);
        }
        if (uuid == null) {
            request(context.getApplicationContext());
            return "";
        }
        return uuid;
    }

    public void getUUID(Context context, UUIDListener listener) {
        String current = getUUID(context);
        if (current.isEmpty()) {
            listeners.add(new UUIDListener() {
                @Override
                public void notify(Context ctx, String id) {
                    listeners.remove(this);
                    listener.notify(ctx, id);
                }
            });
        } else {
            listener.notify(context, current);
        }
    }

    private synchronized void request(final Context context) {
        if (uuid != null) {
            return;
        }
        final String made = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.US);
        prefs(context).edit().putString("uuid", made).apply();
        uuid = made;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (UUIDChangedListener changed : changedListeners) {
                    changed.notifyChanged(null, made);
                }
                for (UUIDListener listener : listeners) {
                    listener.notify(context, made);
                }
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("device_uuid", Context.MODE_PRIVATE);
    }
}
