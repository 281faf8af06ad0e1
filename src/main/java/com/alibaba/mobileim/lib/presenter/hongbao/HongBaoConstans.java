/*
 * Integer codes shared by the red-packet screens: packet types, packet subtypes, result codes
 * returned by the red-packet service, and which side of a session a packet is on.
 */
package com.alibaba.mobileim.lib.presenter.hongbao;

public interface HongBaoConstans {
	
	//我的红包助手与会话中显示的聊天红包类型定义
	public static final int HONGBAO_TYPE_NORMAL = 1;//碎银子红包
	
	/**
	 * Subtypes are a separate range from types, so 0 here is not the same as HONGBAO_TYPE_SINGLE.
	 */
	public static final int HONGBAO_SUBTYPE_NORMAL = 0;
	public static final int HONGBAO_SUBTYPE_REWARD = 1;
	public static final int HONGBAO_SUBTYPE_CARE = 2;
	
	/**
	 * Types 0, 1 and 2 form one range; callers compare the type field against these three values.
	 */
	public static final int HONGBAO_TYPE_LUCK = 2;//金葫芦；
	public static final int HONGBAO_TYPE_SINGLE = 0;//单个普通红包

	/**
	 * Result codes run without gaps from 0 for success to 18 for any other error; each nonzero
	 * value names one reason for refusal.
	 */
	public static final int HONGBAO_CODE_SUC = 0;//检查红包是否可领取成功		
	public static final int HONGBAO_CODE_SERVER_BUSY = 1;//服务器繁忙，稍后重试
	public static final int HONGBAO_CODE_SEND_FLOW_CONTROL = 2;	//红包创建超过频率
	public static final int HONGBAO_CODE_PICK_FLOW_CONTROL = 3;//红包领取超过频率
	public static final int HONGBAO_CODE_NOT_IN_WHITELIST = 4;//不在白名单中
	public static final int HONGBAO_CODE_SUB_ACCOUNT_NOT_ALLOWED = 5;//子账号不能发送红包
	public static final int HONGBAO_CODE_ILLEGAL_HONGBAO_TYPE = 6;//错误的红包领取类型	
	public static final int HONGBAO_CODE_ILLEGAL_HONGBAO_RECEIVER = 7;//发不合法的红包归属人
	public static final int HONGBAO_CODE_HONGBAO_NOTE_TOO_LONG = 8;//红包留言过长
	public static final int HONGBAO_CODE_ILLEGAL_HONGBAO_SIZE = 9;//错误的金葫芦红包数量
	public static final int HONGBAO_CODE_ILLEGAL_AMOUNT_VALUE = 10;//错误的红包总面额
	public static final int HONGBAO_CODE_AMOUNT_EXCEED_SINGLE_LIMIT = 11;//超过单个红包的总面额限制
	public static final int HONGBAO_CODE_AMOUNT_EXCEED_DAY_LIMIT = 12;//超出每天发送总面额限制
	public static final int HONGBAO_CODE_COUNT_EXCEED_DAY_LIMIT = 13;//超出每天发送个数限制
	public static final int HONGBAO_CODE_INVALID_PARAM = 14;//请求的接口参数非法
	public static final int HONGBAO_CODE_DATA_NOT_EXIST = 15;//请求的数据不存在
	public static final int HONGBAO_CODE_PAYMENT_INCOMPLETE = 16;//请求状态异常，红包异常未完成状态
	public static final int HONGBAO_CODE_SERVER_INTERNAL_ERROR = 17;//服务内部器错误
	public static final int HONGBAO_CODE_UNKOWN_ERROR = 18;//其他错误
	
	//interface to define session type
	public static final int TYPE_SENT = 1;
	public static final int TYPE_RECEIVED = 2;

}
