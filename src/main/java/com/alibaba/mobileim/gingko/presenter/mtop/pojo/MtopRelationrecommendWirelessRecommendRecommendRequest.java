/*
 * Holds appId and params for the recommend call at version 2.0 as public fields; NEED_ECODE starts
 * false, NEED_SESSION starts true, appId starts 0L and params starts null.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * The Class MtopRelationrecommendWirelessRecommendRecommendRequest.
 * 获取服务窗管理的商品
 */
public class MtopRelationrecommendWirelessRecommendRecommendRequest implements IMTOPDataObject {
    
    public String API_NAME = "mtop.relationrecommend.WirelessRecommend.recommend";

    public String VERSION = "2.0";
    
    public boolean NEED_ECODE = false;
    
    public boolean NEED_SESSION = true;


	/**
	 * 应用appkey
	 */
	public long appId = 0L;
	
	/**
	 * 应用渲染所需的所有参数，所有用户自定义参数在此传递
	 */
	public String params = null;

}
