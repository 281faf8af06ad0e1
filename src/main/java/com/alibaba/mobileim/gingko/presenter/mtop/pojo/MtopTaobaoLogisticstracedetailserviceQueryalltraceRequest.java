/*
 * Holds the inputs of one logistics trace query: the api name and version it targets, whether it
 * needs ecode and a session, and which order, mail number and carrier to look up. Each flag is
 * false until the caller sets it.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoLogisticstracedetailserviceQueryalltraceRequest implements IMTOPDataObject {

	private String API_NAME = "mtop.taobao.logisticstracedetailservice.queryalltrace";

	private String VERSION = "1.0";

	private boolean NEED_ECODE = true;

	private boolean NEED_SESSION = true;

	/**
	 * Every query field starts as null or false, so a caller sets only the ones it needs.
	 */
	public String orderCode = null;
	public String mailNo = null;
	public String cpCode = null;
	public String appName = null;
	public boolean ignoreInvalidNode = false;
	public boolean isShowConsignDetail = false;
	public boolean isUnique = false;
	public boolean isStandard = false;
	public boolean isShowItem = false;
	public boolean isAccoutOut = false;
	public boolean isShowLastOneService = false;
}
