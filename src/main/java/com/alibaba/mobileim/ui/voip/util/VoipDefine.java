/*
 * Constants shared by the VoIP code: call-state and call-type codes, call-end result codes,
 * user-state codes, codec strategy levels, intent actions and extras, preference key suffixes,
 * local tip and channel message tags, registration event types and SIP transport types. The
 * preference names are suffixes: VoipConfig prepends the account id to them, so each account gets
 * its own keys. Groups reuse the same numbers; for example, 0 is CALL_STATE_FREEING,
 * CALL_TYPE_CALLOUT, VOIP_SUCC, VOIP_STATE_NULL and VOIP_STRATEGY_NORMAL at once, so a code has
 * meaning only within its own group.
 */
package com.alibaba.mobileim.ui.voip.util;

/**
 * VoipUtil compares the int state from IIVoipAccount.getVoipState against VOIP_STATE_FREE,
 * VOIP_STATE_BUSY and VOIP_STATE_TELEPHONY, and substitutes VOIP_STATE_TELEPHONY itself when a
 * phone call is active.
 */
public class VoipDefine {
	//状态机:空闲
	public static final byte CALL_FREE                 = -1;
	//状态机:默认状态
	public static final byte CALL_STATE_FREEING        = 0;
	//状态机:呼叫中
	public static final byte CALL_STATE_CALLING        = 1;
	//状态机:连接中
	public static final byte CALL_STATE_CONNECTING     = 2;
	//状态机:响铃
	public static final byte CALL_STATE_ALERTING       = 3;
	//定义呼叫状态: 保持
	public static final byte CALL_STATE_HOLDING        = 4;
	//状态机:已建立
	public static final byte CALL_STATE_ESTABLISHED    = 5;
	//状态机:断开连接
	public static final byte CALL_STATE_DISCONNECTTING = 6;
	//状态机:留言
	public static final byte CALL_STATE_LEAVEMSG       = 7;
	
	//通话类型：呼出
	public static final byte CALL_TYPE_CALLOUT         = 0;
	//通话类型：来电
	public static final byte CALL_TYPE_INCOME          = 1;

	//定义正常通话结束状态
	public static final byte VOIP_SUCC                 = 0;
	//定义通话错误状态: 注册状态错误
	public static final byte VOIP_ERROR_REGIST         = -1;
	//定义通话错误状态: 呼叫返回错误
	public static final byte VOIP_ERROR_CALL           = -2;
	//定义通话错误状态: 通话过程发挂机
	public static final byte VOIP_ERROR_HANGUP         = -3;
	//定义通话错误状态: 接听返回错误
	public static final byte VOIP_ERROR_ANSWER         = -4;
	//定义通话错误状态: 网络异常 
	public static final byte VOIP_ERROR_OFFNETWORK     = -5;
	//定义通话错误状态：通话超时
	public static final byte VOIP_ERROR_TIMEOUT        = -6;
	//定义通话错误状态: 没收到任何包
	public static final byte VOIP_ERROR_NOCOMINGPKT    = -7;	
	
	//用户更新状态: 默认空闲
	public static final byte VOIP_STATE_NULL           = 0;
	//用户更新状态: 已经注册bind成功
	public static final byte VOIP_STATE_REGI           = 1;
	//用户更新状态: 空闲
	public static final byte VOIP_STATE_FREE           = 2;
	//用户更新状态: 忙
	public static final byte VOIP_STATE_BUSY           = 3;
	//用户更新状态: 手机通话中
	public static final byte VOIP_STATE_TELEPHONY      = 4;
	//用户更新状态: 对讲
	public static final byte VOIP_STATE_PUSHTALK       = 5;	
	//用户更新状态: 未绑定
	public static final byte VOIP_STATE_UNBINDED       = -1;
	
	//当前音质: 普通
	public static final byte VOIP_STRATEGY_NORMAL      = 0;
	//当前音质: 良
	public static final byte VOIP_STRATEGY_GOOD        = 1;
	//当前音质: 差
	public static final byte VOIP_STRATEGY_SLIGHTLY    = 2;
	
	//语音信箱
	public static final byte VOIP_VOICE_MAIL           = 2;
	
	//呼叫来电intent 
	public static final String ACTION_SIP_ACCEPT_UI     = "com.alibaba.mobileim.action.INACCEPT";
	/**
	 * Intent action strings carry the app's package prefix.
	 */
	public static final String ACTION_SIP_CALL_UI       = "com.alibaba.mobileim.action.INCALL";	
	/**
	 * VoipUtil puts the VoipCell under EXTRA_CALL_INFO when it starts VoipCallActivity.
	 */
	public static final String EXTRA_CALL_INFO         = "call_info";
	public static final String EXTRA_CALL_MESG         = "call_mesg";
	
