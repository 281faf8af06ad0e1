// Stand-in for the Taobao short-video SDK: one recorded clip of the timeline.
package com.taobao.av.ui.view.recordline;

public class VideoBean {
    public String videoFile;
    public int duration;
    public boolean selected;
}
