package com.taobao.cli;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The call being encoded (method and arguments) and the parameters made for it so far.
 */
public interface EncoderContext {

	public Method getMethod();

	public Object[] getArgs();

	public void addHttpParameter(HttpParameter parameter);

	public List<HttpParameter> getHttpParameters();

	/**
	 * The last parameter added under this key, or null.
	 */
	public HttpParameter getHttpParameter(String key);
}
