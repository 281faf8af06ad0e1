package com.uc.webview.export.internal;

/**
 * State of the web core shared by the set-up: whether a set-up is active, and whether several
 * cores run at once.
 */
public class InternalState {

	public static volatile boolean flagActive;
	public static volatile boolean flagWasSet;
	public static volatile boolean isMultiCore;

	/**
	 * Calls into the loaded UC core. With the system WebView there is no UC core to call, and
	 * null is returned.
	 */
	public static Object invoke(int code, Object[] args) {
		return null;
	}
}
