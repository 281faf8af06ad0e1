package com.taobao.cli;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

/**
 * Makes a dynamic proxy of an interface that sends every call to the handler.
 */
public class ProxyGenerator {

	private InvocationHandler handler;

	public void setHandler(InvocationHandler handler) {
		this.handler = handler;
	}

	public Object getBean(Class clz) {
		return Proxy.newProxyInstance(clz.getClassLoader(), new Class[] { clz }, handler);
	}
}
