package com.taobao.cli;

import com.taobao.cli.exception.DecodeException;
import com.taobao.cli.exception.EncodeException;
import com.taobao.cli.exception.InvokeException;

import java.lang.reflect.Method;

/**
 * Carries out one call of a remote interface method and returns its decoded result.
 */
public interface Invoker {

	public Object invoke(Object obj, Method method, Object[] args)
			throws InvokeException, EncodeException, DecodeException;
}
