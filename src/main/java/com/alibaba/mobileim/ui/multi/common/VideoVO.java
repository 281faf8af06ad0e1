package com.alibaba.mobileim.ui.multi.common;

/**
 * One video of the media store; dateAdd is kept as text, duration in ms, size in bytes.
 */
public class VideoVO {
	public int id;
	public String title;
	public String album;
	public String artist;
	public String displayName;
	public String mimeType;
	public String path;
	public int duration;
	public long size;
	public String dateAdd;
	public String thumbnailPath;
}
