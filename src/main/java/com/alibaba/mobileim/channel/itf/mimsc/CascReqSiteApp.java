/*
 * Carries a request to a server-side application: the caller sets the request data, service name
 * and site, then the native packData turns them into the bytes sent under CMD_ID.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

/**
 * Asks a server-side application (by service name and site) with a JSON request.
 */
public class CascReqSiteApp implements ItfPacker {
	public static final int CMD_ID = 0x01000112;
	private String reqData_;
	private String serviceName_;
	private String site_;

	public String getReqData() {
		return reqData_;
	}
	public void setReqData(String reqData) {
		reqData_ = reqData;
	}
	public String getServiceName() {
		return serviceName_;
	}
	public void setServiceName(String serviceName) {
		serviceName_ = serviceName;
	}
	public String getSite() {
		return site_;
	}
	public void setSite(String site) {
		site_ = site;
	}

	@Override
	public native byte[] packData();

	@Override
	public int unpackData(byte[] buf) {
		// Outgoing only, so nothing is read back; unpacking returns 0 and leaves the fields as
		// set.
		return 0;
	}
}
