/*
 * Pairs one header entry with an array of smaller entries; both are stored by reference as given.
 */
package com.alibaba.mobileim.gingko.model.message.templateMsg;

/**
 * A large header entry followed by smaller image-and-text entries.
 */
public class MultiTextImageMsg extends BaseTemplateMsg {

	private VImageTextMsg header;
	private HImageTextMsg[] info;

	public VImageTextMsg getHeader() {
		return header;
	}

	public void setHeader(VImageTextMsg header) {
		this.header = header;
	}

	public HImageTextMsg[] getInfo() {
		return info;
	}

	public void setInfo(HImageTextMsg[] info) {
		this.info = info;
	}
}
