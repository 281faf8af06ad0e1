/*
 * The two request methods AndroidHttpConnection can send.
 */
package com.taobao.cli.invoker;

public enum HttpMethod {
	GET, POST
}
