// Stand-in for the Taobao short-video SDK: the video part of the recorder and its frame listener.
package com.taobao.av.logic.media;

public class TaoVideoRecorder {

    public interface OnEncodeVideoFrameListener {
        void onEncodeVideoFrame(VideoFrame.Frame frame);
    }
}
