/*
 * Holds one stored configuration row: its id and the packed content string.
 */
package com.alibaba.mobileim.gingko.model.submsg;

public class SubMsgConfigInfo  {
	public Integer id;
	/**
	 * 订阅消息配置内容json串
	 */
	public String subMsgConfigContent;
	
}
