package com.taobao.cli;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Hands each call on the proxy to the invoker. Methods of Object are answered locally.
 */
public class HttpRPCInvocationHandler implements InvocationHandler {

	private Invoker invoker;

	public HttpRPCInvocationHandler(Invoker invoker) {
		this.invoker = invoker;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			if ("equals".equals(method.getName())) {
				return proxy == args[0];
			} else if ("hashCode".equals(method.getName())) {
				return System.identityHashCode(proxy);
			}
			return "HttpRPCProxy@" + Integer.toHexString(System.identityHashCode(proxy));
		}
		return invoker.invoke(proxy, method, args);
	}
}
