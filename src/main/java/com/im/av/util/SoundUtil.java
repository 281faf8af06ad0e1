package com.im.av.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.taobao.av.util.DeviceUtils;

import java.io.IOException;

public class SoundUtil {

    /**
     * prepare() blocks on whichever thread runs this Runnable, so post it off the UI thread.
     */
    public static Runnable getSoundRunnable(final int soundResID, final Context context) {
        return new Runnable() {

            @Override
            public void run() {
                Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResID);
                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setDataSource(context, soundUri);
                    mp.prepare();
                    mp.start();
                    // The player is released on completion, or in the catch below on failure. The
                    // listener is a static class, so it holds no reference to the Runnable or the
                    // context.
                    mp.setOnCompletionListener(new MediaPlayerOnCompletionListener());
                } catch (IOException e) {
                    if (DeviceUtils.isApkDebugable())
                        Log.e("SoundUtil", "run: notifyRunnable--", e);
                    mp.release();
                }
            }
        };
    }

    static class MediaPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    }
}
