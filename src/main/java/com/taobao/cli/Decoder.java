package com.taobao.cli;

import com.taobao.cli.exception.DecodeException;

import java.lang.reflect.Method;

/**
 * Turns a response body into the result of the called method.
 */
public interface Decoder {

	public Object decode(byte[] stream, Method m) throws DecodeException;
}
