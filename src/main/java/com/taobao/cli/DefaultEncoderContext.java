/*
 * Holds the method and arguments being encoded, plus a list of the parameters made so far, kept in
 * the order they were added.
 */
package com.taobao.cli;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DefaultEncoderContext implements EncoderContext {

	private Method method;
	private Object[] args;
	private List<HttpParameter> parameters = new ArrayList<HttpParameter>();

	public DefaultEncoderContext(Object obj, Method method, Object[] args) {
		this.method = method;
		this.args = args;
	}

	public Method getMethod() {
		return method;
	}

	public Object[] getArgs() {
		return args;
	}

	public void addHttpParameter(HttpParameter parameter) {
		parameters.add(parameter);
	}

	public List<HttpParameter> getHttpParameters() {
		return parameters;
	}

	public HttpParameter getHttpParameter(String key) {
		// Searches from the end, so the last parameter added under a key wins; a null key returns
		// null.
		for (int i = parameters.size() - 1; i >= 0; i--) {
			HttpParameter p = parameters.get(i);
			if (key != null && key.equals(p.getKey())) {
				return p;
			}
		}
		return null;
	}
}
