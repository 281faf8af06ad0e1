/*
 * Holds the device and app identifiers for getTimestamp; VERSION is "*", both NEED_ flags are
 * false, and the three identifiers start null.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * The Class MtopCommonGetTimestampRequest.
 * 服务器校准时间
 */
public class MtopCommonGetTimestampRequest implements IMTOPDataObject {
	
	public String API_NAME = "mtop.common.getTimestamp";

	public String VERSION = "*";

	public boolean NEED_ECODE = false;

	public boolean NEED_SESSION = false;


	public String imsi = null;
	public String imei = null;
	public String appkey = null;

}
