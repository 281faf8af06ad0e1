package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * <b>概要:</b><br>
 * 根据条码请求Mtop接口对象封装
 */
public class MtopBarcodeShoppingCspuInfoQueryV2Request implements IMTOPDataObject {

	/**
	 * MTOP API
	 */
	public String API_NAME = "mtop.barcode.shopping.cspu.info.query.v2";

	/**
	 * 接口版本
	 */
	public String VERSION = "2.0";

	/**
	 * 是否需要服务器返回校验码信息--FALSE：服务器不返回校验码信息
	 */
	public boolean NEED_ECODE = false;

	/**
	 * 请求是否要求会话--TRUE：需要会话信息
	 */
	public boolean NEED_SESSION = true;

	/**
	 * UTDID
	 */
	public String utdid = null;

	/**
	 * 网络环境
	 */
	public String netEnv = null;

	/**
	 * MTOP网关版本控制
	 */
	public boolean mcVersionControl = false;

	/**
	 * 条形码
	 */
	public String barcode = null;

}
