/*
 * Checked exception for failures turning call arguments into request data; takes a message, a
 * cause, or both.
 */
package com.taobao.cli.exception;

public class EncodeException extends Exception {
	private static final long serialVersionUID = 6997926806261038256L;

	public EncodeException(Throwable cause){
		super(cause);
	}
	
	public EncodeException(String errMsg){
		super(errMsg);
	}
	
	public EncodeException(String errMsg, Throwable cause){
		super(errMsg, cause);
	}
}
