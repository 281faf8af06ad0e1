/*
 * Holds the inputs for mtop.order.doOp at version 3.0 in private fields. API_NAME and VERSION have
 * getters only, so they stay fixed for the life of an instance. The two NEED_ flags and the six
 * inputs each have a getter/setter pair. Both flags start true; code, orderId, from and map start
 * null, testUserId starts 0L and archive starts false.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * <b>概要:</b><br>
 * 买家交易操作接口
 */
public class MtopOrderDoOpRequest implements IMTOPDataObject {
	private String API_NAME = "mtop.order.doOp";
    private String VERSION = "3.0";
    private boolean NEED_ECODE = true;
    private boolean NEED_SESSION = true;

    private String code = null;
	/**
	 * Unlike the other order requests in this package, the order id here is a String, not a long.
	 */
	private String orderId = null;
	private long testUserId = 0L;
	private boolean archive = false;
	private String from = null;
	private String map = null;

	/**
	 * 接口名称
     */
	public String getAPI_NAME() {
		return API_NAME;
	}

	/**
	 * 接口版本
     */
	public String getVERSION() {
		return VERSION;
	}

	/**
	 * 校验码开关
     */
	public boolean isNEED_ECODE() {
		return NEED_ECODE;
	}

	/**
	 * 校验码开关
	 * @param NEED_ECODE  true打开, false关闭
     */
   public void setNEED_ECODE(boolean NEED_ECODE) {
		this.NEED_ECODE = NEED_ECODE;
	}

	/**
	 * sessionId开关
     */
	public boolean isNEED_SESSION() {
		return NEED_SESSION;
	}

	/**
	 * sessionId开关
	 * @param  NEED_SESSION  true打开, false关闭
     */
	public void setNEED_SESSION(boolean NEED_SESSION) {
		this.NEED_SESSION = NEED_SESSION;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Stores the code as given; null is accepted and is also the default.
	 */
	public void setCode(String code) {
		this.code = code;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public long getTestUserId() {
		return testUserId;
	}

	public void setTestUserId(long testUserId) {
		this.testUserId = testUserId;
	}

	public boolean isArchive() {
		return archive;
	}

	public void setArchive(boolean archive) {
		this.archive = archive;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getMap() {
		return map;
	}

	public void setMap(String map) {
		this.map = map;
	}


}
