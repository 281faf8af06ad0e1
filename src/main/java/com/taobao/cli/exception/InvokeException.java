/*
 * Checked exception for failures while performing a remote call, built from a message, a cause, or
 * both.
 */
package com.taobao.cli.exception;

public class InvokeException extends Exception {

	private static final long serialVersionUID = -2951697763534903331L;
	
	public InvokeException(Throwable cause){
		super(cause);
	}
	
	public InvokeException(String errMsg){
		super(errMsg);
	}
	
	public InvokeException(String errMsg, Throwable cause){
		super(errMsg, cause);
	}
}
