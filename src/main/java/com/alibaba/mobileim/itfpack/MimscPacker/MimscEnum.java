/*
 * Declares the numeric codes used in the message protocol: handshake steps, message
 * acknowledgements, login and logoff results, contact add and verify flows, offline messages,
 * message and input-status types, and client device types. Every member is a static final int, and
 * values are reused freely across groups. For example, 2 is CHATED_ADD, MOVE_CONTACT, OFFMSG_MPC
 * and ADDCNT_DENY. A received code therefore means something only when it is compared against the
 * group for the message it arrived in.
 */
package com.alibaba.mobileim.itfpack.MimscPacker;

/**
 * All members are compile-time int constants, so javac copies their values into calling classes,
 * and a changed value takes effect only after those callers are recompiled.
 */
public class MimscEnum {
	// connection request from client
	public static final int CLIENT_HELLO = 0;
	public static final int CLIENT_KEY_EXCHANGE = 1;
	// connection response to client
	public static final int SERVER_HELLO = 0x0;
	public static final int SERVER_KEY_EXCHANGE = 0x1;
	// send im msg ack
	public static final int RECV_OK = 0x0002;
	public static final int SEND_OK = 0x0001;
	public static final int READ_OK = 0x0004;
	// Login fail
	public static final int LOGON_OK = 				0x0;
	public static final int LOGON_FAIL_INVALIDUSER = 	0x1;	/* 無效用戶 */
	public static final int LOGON_FAIL_INVALIDPWD	= 	0x2;	/* 無效密碼 */
	public static final int LOGON_FAIL_SYSBLOCK		= 	0x3;	/* 系統中止 */
	public static final int LOGON_FAIL_NOAUTHORITY	= 	0x4;	/* 不能登录 */
	public static final int LOGON_FAIL_TOOMANYID	= 	0x5;	/* 當前用戶登录著 */
	public static final int LOGON_FAIL_INVALIDSERVER= 	0x6;	/* 無效連接服務器 */
	public static final int LOGON_FAIL_WANGHAO_PROHIBITED= 0x7;	/* ALIMBP wanghao禁止登录 */
	public static final int LOGON_FAIL_LONGID_PROHIBITED= 	0x8;  /* 长ID被禁止登录*/
	public static final int LOGON_FAIL_INVALID_WANGHAO	= 	0x9;	/* 无效的wanghao*/
	public static final int LOGON_FAIL_NOT_SUPPORT		= 	0x0A;  /* 登录服务器不支持*/
	public static final int LOGON_FAIL_LONGID_NOTBIND	= 	0x0B;  /* 长ID未绑定*/
	public static final int LOGON_FAIL_OTHER_BINDED	= 	0x0C; 	/* 该手机号已绑定过其他长ID，不能再绑定*/
	public static final int LOGON_FAIL_OTHER_ADDEDLIST= 	0x0D;	/* 该手机号已加入过其他长ID的最csg列表，不能再关联长ID*/
	public static final int LOGON_FAIL_MOBILE_NOTACTIVE= 	0x0E;	/* 该手机没有激活*/
	public static final int LOGON_FAIL_MOBILE_NOTBIND	= 	0x0F;   /* 该手机尚未和长ID做绑定*/
	public static final int LOGON_FAIL_ENUID_DISABLED  =   0x10;   /* enuid为0*/
	public static final int LOGON_FAIL_CHILD_ACCOUNT_EXPIRED = 0x15;/*子账号过期*/
	public static final int LOGON_FAIL_CHILD_ACCOUNT_STOPED = 0x16;/*子账号已停止*/
	public static final int LOGON_FAIL_CHILD_ACCOUNT_PAUSED = 0x17;/*子账号被暂停*/
	public static final int LOGIN_FAIL_RID =	 				0x18;/*登录失败，需要重新获取rid*/
	public static final int LOGON_FAIL_CTU_PROHIBITED =     0x1F;/*被ctu禁止登陆*/
	public static final int LOGON_FAIL_NEEDAUTHCHECK   =	 0x20;  /*在陌生城市登陆需要认证*/
	public static final int LOGON_FAIL_NEED2NDAUTH   =		 0x21;  /*账号被保护需要2次认证*/
	public static final int LOGON_FAIL_OLD_VERSION =    	 0x22; /*版本太低*/
	public static final int LOGON_FAIL_NO_TB_PHONE	= 			0x23;/*没有绑定tb手机*/
	public static final int LOGON_FAIL_TB_PHONE_USED=       	0x24;  /*tb手机已经被其他人使用*/
	public static final int LOGON_FAIL_NOT_FIT_SERVER =  	0x25;  /*您登录的帐号不是当前线路能使用的帐号*/
	public static final int LOGIN_FAIL_NEED_AUTH =          0x26;  /*登录的时候需要扫码认证*/
	public static final int LOGIN_FAIL_WRONG_AUTH =         0x27;  /*登录的时候无效的TOKEN*/
	/**
	 * The codes from here down sit at the top of the byte range (0xf4, 0xfa, 0xfe, 0xff), well
	 * apart from the sequential failure codes above.
	 */
	public static final int LOGIN_FAIL_MULTIPLE_ACCOUNT =    0xf4;
	public static final int LOGON_FAIL_UNKNOWN		=		0xfe;
	public static final int LOGOFF_OK	=	0xfa;		/*退出登录返回，给插件通知用*/
	public static final int LOGOFF_FAIL_UNKNOWN		=		0xff;
	// add contact type
	public static final int NOMAL_ADD = 0;
	public static final int VERIFY_ADD = 1;
	public static final int CHATED_ADD = 2;
	// change nick name type
	public static final int CHGNICK_NAME = 1;
	// search snscontact type
	public static final int SEARCH_SNS_CONTACT = 0;
	// search lbs type
	public static final int SEARCH_LBS_NEIGHBOUR = 1;
	public static final int SEARCH_LBS_ONEKEY_ADD = 2;
	
