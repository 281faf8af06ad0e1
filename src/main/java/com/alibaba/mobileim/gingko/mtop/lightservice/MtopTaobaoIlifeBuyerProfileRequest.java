/*
 * Holds the nick parameter for buyer.profile; every other field is private and has no accessor.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeBuyerProfileRequest implements IMTOPDataObject{

	private String API_NAME = "mtop.taobao.ilife.buyer.profile";
	private String VERSION = "1.0";
	private boolean NEED_ECODE = true;
	private boolean NEED_SESSION = true;
	/**
	 * nick defaults to null.
	 */
	public String nick = null;
}
