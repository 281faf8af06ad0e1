/*
 * Parameter object for the rule query, session required, no ecode, carrying a group name and city
 * that both default to null.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopTaobaoIlifeQueryRuleRequest implements IMTOPDataObject {
	private String API_NAME = "mtop.taobao.ilife.query.rule";
	private String VERSION = "1.0";
	private boolean NEED_ECODE = false;
	private boolean NEED_SESSION = true;
	
	public String groupName = null;
	public String city = null;
}
