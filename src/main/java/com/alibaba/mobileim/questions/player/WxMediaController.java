package com.alibaba.mobileim.questions.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.SeekBar;

import java.util.Locale;

/**
 * Media controller that the touch helper drives: it stays up while the user drags over the video,
 * and its seek bar (in thousandths of the duration) can be moved from outside.
 */
public class WxMediaController extends MediaController {

    private boolean mDragging;

    public WxMediaController(Context context) {
        super(context);
    }

    public String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public void setDragging(boolean dragging) {
        mDragging = dragging;
    }

    public void showProgress(int timeout) {
        show(timeout);
    }

    public void setProgressView(int progress) {
        SeekBar seekBar = findSeekBar(this);
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    /**
     * The next button of the controller toggles full screen.
     */
    public void setToggleFullScreenOnClickListener(View.OnClickListener listener, boolean isFullScreen) {
        setPrevNextListeners(listener, null);
    }

    @Override
    public void hide() {
        if (!mDragging) {
            super.hide();
        }
    }

    private static SeekBar findSeekBar(View view) {
        if (view instanceof SeekBar) {
            return (SeekBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SeekBar seekBar = findSeekBar(group.getChildAt(i));
                if (seekBar != null) {
                    return seekBar;
                }
            }
        }
        return null;
    }
}
