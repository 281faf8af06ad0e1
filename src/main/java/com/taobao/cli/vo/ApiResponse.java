/*
 * Common read-only view of an API reply: result codes, payload, name and version.
 */
package com.taobao.cli.vo;

import java.util.List;

public interface ApiResponse {
	public List<String> getRet();
	public Object getData(); // data指返回结果
	public String getApi();
	public String getV();
}
