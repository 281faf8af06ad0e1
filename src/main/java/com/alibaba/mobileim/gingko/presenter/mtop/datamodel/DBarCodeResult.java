package com.alibaba.mobileim.gingko.presenter.mtop.datamodel;

/**
 * Result of checking a scanned code: its content and whether the url is black- or whitelisted.
 */
public class DBarCodeResult {

	private String content;
	private boolean urlBlack;
	private boolean urlWhite;

	public String getContent() {
		return content;
	}

	public boolean isUrlBlack() {
		return urlBlack;
	}

	public boolean isUrlWhite() {
		return urlWhite;
	}
}
