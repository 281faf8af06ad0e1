package com.taobao.cli;

import com.taobao.cli.exception.HttpEncoderException;

/**
 * Turns a method call into the HTTP parameters of its request.
 */
public interface Encoder {

	public HttpParameter[] encode(EncoderContext context) throws HttpEncoderException;
}
