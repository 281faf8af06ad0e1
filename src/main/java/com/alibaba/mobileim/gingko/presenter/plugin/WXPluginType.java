package com.alibaba.mobileim.gingko.presenter.plugin;

public class WXPluginType {
	/**
	 * Local plugin ids sit in the 5000 range, starting at LOCAL_PLUGINID.
	 */
	public static final int  LOCAL_PLUGINID = 5000;
	public static final int  MYTAOBAO_PLUGINID = 5001;//我的淘宝
	public static final int  BOUGHT_ITEM_PLUGINID = 5002;//已买到的宝贝
	public static final int  SELLER_CENTER_PLUGINID = 5003;//卖家中心
	public static final int  GOLDEN_TREE_PLUGINID = 5004;//摇钱树
	public static final int  GREETING_CARDS = 5005;//贺卡
	public static final int  QR_CARD = 5006;//二维码名片
	public static final int  APP_CENTER = 5009;//应用中心
	
	
	public static final int POSITION_MAINTAB = 1;
	public static final int POSITION_TAOWORLD = 2;
	public static final int POSITION_PLUGIN_LIST = 4;
	
	/**
	 * MSGTYPE_PLUGIN is 0, the message type that onPreNotify checks against the plugin's install
	 * and abandoned state.
	 */
	public static final int MSGTYPE_PLUGIN = 0;//插件推送消息
	public static final int MSGTYPE_OPERATION = 1;//运营推送消息
	public static final int MSGTYPE_CHANNEL_MSG = 2;//本地运营消息
	public static final int MSGTYPE_REMAI = 3;//养鱼类推送消息
	
	public static final int PluginType_SERVER = 0;//网络请求
	public static final int PluginType_LOCAL = 1;//本地加载
	
	public static final int PluginContentType_URL = 0;//url类型
	public static final int PluginContentType_HTML = 1;//html类型
	public static final int PluginContentType_TEXT = 2;//text类型
	
	/**
	 * Each open type is a separate bit (1 to 64), so values joined with OR stay separable, e.g.
	 * 2|8 = 10 means embedded url plus native page.
	 */
	public static final int OpenType_URLInThirdBrowser = 1;//第三方浏览器打开url
	public static final int OpenType_URLInEmbedBrowser = 2;//内置浏览器打开url
	public static final int OpenType_ContentInEmbedBrowser = 4;//内置浏览器显示html
	public static final int OpenType_InLocalActivity = 8;//显示native页面
	public static final int OpenType_CombinationAction = 16;// 组合动作
	public static final int OpenType_HybridAction = 32;// hybrid动作
	public static final int OpenType_Weex = 64;// weex动作
	
	
	public static final int PLUGINCONTENTTYPE_LIGHTSERVICE_CUSTOM = 1001; //自定义
}
