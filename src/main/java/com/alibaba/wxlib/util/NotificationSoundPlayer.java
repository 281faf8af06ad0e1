package com.alibaba.wxlib.util;

import android.app.Notification;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Vibrator;

/**
 * Plays a notification's sound (and vibration) itself, so it is heard even where the system would
 * mute the notification's own sound.
 */
public class NotificationSoundPlayer {

    private static final NotificationSoundPlayer sInstance = new NotificationSoundPlayer();

    public static NotificationSoundPlayer getInstance() {
        return sInstance;
    }

    /**
     * true when the sound was played here; the caller then takes the sound off the notification.
     */
    public boolean playSound(Notification notification, boolean vibrate) {
        Context context = SysUtil.getApplication();
        if (context == null || notification.sound == null) {
            return false;
        }
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            if (Build.VERSION.SDK_INT >= 21) {
                player.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            }
            player.setDataSource(context, notification.sound);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            if (player != null) {
                player.release();
            }
            return false;
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(300);
            }
        }
        return true;
    }
}
