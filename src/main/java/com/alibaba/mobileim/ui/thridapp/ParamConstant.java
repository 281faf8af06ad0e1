/*
 * Holds the string keys and values shared by the third-party entry code: intent extra names such
 * as caller, itemid and message, action names for starting chats and message lists, and integer on
 * and off values.
 */
package com.alibaba.mobileim.ui.thridapp;

public class ParamConstant {

	/**
	 * UITransGate compares the intent's "caller" extra with this value to tell a Tmall launch from
	 * the default Taobao one and to choose the Tmall item URL.
	 */
	public static final String TMCLINET = "com.tmall.wireless";
	public static final String TBCLIENT = "tbclient";
	public static final String TBBROWSER = "tbbrowser";
	public static final String SAMPLE_CALLER = "sampleCaller";
	public static final String CALLER = "caller";
	public static final String EXTRA_PARAMS = "extraParams";
	public static final String ORDERID = "orderid";
	public static final String MESSAGE = "message";
	public static final String ITEMID = "itemid";
	/**
	 * Action and key strings here are matched by plain string equality, so a changed value must
	 * change on both the sending and the receiving side.
	 */
	public static final String ACTION_START_CHAT = "action_startChat";
	public static final String ACTION_NAME = "action_name";
	public static final String FIRSTSTARTUP = "startup";
	
	public static final String ACTION_START_WEITAO_MSG_LIST = "action_startWeiTaoMsgList";
	
	public static final String ACTION_START_WETTAO_CHAT = "action_startWeiTaoChat";
	
	public static final String ACTION_START_WWMSG_LIST = "action_startWWMsgList";
	
	public static final String TOUSER = "to_user";
	
	public static final String SHOWSELECT = "showselect";
	
	public static final String USERID = "userid";
	public static final String TARGET_CLICK = "target_click";
	
	public static String ACTION_WAP = "action_wap";
	
	public final static String REDIRECT_ACCOUNT_FLAG = "redirect_account_flag";
	
	public final static String TAE_CALLER_FLAG = "tae_caller_flag";
	
	public final static String BACKTIP = "backtip";
	
	public static final String OPEN_GAME_PLUGIN = "open_game_plugin";
	
	public final static int ENABLE_REDIRECT_ACCOUNT = 1;
	public final static int DISABLE_REDIRECT_ACCOUNT = 0;

}