	/**
	 * Each TB_ search type is its plain counterpart plus 8: SEARCH_SNS_CONTACT 0 becomes 8,
	 * SEARCH_LBS_NEIGHBOUR 1 becomes 9, and SEARCH_LBS_ONEKEY_ADD 2 becomes 10.
	 */
	public static final int TB_SEARCH_SNS_CONTACT = 8;
	public static final int TB_SEARCH_LBS_NEIGHBOUR = 9;
	public static final int TB_SEARCH_LBS_ONEKEY_ADD = 10;	
	// change contact importance
	public static final int CHG_IMPORTANCE = 4;
	// move contact
	public static final int MOVE_CONTACT = 2;
	// searchlbs action
	public static final int CLEAR_GPS_DATA = 0x3;
	// addcnt result
	public static final int ADDCNT_OK = 0;
	public static final int ADDCNT_VERIFY = 1;
	public static final int ADDCNT_DENY = 2;
	public static final int ADDCNT_NOUID = 3;
	public static final int ADDCNT_UNKNOWN = 4;
	public static final int ADDCNT_QUESTION = 16;
	public static final int IMADDCONTACTRESULT_SUCCESS =0;			///目标已经成功加入联系人列表（发送到服务器端成功）
	public static final int IMADDCONTACTRESULT_ADDED =1;			///目标已经在联系人列表中（不必再添加）
	public static final int IMADDCONTACTRESULT_NOID =2;				///不存在该帐号
	public static final int IMADDCONTACTRESULT_FULL =3;				///联系人列表满（用户或组）
	public static final int IMADDCONTACTRESULT_FULLTODAY =4;		///当天加联系人超限
	public static final int IMADDCONTACTRESULT_NEEDAUTH =5;			///需要认证
	public static final int IMADDCONTACTRESULT_NORIGHT =6;			///没有权限
	public static final int IMADDCONTACTRESULT_NOTACTIVEID =7;		///用户没激活
	public static final int IMADDCONTACTRESULT_WAITAUTH =8;			///等待认证
	public static final int IMADDCONTACTRESULT_DENYALL =9;			///拒绝所有人加好友
	public static final int IMADDCONTACTRESULT_HIGHFRENQ =10;		///添加频率过高
	/**
	 * 0xFF is 255, the highest one-byte value, which keeps this catch-all apart from the small
	 * sequential results.
	 */
	public static final int IMADDCONTACTRESULT_OTHERERROR =0xFF;	///其它错误
	public static final int IMADDCONTACTRESULT_ESERVICETEAMMATE =12;///加联系人出错，因为要加的用户是团队客服成员，请通过官网，论坛或电话添加。
	
