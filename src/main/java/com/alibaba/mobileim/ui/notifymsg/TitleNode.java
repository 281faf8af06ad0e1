/*
 * Groups the icon, title and subtitle parsed from a template's title block.
 */
package com.alibaba.mobileim.ui.notifymsg;

public class TitleNode {
	private ImageTag icon;
	private TextTag title;
	private TextTag subTitle;

	public ImageTag getIcon() {
		return icon;
	}

	public void setIcon(ImageTag icon) {
		this.icon = icon;
	}

	public TextTag getTitle() {
		return title;
	}

	public void setTitle(TextTag title) {
		this.title = title;
	}

	public TextTag getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(TextTag subTitle) {
		this.subTitle = subTitle;
	}
	/**
	 * True when at least one of the three parts is set; a title block present but holding none of
	 * its three keys yields false.
	 */
	public boolean isHasValue(){
		if(icon != null || title!=null || subTitle!=null){
			return true;
		}
		return false;
	}
}
