/*
 * Holds one plugin's numeric id and its settings items, which are set and read through plain
 * accessors.
 */
package com.alibaba.mobileim.gingko.model.settings.plugin;

/**
 * The settings of one plugin.
 */
public class PluginSettingsModel {

	private long id;
	/**
	 * Stays null until setItems runs, so callers must check it before reading push.
	 */
	private PluginSettingsModelItems items;

	public void setId(long id) {
		this.id = id;
	}

	public PluginSettingsModelItems getItems() {
		return items;
	}

	public void setItems(PluginSettingsModelItems items) {
		this.items = items;
	}
}
