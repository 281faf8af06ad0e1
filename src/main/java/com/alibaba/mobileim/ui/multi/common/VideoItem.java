package com.alibaba.mobileim.ui.multi.common;

/**
 * A video of the phone's gallery. Its image path is the cover picture, which is what the gallery
 * shows and selects; the video file is at videoPath.
 */
public class VideoItem extends ImageItem {

	public String videoPath;
	/** Length in milliseconds, as text. */
	public String duration;

	public String getVideoPath() {
		return videoPath;
	}

	public String getDuration() {
		return duration;
	}
}
