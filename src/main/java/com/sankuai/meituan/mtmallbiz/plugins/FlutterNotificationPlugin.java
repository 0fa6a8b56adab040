/*
 * Serves the Flutter channel mtmb_flutter_notification_status for notification settings and
 * sounds. Some calls read system state through NotificationHelper and AudioVolumeHelper. Others
 * store or read the app's own sound choice in the "notify_channel" center of CipStorageManager.
 * Two settings live there: the boolean app_notification_sound, which defaults to true, and the
 * integer app_notification_sound_new, which defaults to 2. Storing type 1 or 2 also plays a
 * preview through playRingtone or playNotifySound.
 */
package com.sankuai.meituan.mtmallbiz.plugins;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.sankuai.meituan.mtmallbiz.account2.AppContextHolder;
import com.sankuai.meituan.mtmallbiz.account2.CipStorageManager;
import com.sankuai.meituan.mtmallbiz.push.notification.NotificationHelper;
import com.sankuai.meituan.mtmallbiz.utils.JsonUtils;
import com.sankuai.meituan.mtmallbiz.utils.Logger;
import com.sankuai.meituan.mtmallbiz.utils.AudioVolumeHelper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 通知栏连接
 */
public class FlutterNotificationPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    private MethodChannel channel;

    private AudioManager audioManager;

    /**
     * Depends on AppContextHolder already holding the app context when the plugin is constructed.
     */
    public FlutterNotificationPlugin() {
        audioManager = (AudioManager) AppContextHolder.getAppContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(
                flutterPluginBinding.getBinaryMessenger(),
                "mtmb_flutter_notification_status");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull final MethodChannel.Result result) {
        if ("get_notification_status".equals(call.method)) {
            result.success(NotificationHelper.isNotificationEnabled());
        } else if ("open_notification_setting".equals(call.method)) {
            boolean isSuccess = NotificationHelper.openNotificationSetting(AppContextHolder.getAppContext());
            result.success(isSuccess);
        } else if ("set_app_notification_sound".equals(call.method)) {
            // The arguments are expected to be a map with a Boolean "status". A missing map or a
            // non-Boolean value stores nothing, but the call still replies null so Dart is not
            // left waiting.
            HashMap<String, Object> params = (HashMap<String, Object>) call.arguments();
            if (params != null) {
                Object status = params.get("status");
                if (status instanceof Boolean) {
                    CipStorageManager.getInstance().getCenter("notify_channel")
                            .setBoolean("app_notification_sound", (Boolean) status);
                }
            }
            result.success(null);
        } else if ("set_app_notification_sound_new".equals(call.method)) {
            HashMap<String, Object> params = (HashMap<String, Object>) call.arguments();
            if (params != null) {
                Object type = params.get("type");
                // Only an Integer "type" is stored. For example, {type: 1} saves 1 and plays the
                // system notification ringtone, {type: 2} saves 2 and plays the bundled mp3, and
                // {type: 3} is saved with no preview.
                if (type instanceof Integer) {
                    CipStorageManager.getInstance().getCenter("notify_channel")
                            .setInteger("app_notification_sound_new", (Integer) type);
                    if (1 == (Integer) type) {
                        playRingtone();
                    } else if (2 == (Integer) type) {
                        playNotifySound();
                    }
                }
            }
            result.success(null);
        } else if ("get_app_notification_sound".equals(call.method)) {
            // Returns true when the key has never been set.
            boolean isSound = CipStorageManager.getInstance().getCenter("notify_channel")
                    .getBoolean("app_notification_sound", true);
            result.success(isSound);
        } else if ("get_app_notification_sound_new".equals(call.method)) {
            // Returns 2, the type that plays the bundled sound, when nothing has been stored.
            int isSound = CipStorageManager.getInstance().getCenter("notify_channel")
                    .getInteger("app_notification_sound_new", 2);
            result.success(isSound);
        } else if ("get_system_voice_type".equals(call.method)) {
            int type = AudioVolumeHelper.getInstance().getSystemVoiceType();
            result.success(type);
        } else if ("get_music_voice_value".equals(call.method)) {
            int value = AudioVolumeHelper.getInstance().getMusicVoiceValue();
            result.success(value);
        } else if ("get_system_voice_value".equals(call.method)) {
            int value = AudioVolumeHelper.getInstance().getSystemVoiceValue();
            result.success(value);
        } else if ("get_channel_switch".equals(call.method)) {
            // The helper's map of switch states is logged as JSON and returned as it is.
            Map<String, Boolean> map = NotificationHelper.getChannelSwitches(AppContextHolder.getAppContext());
            Logger.info("FlutterNotificationPlugin", "get_channel_switch:" + JsonUtils.toJson(map));
            result.success(map);
        } else {
            result.notImplemented();
        }
    }


    /**
     * Static, so other code can play the sound without a plugin instance. Each call creates its
     * own MediaPlayer, which is released when playback completes, or at once if loading the asset
     * throws IOException.
     */
    public static void playNotifySound() {
        MediaPlayer mediaplayer = new MediaPlayer();
        final AssetManager am = AppContextHolder.getAppContext().getResources().getAssets();
        // Marks the playback as a notification ringtone sound rather than media.
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        try {
            // The asset descriptor is closed in the finally block right after setDataSource, so it
            // is closed even when setDataSource throws.
            AssetFileDescriptor afd = am.openFd("im_notify_voice.mp3");
            try {
                mediaplayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            mediaplayer.setAudioAttributes(attributes);
            mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            // prepare is synchronous, so start can follow directly; an IOException from opening,
            // loading or preparing the asset releases the player.
            mediaplayer.prepare();
            mediaplayer.start();
        } catch (IOException e) {
            mediaplayer.release();
            e.printStackTrace();
        }
    }

    /**
     * Plays the system default notification sound once. Any exception is printed and swallowed, so
     * a failed preview does not break the channel call that triggered it.
     */
    public static void playRingtone() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(AppContextHolder.getAppContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
