/*
 * String keys and values that a calling app puts in an Intent and that TransActivity reads back.
 * They cover extra names such as caller, userid and to_user, the action_name values that choose
 * where TransActivity goes, the video-chat fields, and two int flag values.
 */
package com.alibaba.mobileim.ui.thirdapp;

public class ParamConstant {

    public static final String ACTION_NAME = "action_name";
    public static final String FIRSTSTARTUP = "startup";
    public static final String SHOWSELECT = "showselect";
    public static final String BACKTIP = "backtip";
    public static final String ITEMID = "itemid";
    public static final String ORDERID = "orderid";
    public static final String SAMPLE_CALLER = "sampleCaller";
    /**
     * TransActivity compares the caller extra against these two values to choose a statistics
     * label; the second is matched as a package-style name.
     */
    public static final String TBCLIENT = "tbclient";
    public static final String TMCLINET = "com.tmall.wireless";
    public static final String EXTRA_PARAMS = "extraParams";
    public static final String TBBROWSER = "tbbrowser";

    /**
     * TransActivity finishes at once unless both caller and userid are non-empty.
     */
    public static final String CALLER = "caller";
    public static final String USERID = "userid";
    public static final String TOUSER = "to_user";
    public static final String MESSAGE = "message";

    //启动与某个指定用户的聊天
    public static final String ACTION_START_CHAT = "action_startChat";
    //启动旺信消息列表界面
    public static final String ACTION_START_WWMSG_LIST = "action_startWWMsgList";
    public static final String ACTION_START_WETTAO_CHAT = "action_startWeiTaoChat";
    //启动微淘消息列表界面
    public static final String ACTION_START_WEITAO_MSG_LIST = "action_startWeiTaoMsgList";

    public static final String ACTION_START_VIDEO_CHAT = "action_startVideoChat";

    public static String ACTION_WAP = "action_wap";


	/**
	 * These are read only on the video-chat path, and their values are copied into the
	 * MainTabActivity intent under different key names.
	 */
	public static final String VIDEO_CHAT_ROOM_ID = "video_chat_room_id";
	public static final String VIDEO_CHAT_NICK = "video_chat_nick";
	public static final String VIDEO_CHAT_AVATAR = "video_chat_avatar";
	public static final String VIDEO_CHAT_INTRODUCTION = "video_chat_introduction";
	public static final String VIDEO_CHAT_TITLE = "video_chat_title";

    //打开游戏插件
    public static final String OPEN_GAME_PLUGIN = "open_game_plugin";

    public static final String REDIRECT_ACCOUNT_FLAG = "redirect_account_flag";
    public static final String TARGET_CLICK = "target_click";

    public static final int ENABLE_REDIRECT_ACCOUNT = 1;
    public static final int DISABLE_REDIRECT_ACCOUNT = 0;

}
