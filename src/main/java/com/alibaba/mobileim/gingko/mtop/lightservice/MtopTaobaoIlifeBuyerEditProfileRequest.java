/*
 * Sends one data string for buyer.editProfile; the API name is private while the version and flags
 * are public.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeBuyerEditProfileRequest implements IMTOPDataObject{

	private String API_NAME="mtop.taobao.ilife.buyer.editProfile";
	public String VERSION="1.0";
	public boolean NEED_ECODE=true;
	public boolean NEED_SESSION=true;
	public String data = null; //format json
}
