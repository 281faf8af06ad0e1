package com.alibaba.mobileim.gingko.model.settings.plugin;

/**
 * Settings of one plugin; push is how its messages are received.
 */
public class PluginSettingsModelItems {

	private int push;

	public int getPush() {
		return push;
	}

	public void setPush(int push) {
		this.push = push;
	}
}
