// Stand-in for the Taobao short-video SDK: the clips recorded so far, their lengths and the limits of the whole video (ms).
package com.taobao.av.ui.view.recordline;

import java.util.ArrayList;
import java.util.List;

public class ClipManager {
    /** A clip shorter than this holds no playable video and is dropped. */
    private static final int MIN_CLIP_DURATION = 1000;

    private final List<VideoBean> clips = new ArrayList<VideoBean>();
    private int maxDuration;
    private int minDuration;
    private boolean recording;

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    public int getMinDuration() {
        return minDuration;
    }

    public void onRecordStarted(VideoBean clip) {
        clip.duration = 0;
        clips.add(clip);
        recording = true;
    }

    /**
     * The current clip has now been recording for elapsed ms; the total never passes the maximum.
     */
    public void onRecordFrame(long elapsed) {
        if (!recording || clips.isEmpty()) {
            return;
        }
        VideoBean last = clips.get(clips.size() - 1);
        int others = getDuration() - last.duration;
        last.duration = (int) Math.min(elapsed, Math.max(0, maxDuration - others));
    }

    public void onRecordPaused() {
        recording = false;
    }

    public int getDuration() {
        int total = 0;
        for (VideoBean clip : clips) {
            total += clip.duration;
        }
        return total;
    }

    public List<VideoBean> getClips() {
        return clips;
    }

    public boolean isMinDurationReached() {
        return getDuration() >= minDuration;
    }

    public boolean isMaxDurationReached() {
        return maxDuration > 0 && getDuration() >= maxDuration;
    }

    /**
     * Nothing more can be recorded, so the video is done.
     */
    public boolean isReachJumpTime() {
        return isMaxDurationReached();
    }

    public boolean isLastClipMinTime() {
        return !clips.isEmpty() && clips.get(clips.size() - 1).duration < MIN_CLIP_DURATION;
    }

    public void setLastClipSelected(boolean selected) {
        if (!clips.isEmpty()) {
            clips.get(clips.size() - 1).selected = selected;
        }
    }

    public void removeLastClip() {
        if (!clips.isEmpty()) {
            clips.remove(clips.size() - 1);
        }
    }

    public boolean isEmpty() {
        return clips.isEmpty();
    }

    public boolean isUnEmpty() {
        return !clips.isEmpty();
    }
}
