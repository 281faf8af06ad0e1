package com.taobao.cli;

/**
 * Status code and body of an answered HttpRequest.
 */
public class HttpResponse {

	private int statusCode;
	private byte[] data;

	public HttpResponse(int statusCode, byte[] data) {
		this.statusCode = statusCode;
		this.data = data;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public byte[] getData() {
		return data;
	}
}
