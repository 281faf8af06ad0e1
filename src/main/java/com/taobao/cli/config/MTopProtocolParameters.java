/*
 * Each constant carries the key text under which that protocol parameter is sent.
 */
package com.taobao.cli.config;

/**
 * Keys of the mtop protocol parameters.
 */
public enum MTopProtocolParameters {
	API("api"), V("v"), IMEI("imei"), IMSI("imsi"), APPKEY("appKey"), T("t"), SIGN("sign"), SID("sid"), TTID("ttid");

	private final String name;

	MTopProtocolParameters(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
