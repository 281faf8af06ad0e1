// Stand-in for the Taobao short-video SDK: frames of the video being recorded.
package com.taobao.av.logic.media;

public class VideoFrame {

    public static class Frame extends FrameSource.FrameData {

        public Frame(byte[] frame) {
            super(frame);
        }
    }
}
