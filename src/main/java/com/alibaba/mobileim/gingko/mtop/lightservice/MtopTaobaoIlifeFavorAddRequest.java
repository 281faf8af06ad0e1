/*
 * Carries the parameters of the favor.add call: a cancel flag, a target id and a string type, plus
 * the API name, version 1.0 and both flags true. All of these are private and sit behind getters
 * and setters.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

/*
 * 添加或取消关注
 */
public class MtopTaobaoIlifeFavorAddRequest implements IMTOPDataObject{

	private String API_NAME = "mtop.taobao.ilife.favor.add";
	private String VERSION = "1.0";
	private boolean NEED_ECODE = true;
	private boolean NEED_SESSION = true;

	private boolean isCancel = false;//是否是取消操作，默认是false
	private long targetId = 0L;//如果是活动这里是活动Id,如果是服务按这里为服务Id
	/**
	 * type is a free string that starts as null; the shown code fixes no set of allowed values for
	 * it.
	 */
	private String type = null;

	public String getAPI_NAME() {
		return API_NAME;
	}

	public void setAPI_NAME(String API_NAME) {
		this.API_NAME = API_NAME;
	}

	public String getVERSION() {
		return VERSION;
	}

	public void setVERSION(String VERSION) {
		this.VERSION = VERSION;
	}

	public boolean isNEED_ECODE() {
		return NEED_ECODE;
	}

	public void setNEED_ECODE(boolean NEED_ECODE) {
		this.NEED_ECODE = NEED_ECODE;
	}

	public boolean isNEED_SESSION() {
		return NEED_SESSION;
	}

	public void setNEED_SESSION(boolean NEED_SESSION) {
		this.NEED_SESSION = NEED_SESSION;
	}

	/**
	 * The getter is named isIsCancel because the field it reads already begins with "is".
	 */
	public boolean isIsCancel() {
		return isCancel;
	}

	public void setIsCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	public long getTargetId() {
		return targetId;
	}

	public void setTargetId(long targetId) {
		this.targetId = targetId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
