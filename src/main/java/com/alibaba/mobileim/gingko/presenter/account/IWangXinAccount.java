/*
 * Declares the logged-in account as an extension of IWxContact. It adds init and login state,
 * getters for the per-module managers (contacts, conversations, tribes, trade, VoIP and others),
 * profile fields with their setters, and shared action and timeout constants. Many setters and
 * requests return void and take an IWxCallback, while login takes an ILoginResult. Registered
 * IAccountListener objects receive an int code, one of the CODE_ constants, together with an
 * Object cause.
 */
package com.alibaba.mobileim.gingko.presenter.account;

import android.os.Bundle;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.presenter.autologin.H5AutoLoginMgr;
import com.alibaba.mobileim.gingko.presenter.autologin.PackageUpdateMgr;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IPubContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IRoomChatManager;
import com.alibaba.mobileim.gingko.presenter.contact.ITribeManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.gingko.presenter.plugin.IPluginItemManager;
import com.alibaba.mobileim.gingko.presenter.trade.ITradeManager;
import com.alibaba.mobileim.gingko.voip.IVoipLogic;
import com.alibaba.mobileim.lib.presenter.account.IIMConfig;

/**
 * 旺信账号接口，各逻辑模块的管理对象都从这里获取
 * 
 */

public interface IWangXinAccount extends IWxContact {

	/**
	 * Equals 30000; nothing in this interface reads it, and login takes its timeout as a separate
	 * argument.
	 */
	public static final int TIME_OUT = 30 * 1000;

	/**
	 * These ACTION_ strings share one package-name prefix and differ only in the suffix; as intent
	 * action values they match only by exact string.
	 */
	public static final String ACTION_VERSION_OLD = "com.alibaba.mobileim.versionold";

	public static final String ACTION_MAINTAB_EXIT = "com.alibaba.mobileim.mainTabExit";
	
	public static final String ACTION_ACCOUNTOUT = "com.alibaba.mobileim.accountout";
	
	public static final String ACTION_ACCOUNTIN= "com.alibaba.mobileim.accountin";
	
	public static final String ACTION_KICKOFF = "com.alibaba.mobileim.kickoff";
	
	public static final String ACTION_START_GET_ROAMING_MSG = "com.alibaba.mobileim.startGetRoamingMsg";

	/**
	 * 清空activity栈
	 */
	public static final String ACTION_CLEAR_ACTIVITY = "com.alibaba.mobileim.clearactivity";

	public final static int ISELLER = 1;
	
	public static final String EXTRAVALUE = "extraValue";
	
	/**
	 * Init state and login state come from two separate WXType enums, read through separate
	 * getters.
	 */
	public WXType.WXInitState getInitState();
	
	public WXType.WXLoginState getLoginState();
	
	/**
	 * 公共配置获取
	 * 
	 * @return
	 */
	public IConfig getInternalConfig();

	/**
	 * Two config objects are exposed: getInternalConfig returns the IConfig of this package, while
	 * this method returns an IIMConfig from the lib layer.
	 */
	public IIMConfig getIMInternalConfig();
	
	public IContactManager getContactManager();

	public IConversationManager getConversationManager();

	/**
	 * 公共插件管理
	 * 
	 * @return
	 */
	public IPluginItemManager getPluginItemManager();

	/**
	 * 返回群组管理对象
	 * 
	 * @return
	 */
	public ITribeManager getTribeManager();

	public IRoomChatManager getRoomChatManager();
	/**
	 * 获取公开号管理对象
	 * @return
	 */
	public IPubContactManager getPubAccountManager();

	/**
	 * 返回登录上下文
	 * 
	 * @return
	 */
	public EgoAccount getWXContext();

	/**
	 * 设置物流插件的提醒开关
	 */
	public void setLogisticsAlarm(boolean state, IWxCallback common);

	/**
	 * 查询物流插件的提醒设置
	 * 
	 * @return
	 */
	public int getLogisticsAlarm();
	
	public String getToken();

	public void addListener(IAccountListener listener);

	public void removeListener(IAccountListener listener);

	/**
	 * 设置第三方应用传入的参数
	 * @param bundle
	 */
	public void setThirdAppBundle(Bundle bundle);

	/**
	 * The codes are 0, 1, 3 and 4, with no constant for 2, so code switching on listenCode should
	 * not assume consecutive values.
	 */
	public interface IAccountListener {
		/**
		 * 响应登陆状态的变化
		 */
		public static final int CODE_LOGIN_STATE_CHANGE = 0;
		/**
		 * 用户资料更新，比如头像，联系方式
		 */
		public static final int CODE_PROFILE_UPDATE = 1;
		/**
		 * 广告更新
		 */
		public static final int CODE_ADV_UPDATE = 3;
		/**
		 * 阿里人员判断
		 */
		public static final int CODE_ALI_EMPLOYEE_UPDATE = 4;

		/**
		 * cause is typed Object, so a listener must check its runtime type for each code before
		 * using it.
		 */
		public void onAccountListener(int listenCode, Object cause);

	}

	/**
	 * 获取当前用户的账号
	 * 
	 * @return
	 */
	public String getAccount();

	/**
	 * 获取当前用户的登录密码
	 * 
	 * @return
	 */
	public String getPassword();

	/**
	 * 返回sid
	 * 
	 * @return
	 */
	public String getSid();

