/*
 * Unchecked Error subclass for this webview package; each constructor passes its message and/or
 * cause straight to Error.
 */
package com.alibaba.mobileim.xblink.webview;

public class XBlinkError extends Error {
	private static final long serialVersionUID = 8736004749630607428L;

	public XBlinkError() {
		super();
	}

	public XBlinkError(String s) {
		super(s);
	}

	public XBlinkError(String s, Throwable throwable) {
		super(s, throwable);
	}

	public XBlinkError(Throwable throwable) {
		super(throwable);
	}

}
