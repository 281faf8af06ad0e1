package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * <b>概要:</b><br>
 * 搜索淘宝商品条码请求Mtop接口对象封装
 */
public class MtopEtaoKakaBarcode4tbSearchRequest implements IMTOPDataObject {

	/**
	 * MTOP API
	 */
	public String API_NAME = "mtop.etao.kaka.barcode4tb.search";

	/**
	 * 接口版本
	 */
	public String VERSION = "1.0";

	/**
	 * 是否需要服务器返回校验码信息--FALSE：服务器不返回校验码信息
	 */
	public boolean NEED_ECODE = false;

	/**
	 * 请求是否要求会话--硬编码
	 */
	public boolean NEED_SESSION = false;

	/**
	 * 条码原文
	 */
	public String content = null;

	/**
	 * 兼容参数
	 */
	public String gps = null;

	/**
	 * 码类型
	 */
	public String type = null;

}
