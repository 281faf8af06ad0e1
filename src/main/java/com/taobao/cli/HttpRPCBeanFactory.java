package com.taobao.cli;

/**
 * Makes an object of the given interface whose calls become HTTP requests.
 */
public interface HttpRPCBeanFactory {

	public Object getBean(Class clz);
}
