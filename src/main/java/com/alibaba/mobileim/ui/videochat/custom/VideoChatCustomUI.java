package com.alibaba.mobileim.ui.videochat.custom;

/**
 * What the app's customer changes in the look of the video chat screens; registered with
 * VideoChatCustomManager.
 */
public interface VideoChatCustomUI {
}
