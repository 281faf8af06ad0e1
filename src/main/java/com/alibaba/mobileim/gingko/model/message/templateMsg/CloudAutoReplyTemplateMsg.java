package com.alibaba.mobileim.gingko.model.message.templateMsg;

import java.util.ArrayList;

/**
 * An automatic answer made of text parts.
 */
public class CloudAutoReplyTemplateMsg extends BaseTemplateMsg {

	private ArrayList<SubItem> items;

	public void setItems(ArrayList<SubItem> items) {
		this.items = items;
	}
}
