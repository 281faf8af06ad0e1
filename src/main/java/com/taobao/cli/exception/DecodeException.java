/*
 * Checked exception for failures turning a response body into a result, built from a message, a
 * cause, or both.
 */
package com.taobao.cli.exception;

public class DecodeException extends Exception {

	private static final long serialVersionUID = -3776475387606579471L;
	public DecodeException(Throwable cause){
		super(cause);
	}
	
	public DecodeException(String errMsg){
		super(errMsg);
	}
	
	public DecodeException(String errMsg, Throwable cause){
		super(errMsg, cause);
	}
}