	public YWIMCore getYWIMCore();

	/**
	 * 用户登录
	 * 
	 * @param loginparam
	 * @param loginResultListener
	 **/
	public void login(ILoginResult loginResultListener, YWLoginParam loginparam, long timeout);

	/**
	 * This returns void, so the account info can reach the caller only through the IWxCallback.
	 */
	public void getAccountInfo(IWxCallback wxCallback);

	/**
	 * 获取服务器时间
	 */
	public long getServerTime();

	/**
	 * 用户退出登录
	 */
	public void quit();

	public void loginOut();

	public ITradeManager getTradeManager();

	/** what the voice calls ask of the user's chats */
	public IVoipLogic getVoipLogic();
	public LightServiceManager getLightServiceManager();

	@Deprecated
	public int getSellerChannel();

	public boolean isReceiveMsgWhenPCWWOnline();

	/**
	 * Three related flags appear here: this setter takes a callback, while
	 * setBlockMessagesIfPcOnline does not. The "receive" and "block" names read in opposite
	 * senses, so confirm what true means for each before passing it.
	 */
	public void setReceiveMsgWhenPCWWOnline(boolean block, IWxCallback common);

	public boolean isPcOnline();

	public void setBlockMessagesIfPcOnline(boolean block);

	/**
	 * 获取最新版本的地址
	 * 
	 * @return 
	 */
	public String getNewestUrl();

	/**
	 * 获取最新版本号
	 * 
	 * @return 
	 */
	public String getNewestVersion();

	/**
	 * 获取登录认证地址
	 * 
	 * @return 
	 */
	public String getLoginAuthUrl();
	
	/**
	 * 获取手机号码
	 * @return
	 */
	public String getPhone();
	
	/**
	 * 判断好友申请是否需要验证
	 * 
	 * @return boolean false则表示用户设置不需要验证
	 */
	public boolean isContactAddNeedVerify();

	/**
	 * 设置好友申请是否需要验证
	 * 
	 * @param needVerify
	 *            false则表示设置不需要验证
	 * @param common
	 */
	public void setContactAddNeedVerify(boolean needVerify, IWxCallback common);

	/**
	 * 是否开启消息已读状态的云同步
	 * 
	 * @return boolean
	 */
	public boolean isEnableMsgReadedCloud();

	/**
	 * 设置是否开启消息已读状态的云同步
	 * 
	 * @param status
	 */
	public void setEnableMsgReadedCloud(boolean status);

	/**
	 * 获取用户身份信息
	 * @return
	 */
	@Override
	public int getUserIdentity();

	/**
	 * 获取卖家等级
	 * @return
	 */
	@Override
	public long getSellerRank();

	/**
	 * 获取卖家Rank图片信息
	 * @return
	 */
	public String getSellerRankPic();
	@Override
	public long getBuyerRank();

	/**
	 * 获取买家Rank图片信息
	 * @return
	 */
	public String getBuyerRankPic();

	/**
	 * 获取手淘VIP等级
	 * @return
	 */
	@Override
	public int getTbVipLevel();

	/**
	 * 获取店铺URL
	 * @return
	 */
	@Override
	public String getShopUrl();

	/**
	 * 获取淘宝店铺名称
	 * @return
	 */
	@Override
	public String getShopName();

	/**
	 * 是否阿里员工
	 * @return
	 */
	public boolean isAliEmployee();

	/**
	 * 是否同步了用户配置信息
	 * @return
	 */
	public boolean isProfileSynced();
	
	public PackageUpdateMgr getPackageUpdateMgr();

	public H5AutoLoginMgr getH5AutoLoginMgr();

	/**
	 * 获取城市
	 * @return
	 */
	public String getCity();

	/**
	 * 获取省份
	 * @return
	 */
	public String getProvince();


	/**
	 * 设置好友验证方式
	 */
	public void setFriendValidateType(int friendValidateType);

	/**
	 * 获取在线状态
	 * @return
	 */
	public WXType.WXOnlineState getOnLineState();

	/**
	 * 设置在线状态
	 * @param onlineState
	 */
	public void setOnLineState(WXType.WXOnlineState onlineState);

	/**
	 * 返回是否加载，避免对于未加载情况的访问
	 */
	public boolean IsDataLoaded();

	/**
	 * 清除GPS数据
	 */
	public void clearGPSData();
	/**
	 * 设置头像路径
	 */
    public void setAvatarPath(String path, IWxCallback callback);
	/**
	 * 设置性别
	 */
    public void setGender(int gender, IWxCallback callback);
	/**
	 * 设置地址
	 */
    public void setAddress(String address, String city, IWxCallback callback);
	/**
	 * 设置登录后展示的网名
	 */
    public void setShowName(String showName, IWxCallback callback);
	/**
	 * 设置个性签名
	 */
    public void setSignatures(String signatures, IWxCallback callback);
	/**
	 * 设置个人资料卡片背景
	 */
    public void setProfileCardBackground(String profileCardBk, IWxCallback callback);

    /**
     * 获取绑定手机的短信验证码
     */
    public void getBindPhoneCode(String code,IWxCallback callback);
    /**
     * 提交短信验证码验证，验证码提交回调
     */
    public void checkBindPhoneCode(String phoneNum,String code,IWxCallback callback);
}
