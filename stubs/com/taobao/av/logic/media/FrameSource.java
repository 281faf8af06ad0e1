// Stand-in for the Taobao short-video SDK: the source of camera frames.
package com.taobao.av.logic.media;

public class FrameSource {

    /** One camera frame, NV21. */
    public static class FrameData {
        public byte[] _frame;

        public FrameData(byte[] frame) {
            _frame = frame;
        }
    }
}
