package com.alibaba.mobileim.ui.videochat;

/**
 * Told each second how long the call has lasted, in seconds.
 */
public interface VideoTimeUpdateListener {

    void onTimeUpdate(int time);
}
