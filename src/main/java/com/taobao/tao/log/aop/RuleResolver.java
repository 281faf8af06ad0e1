/*
 * Stores a method-info collector given to setLogController; the protected constructor limits
 * creation to this package or subclasses.
 */
package com.taobao.tao.log.aop;

import com.alibaba.fastjson.JSONObject;

public class RuleResolver {
	private IMethodInfoCollector mLog;
	protected RuleResolver(){
	}
	
	public void setLogController(IMethodInfoCollector controller){
		mLog = controller;
	}
	
	public void resolveAndHook(JSONObject obj){
	}
	
	public void hookBefore(String packname, String simpleName, String methodName){
	}
	
	public void hookAfter(){
	}
}
