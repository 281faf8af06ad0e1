/*
 * Holds the parts of a music template message: a title, a description, a cover image address, a
 * music address, a link and a play time. Each field is set and read through a plain accessor with
 * no checks, so any of them can stay null, or zero for the play time, until a setter runs.
 */
package com.alibaba.mobileim.gingko.model.message.templateMsg;

public class MusicTemplateMsg extends BaseTemplateMsg {

	private String title;
	private String description;
	private String coverUrl;
	private String musicUrl;
	private String link;
	/**
	 * Stays 0 until setPlayTime is called, and is stored exactly as given with no range check.
	 */
	private int playTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getMusicUrl() {
		return musicUrl;
	}

	public void setMusicUrl(String musicUrl) {
		this.musicUrl = musicUrl;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}
}
