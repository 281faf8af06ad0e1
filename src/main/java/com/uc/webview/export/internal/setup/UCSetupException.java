package com.uc.webview.export.internal.setup;

/**
 * A failure of the UC core set-up.
 */
public class UCSetupException extends RuntimeException {

	public UCSetupException(String message) {
		super(message);
	}

	public UCSetupException(Throwable cause) {
		super(cause);
	}
}
