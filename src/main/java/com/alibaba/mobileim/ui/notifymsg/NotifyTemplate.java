/*
 * Carries the parsed parts of a notification template: source, action, title block, key-value
 * infos, images, content texts, buttons and extra attributes, as filled by
 * NotifyTemplateParseUtil. Each field stays null unless its key was present and parsed before any
 * failure, so readers must null-check every getter, the lists included.
 */
package com.alibaba.mobileim.ui.notifymsg;

import java.util.List;

public class NotifyTemplate {
	private String action;
	private String from;
	private ExtraAttrTag attr;
	private TitleNode title;
	private List<InfoItemNode> infos;
	private List<ImageTag> images;
	private TextTag content;
	private TextTag subContent;
	private List<ButtonTag> buttons;

	/**
	 * Builds an empty template; parseTemplate returns one like this for empty input or input that
	 * is not a JSON object.
	 */
	public NotifyTemplate(){

	}
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public ExtraAttrTag getAttr() {
		return attr;
	}
	public void setAttr(ExtraAttrTag attr) {
		this.attr = attr;
	}
	public TitleNode getTitle() {
		return title;
	}
	public void setTitle(TitleNode title) {
		this.title = title;
	}
	public List<InfoItemNode> getInfos() {
		return infos;
	}
	public void setInfos(List<InfoItemNode> infos) {
		this.infos = infos;
	}
	public List<ImageTag> getImages() {
		return images;
	}
	public void setImages(List<ImageTag> images) {
		this.images = images;
	}
	public TextTag getContent() {
		return content;
	}
	public void setContent(TextTag content) {
		this.content = content;
	}
	public TextTag getSubContent() {
		return subContent;
	}
	public void setSubContent(TextTag subContent) {
		this.subContent = subContent;
	}
	public List<ButtonTag> getButtons() {
		return buttons;
	}
	public void setButtons(List<ButtonTag> buttons) {
		this.buttons = buttons;
	}
	
	
}
