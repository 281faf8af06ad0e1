/*
 * Declares what a picture or short-video detail screen exposes to the code driving it. This covers
 * its activity, context and fragment, three kinds of video view, and receiver registration. It
 * also covers showing and hiding the video cover, play button, download progress, failure image
 * and media controller.
 */
package com.alibaba.mobileim.kit.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.MediaController;

import com.alibaba.mobileim.kit.mediaplayer.RotateVideoView;
import com.alibaba.mobileim.kit.mediaplayer.VideoView;

/**
 * 图片和短视频详情界面，供VideoDetailPresenter操作
 */
public interface ImageDetailFragmentView {

    FragmentActivity getActivity();

    Context getContext();

    Fragment getFragment();

    /**
     * 视频控制条依附的View
     */
    View getAnchorView();

    MediaController.MediaPlayerControl getMediaPlayerControl();

    VideoView getVideoView();

    android.widget.VideoView getVideoView2();

    RotateVideoView getRotateVideoView();

    void registerReceiver(BroadcastReceiver receiver, IntentFilter filter);

    void unregisterReceiver(BroadcastReceiver receiver);

    void showVideoCover();

    void hideVideCover();

    void setVideoCoverUrl(String url);

    void showPlayBtn();

    void hidePlayBtn();

    boolean isPlayBtnShowing();

    /**
     * These two methods switch the play button between its play and pause look, separately from
     * showing or hiding it.
     */
    void playBtnPlayStatus();

    void playBtnPauseStatus();

    void showDownloadingPro();

    void hideDownloadingPro();

    void setDownloadingPro(float progress);

    void showDownloadFailImageView();

    boolean IsShowingMediaController();

    void showMediaController();

    void hideMediaController();

    void setMediaControllerEnabled(boolean enable);
}
