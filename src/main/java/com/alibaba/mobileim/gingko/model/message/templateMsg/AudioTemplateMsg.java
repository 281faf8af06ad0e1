/*
 * An audio body: the address of the audio and its play time, as the caller sets them.
 */
package com.alibaba.mobileim.gingko.model.message.templateMsg;

public class AudioTemplateMsg extends BaseTemplateMsg {

	private String audioUrl;
	private int playTime;

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public int getPlayTime() {
		return playTime;
	}

	public void setPlayTime(int playTime) {
		this.playTime = playTime;
	}
}