	/**
	 * The question-and-answer results start at 0x20 (32), clear of the low-numbered add results
	 * above.
	 */
	public static final int IMADDCONTACTRESULT_WRONGANSWER = 0x20;  /// 回答问题错误
	public static final int IMADDCONTACTRESULT_FILTMSG = 0x21;
	public static final int IMADDCONTACTRESULT_NEEDANSWER = 0x22;
	
	
	// add contact verify result
	public static final int VERIFY_ADD_REQUEST = 1;
	// deny verify request result
	public static final int ACCEPT_VERIFY_REQUEST = 2;
	public static final int DENY_VERIFY_REQUEST = 3;
	// notify add  contact result
	public static final int NOTIFY_ADD_OK = 4;
	public static final int NOTIFY_SERVER_ADD = 5;
	public static final int NOTIFY_SUGGEST_ADD = 6;
	public static final int NOTIFY_CONTACT_NEED_SYNC = 7;
	// offmsg result
	public static final int OFFMSG_DEL_OK = 0;
	public static final int OFFMSG_IMS_ERROR = 1;
	public static final int OFFMSG_OFFSRV_ERROR = 2;
	
	public static final int OFFMSG_MPC = 2;
	public static final int OFFMSG_SERVER_NOTIFY = 3;
	public static final int OFFMSG_PLUGIN = 4;
	public static final int OFFMSG_P2P = 0;
	public static final int OFFMSG_CONTACT = 1;
	public static final int OFFMSG_FRIEND_RECOMMEND = 5;
	
	// contact data result
	public static final int CONTACT_GET_DATA_OK = 0;
	public static final int CONTACT_CLIENT_DATA_OK = 1;
	public static final int CONTACT_SERVER_ERROR = 2;
	
	// im message type
	public static final int IM_TEXT = 0;
	public static final int IM_IMAGE = 1;
	public static final int IM_VIDEO = 2;
	public static final int IM_AUDIO = 3;
	// message subtype
	public static final int MSG_RICHTEXT = 0;
	public static final int MSG_INPUTSTATUS = 1;
	public static final int MSG_ACK = 2;

	// message input status type
	public static final int INPUT_STATUS_STOP = 0x0;
	public static final int INPUT_STATUS_TEXT = 0x1;
	public static final int INPUT_STATUS_AUDIO = 0x2;
	public static final int INPUT_STATUS_PICTURE = 0x4;
	// login notify plugin type
	public static final int IM_NOTIFY_OFFMSG = 0;
	public static final int IM_NOTIFY_CONTACT = 1;
	public static final int IM_NOTIFY_PLUGIN = 2;
	public static final int IM_NOTIFY_FRIEND_RECOMMEND = 3;
	// add contact type
	public static final int IM_VERIFY_ADD_CONTACT_REQUEST = 1;
	public static final int IM_VERIFY_ADD_CONTACT_RESPONSE = 2;
	
	
	public static final int CLIENT_DEVICE_TYPE_IPHONE = 0X001;
	public static final int CLIENT_DEVICE_TYPE_ANDRIODPHONE = 0X002; 
	public static final int CLIENT_DEVICE_TYPE_SYMBIAN = 0X003;
	public static final int CLIENT_DEVICE_TYPE_IPAD = 0X004;		
	
	/**
	 * Derived from the base device codes by adding 6: ANDRIODPHONE 2 + 6 = 8, and IPHONE 1 + 6 = 7
	 * on the next line.
	 */
	public static final int CLIENT_DEVICE_TYPE_ANDRIODPHONE_WANGWANG = CLIENT_DEVICE_TYPE_ANDRIODPHONE + 6;
	public static final int CLIENT_DEVICE_TYPE_IPHONE_WANGWANG = CLIENT_DEVICE_TYPE_IPHONE + 6;	




	/**
	 * The ALI_IM_ numbering (0 to 7) is independent of IM_TEXT..IM_AUDIO. Both TEXT codes are 0,
	 * but 1 means BUZZ here and IMAGE there.
	 */
	public static final int ALI_IM_TEXT = 0;
	public static final int ALI_IM_BUZZ = 1;
	public static final int ALI_IM_P2P = 2;
	public static final int ALI_IM_AUTO_REPLY = 3;
	public static final int ALI_IM_MSG_ACK = 4;
	public static final int ALI_IM_CONTACT = 5;
	public static final int ALI_IM_TYPING_NOTIFY = 6;
	public static final int ALI_IM_GROUP_BROADCAST = 7;
	
}
