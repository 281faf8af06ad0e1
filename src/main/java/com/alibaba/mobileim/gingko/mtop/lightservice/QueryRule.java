/*
 * Fetches the rule list for a group name and city and converts the reply into a RuleList with
 * JSONWrapper. Any exception while parsing, including one from a null payload, is logged and gives
 * null.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.rule.RuleList;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

class QueryRule implements MtopServiceManager.MTopBiz<RuleList>{
	private String groupName;
	private String city;
	
	
	
	public QueryRule(String groupName, String city) {
		this.groupName=groupName;
		this.city = city;
	}

	/**
	 * Copies both constructor values into a new request on each call.
	 */
	public IMTOPDataObject getTopObject() {
		MtopTaobaoIlifeQueryRuleRequest request = new MtopTaobaoIlifeQueryRuleRequest();
		request.groupName = groupName;
		request.city = city;
		return request;
	}

	public RuleList onApiResponse(int what, ApiResponse response,MtopResponse target) {
		RuleList ruleList = null;
		// Replies with a what other than 1 return null without parsing.
		if(what==1){
		try {
			ruleList = JSONWrapper.fromJson(response.getData().toString(), RuleList.class);
		} catch (Exception e) {
			WxLog.e("WxException", e.getMessage(),e);
			
		}
		}
		return ruleList;
	}
}