	//设置表达式
	public static final String CONFIG_ENABLEDESILK     = "voipEnableSilk";               //是否启用silk编码
	public static final String CONFIG_ENABLEDESTRATEGY = "voipCodeStrategy";             //编码策略
	/**
	 * VoipConfig appends this suffix to the account id; for example, id "u1" gives the key
	 * "u1CodeStrategy". The stored value is a VOIP_STRATEGY_ code.
	 */
	public static final String CONFIG_CODEStRATEGY     = "CodeStrategy";                 //编码策略配置项
	/**
	 * Read by VoipConfig.isDenoise, which defaults to true.
	 */
	public static final String CONFIG_ENABLEDEBOISE    = "voipEnableDenoise";            //是否启用单向降噪
	/**
	 * Read by VoipConfig.isAEC, also defaulting to true.
	 */
	public static final String CONFIG_ENABLEDEAEC      = "voipEnableAec";                //是否启用aec
	/**
	 * VoipConfig.getLogLevel returns 5 for this key when it is unset.
	 */
	public static final String CONFIG_ENABLEDELOGLEVEL = "voipEnableLogLevel";           //银河sdk日志等级
	/**
	 * VoipConfig.isLogMsg reads this key and defaults to false.
	 */
	public static final String CONFIG_ENABLEDELOGMSG   = "voipEnableLogMsg";             //银河sdk日志
	public static final String CONFIG_TURNUDP          = "EnableTurnUdp";                //是否启用turnudp
	public static final String CONFIG_TURNBINDCHANNEL  = "TurnBindChannel";              //是否开启bindChannel
	/**
	 * Read by VoipConfig.isRTCP with default true.
	 */
	public static final String CONFIG_ENABLERTCP       = "EnableRtcp";                   //是否启用rtcp
	public static final String CONFIG_SAMPLERATE       = "SampleRate16kHz";              //是否启用16kHz采样率
	/**
	 * Backs VoipConfig.isVoipNotify, which is off until set.
	 */
	public static final String CONFIG_NOTIFY           = "voipNotify";                   //voip推送开关
	
	//VOIP业务表达式
    public static final String VOIP_BUSINESS_KILL_VOIP = "voip_business_kill_voip";		 //kill_voip 		0: voip 是普通版本   1: voip 空中下架
    /**
     * Per-account boolean keys that VoipConfig reads with a default of false.
     */
    public static final String VOIP_BUSINESS_AUTO_OPEN = "voip_business_auto_open";	     //auto_open	 	0: voip 是普通版本   1: voip 版本 只有A呼B的时候B可以打，A打B显示普通版本
    /**
     * VoipBusiness sets this flag to true for a response value of 2 and to false for 0.
     */
    public static final String VOIP_BUSINESS_CALL_OPEN = "voip_business_call_open";      //allCall_open	0：voip 是普通版本   1：voip版本
    
    public static final String CONFIG_ISKILLVOIP       = "voipBusinessIsKillVoip";
    public static final String CONFIG_ISAUTOOPEN       = "voipBusinessIsAutoOpen";
    public static final String CONFIG_ISCALLOPEN       = "voipBusinessIsCallOpen";
    
    //业务逻辑表达式,接口返回字符串分割
    public static final String CONFIG_LEVERLOG         = "voipLeverLog";                //VOIP日志等级
    /**
     * Suffix for the time, in epoch milliseconds, of the last parsed config response; VoipBusiness
     * compares that time with now minus 12 hours.
     */
    public static final String CONFIG_LASTGETTIMESTAMP = "voipBusinessLastGetTimeStamp";//上次获取VOIP配置成功的时间戳
    
    //定义im推送和VOIP状态变化的广播
    public static final String VOIP_LOCAL_BROCAST = "voip_local_brocast";
    /**
     * Extra key that pairs with the VOIP_LOCAL_BROCAST name above.
     */
    public static final String VOIP_EXTRA_MESSGAE = "voip_extra_message";
    
    //本地提示文字表达式
    public static final String CONFIG_LOCALTIP_OFFLINE = "offline";
    /**
     * Short lowercase tags, each naming one local tip case.
     */
    public static final String CONFIG_LOCALTIP_BUSY = "busy";
    public static final String CONFIG_LOCALTIP_UNFRIEND = "friend";
    public static final String CONFIG_LOCALTIP_MAIL = "voicemail";
    public static final String CONFIG_LOCALTIP_LOWVERSION = "version";
    
    //VOIP系统提示
    public static final String VOIP_CHANNEL_MESSAGE_PRECALL = "precall";
    /**
     * Channel message tags, kept separate from the local tip tags above.
     */
    public static final String VOIP_CHANNEL_MESSAGE_GREET   = "voipgreeting";
    
    //android版本最低支持
    public static final byte VOIP_ANDROID_MIN_SURPORT = 9;
    
    //定义 注册事件类型
	public static final int EN_REGISTER_EVNT_REG_SUCCESS         = 1;   //注册成功
	/**
	 * Registration events are numbered 1 to 7, with no event using 0.
	 */
	public static final int EN_REGISTER_EVNT_REG_FAILED          = 2;   //注册失败
	public static final int EN_REGISTER_EVNT_UNREG_SUCCESS       = 3;   //注销成功
	public static final int EN_REGISTER_EVNT_UNREG_FAILED        = 4;   //注销失败
	public static final int EN_REGISTER_EVNT_REG_START           = 5;   //开始注册
	public static final int EN_REGISTER_EVNT_UNREG_START         = 6;   //开始注销
	public static final int EN_REGISTER_EVNT_ERROR               = 7;   //注册出错
	
	//定义sip邀请类型
	public static final int EN_SIP_TRANSPORT_UDP                = 0;   //UDP协议，默认是UDP
	/**
	 * Transport codes run from 0 to 3, with UDP at 0.
	 */
	public static final int EN_SIP_TRANSPORT_TCP                = 1;   //TCP协议
	public static final int EN_SIP_TRANSPORT_TLS                = 2;   //TLS协议
	/**
	 * UDP tunnel is the highest transport code, 3.
	 */
	public static final int EN_SIP_TRANSPORT_UDP_TUNNEL         = 3;   //UDP tunnel传输
}
