/*
 * Turns a response body into a TopApiResponse by passing the bytes, read as a String, to edcode.
 * Any failure prints its stack trace and yields null.
 */
package com.taobao.cli.decoder;

import com.taobao.cli.Decoder;
import com.taobao.cli.exception.DecodeException;
import com.taobao.cli.vo.TopApiResponse;

import java.lang.reflect.Method;

public class JsonObjectDecoder implements Decoder {
	
	
	public Object decode(byte[] stream, Method m) throws DecodeException {
		TopApiResponse resp = null;
		
		try {
			resp = new TopApiResponse().edcode(new String(stream));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

}
