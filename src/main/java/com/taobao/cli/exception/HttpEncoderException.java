/*
 * Checked exception raised by the HTTP encoders. Because it extends EncodeException, callers that
 * declare or catch EncodeException, such as the invoker, handle it unchanged.
 */
package com.taobao.cli.exception;

public class HttpEncoderException extends EncodeException {

	private static final long serialVersionUID = 8771067521132526858L;
	
	public HttpEncoderException(Throwable cause){
		super(cause);
	}
	
	public HttpEncoderException(String errMsg){
		super(errMsg);
	}
	
	public HttpEncoderException(String errMsg, Throwable cause){
		super(errMsg, cause);
	}
	
}
