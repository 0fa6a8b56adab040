// Stand-in for the push SDK's entry point (outside code, not served by any registry): keeps the channels, the
// configuration and the token; start registers the device with the push server stand-in, stores the token and
// broadcasts it, and pass-through messages from the server are broadcast to the app's receivers.
package com.dianping.base.push.pushservice;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import standin.PushServer;

public class g {
    static final String TAG = "dppush";
    private static final List<PushChannel> channels = new ArrayList<>();
    private static boolean beta;
    private static boolean debug;
    static i config;
    private static String appKey;
    private static Context appContext;
    private static boolean started;

    public static void a(PushChannel channel) {
        channels.add(channel);
    }

    public static void a(Context context, boolean isBeta) {
        beta = isBeta;
    }

    public static void a(boolean isDebug) {
        debug = isDebug;
    }

    public static void a(Context context, i pushConfig, String key) {
        appContext = context.getApplicationContext();
        config = pushConfig;
        appKey = key;
    }

    /** Starts the push connection: registers with the server and broadcasts the token and status. */
    public static void a(Context context) {
        if (config == null) {
            Log.w(TAG, "start before init");
            return;
        }
        appContext = context.getApplicationContext();
        PushChannel channel = currentChannel(context);
        String token = PushServer.get().register(appKey, config.b(), channel.getName(), beta, g::deliver);
        appContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("token", token).apply();
        started = true;
        if (debug) {
            Log.d(TAG, "started on channel " + channel.getName());
        }
        broadcast(new Intent("com.dianping.dpmtpush.RECEIVE_TOKEN"));
        broadcast(new Intent("com.dianping.dpmtpush.RECEIVE_STATUS").putExtra("status", 2));
    }

    /** Registers unified push; true once the SDK has its configuration. */
    public static boolean b(Context context) {
        return config != null;
    }

    public static void d(Context context) {
        if (!started) {
            return;
        }
        started = false;
        PushServer.get().disconnect(e(context));
        broadcast(new Intent("com.dianping.dpmtpush.RECEIVE_STATUS").putExtra("status", 4));
    }

    public static String e(Context context) {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString("token", null);
    }

    static PushChannel currentChannel(Context context) {
        for (PushChannel channel : channels) {
            if (channel.isSupported(context)) {
                return channel;
            }
        }
        return new com.dianping.i.a_2();
    }

    private static void deliver(String message) {
        if (started) {
            broadcast(new Intent("com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE").putExtra("message", message));
        }
    }

    private static void broadcast(Intent intent) {
        intent.setPackage(appContext.getPackageName());
        appContext.sendBroadcast(intent);
    }
}
