package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * <b>概要:</b><br>
 * 查询物流渠道信息请求Mtop接口对象封装
 */
public class MtopEtaoKakaMailtraceRequest implements IMTOPDataObject {

	/**
	 * MTOP API
	 */
	public String API_NAME = "mtop.etao.kaka.mailtrace";
	
	/**
	 * 接口版本
	 */
	public String VERSION = "2.0";
	
	/**
	 * 是否需要服务器返回校验码信息--FALSE：服务器不返回校验码信息
	 */
	public boolean NEED_ECODE = false;
	
	/**
	 * 请求是否要求会话--硬编码
	 */
	public boolean NEED_SESSION = true;

	/**
	 * 运单号
	 */
	public String mailNo = null;
	
}
