/*
 * Describes one tab: icon names and URLs for its normal and selected states in large, small and
 * default sizes, a TabParam holding its title, and an action string. Every field is stored and
 * read on its own, and nothing here chooses which icon, size or state applies.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice.pojo.tab;

public class TabConfigItem {
/**
 * The large and small pairs sit beside the plain normalIconURL and selectedIconURL pair below, and
 * each pair is kept separately.
 */
private String normalLargeIconURL;
private String selectedLargeIconURL;
private String normalSmallIconURL;
private String selectedSmallIconURL;
/**
 * Null until setParams is called; getParams hands back the stored object itself, so changes made
 * through it affect this item.
 */
private TabParam params;
private String action;
/**
 * Icon names are kept apart from the icon URLs, and an item may carry either or both.
 */
private String normalIconName;

private String selectedIconName;
private String normalIconURL;
private String selectedIconURL;


public String getNormalLargeIconURL() {
	return normalLargeIconURL;
}
public void setNormalLargeIconURL(String normalLargeIconURL) {
	this.normalLargeIconURL = normalLargeIconURL;
}
public String getSelectedLargeIconURL() {
	return selectedLargeIconURL;
}
public void setSelectedLargeIconURL(String selectedLargeIconURL) {
	this.selectedLargeIconURL = selectedLargeIconURL;
}
public String getNormalSmallIconURL() {
	return normalSmallIconURL;
}
public void setNormalSmallIconURL(String normalSmallIconURL) {
	this.normalSmallIconURL = normalSmallIconURL;
}
public String getSelectedSmallIconURL() {
	return selectedSmallIconURL;
}
public void setSelectedSmallIconURL(String selectedSmallIconURL) {
	this.selectedSmallIconURL = selectedSmallIconURL;
}
public TabParam getParams() {
	return params;
}
public void setParams(TabParam params) {
	this.params = params;
}
public String getAction() {
	return action;
}
public void setAction(String action) {
	this.action = action;
}

public String getNormalIconName() {
	return normalIconName;
}
public void setNormalIconName(String normalIconName) {
	this.normalIconName = normalIconName;
}
public String getSelectedIconName() {
	return selectedIconName;
}
public void setSelectedIconName(String selectedIconName) {
	this.selectedIconName = selectedIconName;
}
public String getNormalIconURL() {
	return normalIconURL;
}
public void setNormalIconURL(String normalIconURL) {
	this.normalIconURL = normalIconURL;
}
public String getSelectedIconURL() {
	return selectedIconURL;
}
public void setSelectedIconURL(String selectedIconURL) {
	this.selectedIconURL = selectedIconURL;
}

}
