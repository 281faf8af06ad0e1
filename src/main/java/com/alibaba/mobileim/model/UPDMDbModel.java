/*
 * Pairs a numeric id with a message string.
 */
package com.alibaba.mobileim.model;

public class UPDMDbModel {
	public long autoid;
	public String msg;

	public UPDMDbModel(long autoid, String msg) {
		this.autoid = autoid;
		this.msg = msg;
	}
}
