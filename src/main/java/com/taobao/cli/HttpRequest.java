package com.taobao.cli;

import com.taobao.cli.invoker.HttpMethod;

/**
 * A request to send: method, url and parameters. The connection puts the answer on it.
 */
public class HttpRequest {

	private HttpMethod method;
	private String url;
	private HttpParameter[] parameters;
	private HttpResponse httpRespone;

	public HttpRequest(HttpMethod method, String url, HttpParameter[] parameters) {
		this.method = method;
		this.url = url;
		this.parameters = parameters;
	}

	public HttpMethod getMethod() {
		return method;
	}

	public String getUrl() {
		return url;
	}

	public HttpParameter[] getParameters() {
		return parameters;
	}

	public HttpResponse getHttpRespone() {
		return httpRespone;
	}

	public void setHttpRespone(HttpResponse httpRespone) {
		this.httpRespone = httpRespone;
	}
}
