package com.alibaba.mobileim.voipengine;

import android.media.MediaPlayer;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's media player, which plays a data source only once told its duration (else it refuses
 * it, and a tone never completes): a WAV sound from a file descriptor, such as a raw resource,
 * lasts as long as its data at its byte rate, as a device plays it; a looping sound plays on in
 * one loop after another. Registered in robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
        DataSource source = DataSource.toDataSource(fd, offset, length);
        if (getMediaInfo(source) == null) {
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            new FileInputStream(fd).getChannel().read(header, offset);
            if (header.position() == 44 && header.getInt(0) == 0x46464952 && header.getInt(8) == 0x45564157
                    && header.getInt(28) > 0) {
                addMediaInfo(source, new MediaInfo((int) (header.getInt(40) * 1000L / header.getInt(28)), 0));
            }
        }
        super.setDataSource(fd, offset, length);
    }

    /**
     * a playback event replaces its own pending one: the host schedules a looping sound's next
     * loop twice (its restart and its event handler each do), so without this the events doubled
     * with every loop until the main looper ran nothing else
     */
    @Override
    public void postEventDelayed(MediaEvent event, long delay) {
        getHandler().removeMessages(1, event);
        super.postEventDelayed(event, delay);
    }
}
