/*
 * One shared instance reads and adjusts audio through AudioManager, falling back to the
 * application context when no context is passed; each getter returns a neutral value when no
 * AudioManager can be had.
 */
package com.sankuai.meituan.mtmallbiz.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.sankuai.meituan.mtmallbiz.account2.AppContextHolder;

/**
 * Volume of the streams the app's message sounds play on: the notification stream ("tips") and
 * the music stream.
 */
public class AudioVolumeHelper {
    private static final AudioVolumeHelper INSTANCE = new AudioVolumeHelper();

    public static AudioVolumeHelper getInstance() {
        return INSTANCE;
    }

    private AudioManager audioManager(Context context) {
        // With no context and no application context this returns null, and the callers treat that
        // as a volume of 0, normal ringer mode or no change.
        Context ctx = context != null ? context : AppContextHolder.getAppContext();
        return ctx == null ? null : (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Volume keys change the notification stream, so the merchant tunes the message sound; the
     * key is consumed when the change could be made.
     */
    public boolean handleVolumeKey(Activity activity, boolean up) {
        AudioManager am = audioManager(activity);
        if (am == null || !canChangeVolume(activity)) {
            return false;
        }
        // Moves the notification stream one step up or down and shows the system volume panel.
        am.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION,
                up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        return true;
    }

    public int getVolume() {
        // Gives the same value as getSystemVoiceValue: the notification stream's current index.
        return getSystemVoiceValue();
    }

    public int getSystemVoiceValue() {
        AudioManager am = audioManager(null);
        return am == null ? 0 : am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
    }

    public int getMusicVoiceValue() {
        AudioManager am = audioManager(null);
        return am == null ? 0 : am.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getSystemVoiceType() {
        AudioManager am = audioManager(null);
        // Reports the ringer mode as normal when there is no AudioManager.
        return am == null ? AudioManager.RINGER_MODE_NORMAL : am.getRingerMode();
    }

    public float getTipsVolume() {
        return ratio(AudioManager.STREAM_NOTIFICATION);
    }

    public float getMusicVolume() {
        return ratio(AudioManager.STREAM_MUSIC);
    }

    public boolean canChangeVolume(Context context) {
        AudioManager am = audioManager(context);
        // isVolumeFixed exists only from API 21 on, so older devices count as changeable whenever
        // an AudioManager exists.
        return am != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !am.isVolumeFixed());
    }

    private float ratio(int stream) {
        AudioManager am = audioManager(null);
        // A zero maximum returns 0 instead of dividing by it; otherwise, for example, volume 5 of
        // max 7 gives 5 / 7.0 ≈ 0.71.
        if (am == null || am.getStreamMaxVolume(stream) == 0) {
            return 0f;
        }
        return am.getStreamVolume(stream) / (float) am.getStreamMaxVolume(stream);
    }
}
