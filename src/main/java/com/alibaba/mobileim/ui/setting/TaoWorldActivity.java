/*
 * Shows the signed-in account's profile tab: avatar, display name and signature, a row of
 * configured shopping plugins, and a grid of installed plugins. onCreate hooks an app-center
 * update listener and calls init, which loads the account, registers reward and system-notify
 * listeners, reads feature flags from prefs and builds the shopping row. onResume refreshes
 * profile data, rebuilds the grid from getPluginList, runs a throttled update check and plugin
 * fetch, and syncs sub-message config into a DAO and MsgConfigManager. The reward listener, the
 * app update listener and onGetPluginItemFinish all post to a main-looper handler to recompute
 * mPluginList and refresh mAdapter, which is first assigned in onResume.
 */
package com.alibaba.mobileim.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.user.mobile.common.api.AliUserLogin;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.account.AccountSubMsgPacker;
import com.alibaba.mobileim.channel.account.SubMsgConfig;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.EllipsizingTextView;
import com.alibaba.mobileim.fundamental.widget.NoScrollGridView;
import com.alibaba.mobileim.fundamental.widget.OffsetScrollView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.loginmember.biz.api.LoginCaller;
import com.alibaba.mobileim.gingko.model.plugin.IPluginItem;
import com.alibaba.mobileim.gingko.model.plugin.IWXPluginItem;
import com.alibaba.mobileim.gingko.model.plugin.PluginItem;
import com.alibaba.mobileim.gingko.model.submsg.MsgConfigManager;
import com.alibaba.mobileim.gingko.model.submsg.SubMsgConfigDAO;
import com.alibaba.mobileim.gingko.model.submsg.SubMsgConfigDAOImpl;
import com.alibaba.mobileim.gingko.model.submsg.SubMsgConfigInfo;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.plugin.action.IActionCallback;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.comparator.ComparatorUtils;
import com.alibaba.mobileim.gingko.presenter.conversation.ConversationManager;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.gingko.presenter.plugin.IPluginItemManager;
import com.alibaba.mobileim.gingko.presenter.plugin.LocalPluginItemConfig;
import com.alibaba.mobileim.gingko.presenter.plugin.LocalPluginItemList;
import com.alibaba.mobileim.gingko.presenter.plugin.PluginItemManager;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.common.AsyncLoadImageViewTask;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.Utility;
import com.alibaba.mobileim.ui.common.lbs.LBSManager;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.conversation.WapTransActivity;
import com.alibaba.mobileim.ui.plugin.PluginEventHelper;
import com.alibaba.mobileim.ui.plugin.PluginManageActivity;
import com.alibaba.mobileim.PluginSecondPageActivity;
import com.alibaba.mobileim.ui.plugin.adapter.PluginAdapter;
import com.alibaba.mobileim.ui.setting.avatar.HeadSaveHelper;
import com.alibaba.mobileim.ui.setting.avatar.IHeadImageView;
import com.alibaba.mobileim.ui.system.manager.CheckNewVersion;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.ui.thirdapp.UITransGate;
import com.alibaba.mobileim.ui.windvane.TabHybirdActivity;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.GreetingCardsManager;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import mtop.swcenter.AppcenterBusiness;
import mtop.swcenter.AppcenterUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息对应的activity
 */
public class TaoWorldActivity extends BaseActivity implements View.OnClickListener, ConversationManager.ISystemNotifyListener, PluginItemManager.IGetPluginItemNotify, IHeadImageView {
	private static final String TAG = "TaoWorldActivity";
	private Context context;
	private IWangXinAccount mAccount;
	/**
	 * Also used for its ID, which keys the "_setting_new_flag" preference.
	 */
	private EgoAccount wxContext;//发送网络请求的对象
	private ImageView head;//用户头像
	private BitmapCache headCache;
	private HeadSaveHelper headSaveHelper;
	private TextView nameView;//用户名
	private EllipsizingTextView settingSelfDesc;//用户描述
	private TextView backView;//返回键

	/**
	 * These five flags are read from prefs in init with a default of true and rewritten by
	 * MyJsonIterPret; volatile makes a write from another thread visible to readers.
	 */
	private volatile boolean isPluginAvail;//判断插件功能是否开放
	private volatile boolean isSellerCenterAvail;//判断卖家管理功能是否开放
	private volatile boolean isBuyerCenterAvail;//判断买家管理功能是否开放
	private volatile boolean isItemCenterAvail;//判断宝贝管理功能是否开放
	private volatile boolean isMoneyTreeAvail;//判断摇钱树功能是否开放
	/**
	 * Request code for SettingActivity; a RESULT_OK with it makes onActivityResult start a fresh
	 * login and finish this screen.
	 */
	private static final int REQUEST_SETTING = 255;
	/**
	 * A RESULT_OK with this code makes onActivityResult broadcast a tab switch.
	 */
	private static final int LS_REQUESTCODE = 123;//点击淘宝线上interface回调ID
	private AppcenterBusiness appcenterBusiness;
	/**
	 * Checksum from getPluginStatus, overwritten on every getPluginList pass that reaches the end.
	 */
	private long mPluginStatus = 0;
	/**
	 * Both handler and mHandler post to the main looper, so work posted to either runs on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * In seconds; onResume multiplies it by 1000, giving 600,000 to compare with the getServerTime
	 * difference.
	 */
	private static int UPDATESOFTINTERVALTIME = 60*10;//更新间隔  

	/**
	 * Parallel id arrays: entry i of each array names a view in the same slot i (0 to 3).
	 */
	private int[] items = new int[] {R.id.item1_layout, R.id.item2_layout, R.id.item3_layout, R.id.item4_layout};
	private int[] icons = new int[] {R.id.item1_icon, R.id.item2_icon, R.id.item3_icon, R.id.item4_icon};
	private int[] icons_mask = new int[] {R.id.item1_icon_mask, R.id.item2_icon_mask, R.id.item3_icon_mask, R.id.item4_icon_mask};
	private int[] texts = new int[] {R.id.item1_name, R.id.item2_name, R.id.item3_name, R.id.item4_name};
	private int[] newicons = new int[] {R.id.item1_new, R.id.item2_new, R.id.item3_new, R.id.item4_new};
	private int[] newCircleIcons = new int[] {R.id.item1_circle_new, R.id.item2_circle_new, R.id.item3_circle_new, R.id.item4_circle_new};
	private int[] updateSoftIcons = new int[] {R.id.item1_soft_count, R.id.item2_soft_count, R.id.item3_soft_count, R.id.item4_soft_count};

	private PluginAdapter mAdapter;
	/**
	 * Backs the grid; position n in the grid maps to element n. It is null when getPluginList
	 * returns null, and its last element is null when the list came from the plugin manager.
	 */
	private List<IWXPluginItem> mPluginList; 
	private NoScrollGridView mGridView;
	private OffsetScrollView mOffsetScrollView;
	private LinearLayout mShoppingPluginLayout;
	/**
	 * Zero until updateConfigPluginView computes it once from screen width.
	 */
	private int mShoppingPluginViewWidth;
	private List<PluginItem> mConfigPluginList;
	private ContactHeadLoadHelper mHelper;
	private SubMsgConfigDAO configDao;
	private MsgConfigManager configManager = MsgConfigManager.getInstance();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Set by getPluginList when it falls back to the bundled local list; that list gets no
	 * trailing management entry.
	 */
	private boolean isUseLocalPluginList = false;
	private IConversationManager mConversationManager;
	/**
	 * Stores the plugin's new-message flag in prefs, then rebuilds the grid; ids of 0 or below and
	 * unknown plugins are ignored.
	 */
	ConversationManager.IRewardNotify rewardNotify = new ConversationManager.IRewardNotify(){
		@Override
		public void rewardNotifyRefreshPluginItem(long pluginId, boolean isNewMessage) {
        	if(mAccount.getPluginItemManager() != null&& pluginId > 0){
        		PluginItem pluginItem = (PluginItem) mAccount.getPluginItemManager()
        		.getPluginItem(pluginId);
        		if (pluginItem != null) {
        			if(isNewMessage){
        				PrefsTools.setPluginNewMsgStatus(context, mAccount.getLid(),pluginItem.getPluginId(), true);
        				
        			} else {
        				PrefsTools.setPluginNewMsgStatus(context, mAccount.getLid(),pluginItem.getPluginId(), false);
        			}
        			// The adapter is changed only inside a main-looper post, because Android views
        			// may only be touched on the UI thread.
        			mHandler.post(new Runnable() {
						@Override
						public void run() {
				        	mPluginList = getPluginList();
				        	mAdapter.setDateList(mPluginList);
				        	mAdapter.notifyDataSetChangedWithAsyncLoad();
						}
					});
        		}

        	}
			
		}
	};
	
	/**
	 * Page statistics are recorded only in non-DEBUG builds. The content view is set before init
	 * because init looks up views by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		if (!IMChannel.DEBUG) {
			setNeedTBS(true);
			createPage("WangXin_MyTab");//统计打点记录
		}

		AppcenterUtils.registBroadcast(this);
		appcenterBusiness = new AppcenterBusiness(WangXinApi.getApplication());
		// On an app-center update, rebuilds the grid on the main thread so update counts reach the
		// adapter.
		appcenterBusiness.setUpdateListener(new AppcenterBusiness.AppUpdateListener() {
			@Override
			public void onUpdate() {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						mPluginList = getPluginList();
						mAdapter.setDateList(mPluginList);
						mAdapter.notifyDataSetChangedWithAsyncLoad();
					}
				});
			}
		});
		
		//初始化资源
		setContentView(R.layout.taoworld);
		init();
		LBSManager.getInstance().requestLocationUpdates(null);
	}

	/**
	 * Undoes what onCreate and init registered: app-center state, and the reward and system-notify
	 * listeners on the conversation manager.
	 */
	@Override
	protected void onDestroy() {
		AppcenterUtils.clearState(this);
		if (appcenterBusiness != null) {
			appcenterBusiness.onDestroy();
		}
		if(this.mConversationManager != null){
			mConversationManager.removeRewardListener(rewardNotify);
			mConversationManager.removeSystemNotifyListener(this);
		}
		
		WxLog.d(TAG, "on destroy");
		super.onDestroy();
	}

	/**
	 * 个人信息DEMO版本UI
	 */
	private void profileUIAdapter() {
		// Picks the head layout. Below API 11 it always swaps in the old head block; otherwise it
		// scrolls the view up by density*200/3 px, e.g. density 2.0 gives (int)133.3 = 133, so
		// offset -133. A widget without setOffsetPixel throws NoSuchMethodError, and the old block
		// is used then too.
		if (mOffsetScrollView == null) {
			mOffsetScrollView = (OffsetScrollView) findViewById(R.id.parallax_scroll_view);
		}
		
		if (Build.VERSION.SDK_INT < 11) {
			setOffSet();
		} else {
			try {
				int lineHeight = (int) (getResources().getDisplayMetrics().density * 200 / 3);// 默认应该滑动到的偏移量

				mOffsetScrollView.setOffsetPixel(-lineHeight);
			} catch (NoSuchMethodError e) {
				setOffSet();
			}
		}
	}

	/**
	 * Replaces head_block with the inflated people_head_block_old at index 0, giving it the
	 * head_block_height dimension, then resets the scroll offset to 0.
	 */
	private void setOffSet() {
		LinearLayout headContainer = (LinearLayout) findViewById(R.id.contact_profile_layout);
		headContainer.removeView(findViewById(R.id.head_block));
		RelativeLayout headAdapterView = (RelativeLayout) getLayoutInflater().inflate(R.layout.people_head_block_old, null);
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (getResources().getDimension(R.dimen.head_block_height)));
		headAdapterView.setLayoutParams(layoutParam);
		headContainer.addView(headAdapterView, 0);

		try {
			mOffsetScrollView.setOffsetPixel(0);
		} catch (NoSuchMethodError e) {
			// This scroll view has no offset to turn off.
		}
	}

	//初始化资源
	@SuppressLint("NewApi")
	private void init() {
		// The application context is kept, so prefs and broadcasts do not hold this activity. With
		// no account the screen finishes and setup stops here.
		context = getApplication();
		mAccount = WangXinApi.getInstance().getAccount();
		if (mAccount == null) {
			finish();
			return;
		}
		wxContext = mAccount.getWXContext();
		mConversationManager = mAccount.getConversationManager();
		// These listeners are removed in onDestroy; without that the manager would keep calling a
		// destroyed activity.
		if(mConversationManager != null){
			mConversationManager.addRewardListener(rewardNotify);
			mConversationManager.addSystemNotifyListener(this);
		}
		CheckNewVersion.getInstance();
		mHelper = new ContactHeadLoadHelper(this, 1); 
		//设置应用设置监听界面
		TextView imgView = (TextView) findViewById(R.id.setting);
		imgView.setOnClickListener(this);

		mShoppingPluginLayout = (LinearLayout) findViewById(R.id.shopping_plugin_layout);

		mOffsetScrollView = (OffsetScrollView) findViewById(R.id.parallax_scroll_view);
		// setOverScrollMode exists only from API 9, hence the version check.
		if (Build.VERSION.SDK_INT >= 9) {
			mOffsetScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		profileUIAdapter();

		//设置侦听器，当点击头像时，弹出可编辑框
		head = (ImageView) findViewById(R.id.people_head);
		head.setOnClickListener(this);
		headCache = BitmapCache.getInstance(2);

		//初始化组件
		nameView = (TextView) findViewById(R.id.people_name);
		settingSelfDesc = (EllipsizingTextView) findViewById(R.id.people_desc);
		settingSelfDesc.setMaxLines(2);
		settingSelfDesc.setOnClickListener(this);

		//初始化淘世界数据
		isPluginAvail = PrefsTools.getBooleanPrefs(context, "plugin_avail", true);
		isSellerCenterAvail = PrefsTools.getBooleanPrefs(context, "seller_center_avail", true);
		isBuyerCenterAvail = PrefsTools.getBooleanPrefs(context, "buyer_center_avail", true);
		isItemCenterAvail = PrefsTools.getBooleanPrefs(context, "item_center_avail", true);
		isMoneyTreeAvail = PrefsTools.getBooleanPrefs(context, "money_tree_avail", true);

		// The helper gets the scroll view and this activity as its IHeadImageView, so a new avatar
		// comes back through setImageBitmap.
		headSaveHelper = new HeadSaveHelper(this, mAccount, WangXinApi.getInstance().getNetWorkState(), this, mOffsetScrollView);
		headSaveHelper.setHeadShape(1);


		// The provider authority carries the account lid, so each account reads and writes its own
		// sub-message config.
		String authority = String.format("content://com.alibaba.mobileim.gingko.model.provider/wx_sub_msg/%s", mAccount.getLid());
		this.configDao = new SubMsgConfigDAOImpl(IMChannel.getApplication(), authority);

		GreetingCardsManager.asyncUpdateGreetingCards(this);//获取礼品卡信息，异步处理
		// Server-side tab config is preferred, with the bundled local config used when it is null
		// or empty. The list is sorted before views are built, so row order follows the
		// comparator.
		if (mAccount != null && mAccount.getPluginItemManager() != null) {
			mConfigPluginList = mAccount.getPluginItemManager().getMyTabConfigPluginList();
		}
		if(mConfigPluginList == null || mConfigPluginList.size() == 0){
			mConfigPluginList = LocalPluginItemConfig.getInstance().getLocalMyTabConfigPluginList();
		}
		Collections.sort(mConfigPluginList, ComparatorUtils.taoworldPluginComparator);
		updateConfigPluginView();
	}
	/**
	 * Loads plugin items on a pool thread and calls notify on that same thread;
	 * onGetPluginItemFinish hops back to the main thread itself.
	 */
	private void getPluginItemsFromDB(final PluginItemManager.IGetPluginItemNotify notify){
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			public void run() {
				if(mAccount != null && mAccount.getPluginItemManager() != null){
					mAccount.getPluginItemManager().initPluginItems();
					if(notify != null){
						notify.onGetPluginItemFinish();
					}
					
				}
			}
		});

	}
	
	/**
	 * Starts at 1: the first empty result triggers a single DB load and returns null, and any
	 * later empty result falls through to the local list.
	 */
	private int getPluginRetryTimes = 1;
	/**
	 * Builds the grid data. It takes the manager's list, or on emptiness loads from the DB once
	 * and then uses the local list. It drops uninstalled items and, for non-sellers, plugin 5003,
	 * sorts the rest and records a status checksum. For manager lists it appends a null management
	 * entry. It returns null while the DB load is pending or the local list is empty.
	 */
	private List<IWXPluginItem> getPluginList() {
		isUseLocalPluginList = false;
		// A user counts as a seller either by isSeller or by user identity 0.
		boolean isSeller = (mAccount != null && mAccount.isSeller()) 
				|| (mAccount!= null && mAccount.getUserIdentity() == 0);
		List<IWXPluginItem> pluginList = new ArrayList<IWXPluginItem>();
		if(mAccount != null && mAccount.getPluginItemManager() != null){
			pluginList = mAccount.getPluginItemManager().getWXPluginItemList(2);
		}
		
		WxLog.d(TAG, "getPluginList, pluginSize = " + pluginList.size());
		if(pluginList.size() == 0){
			//缓存中没有插件列表时，从db中获取
			if(getPluginRetryTimes > 0){
				WxLog.d(TAG, "pluginList.size = 0, start getting pluginList from DB");
				getPluginItemsFromDB(this);
				getPluginRetryTimes--;
				return null;
			}else {
				//db中也没有,就使用写死的
				if(!PrefsTools.getBooleanPrefs(this, "stopUseLocalPlugins", false)){
					isUseLocalPluginList = true;
					pluginList.addAll(LocalPluginItemList.getInstance().getLocalPluginList());
					if(pluginList.size() <= 0){
						return null;
					}	
				}
			}
			
		}
		
		// Iterating from the end lets remove(i) shift only indices already visited, so no item is
		// skipped.
		for (int i = pluginList.size() - 1; i >= 0; i--) {
			IWXPluginItem pluginItem = pluginList.get(i);
			if (pluginItem.getPluginInstallStatus() == 0) {
				pluginList.remove(i);
				continue;
			} else if (!isSeller && pluginItem.getPluginId() == 5003) {
				// 普通用户，去掉卖家助手
				pluginList.remove(i);
				continue;
			} 
			
		}
		PluginItemManager.checkToUninstallTaobaoSystemPlugin(mAccount, pluginList);
		if (pluginList.size() > 0) {
			Collections.sort(pluginList, ComparatorUtils.taoworldPluginComparator);
		}

		long currentPluginStatus = getPluginStatus(pluginList);
		 boolean needfresh = PrefsTools.getBooleanPrefs(context, "plugin_need_fresh" + mAccount.getLid());
		if (PrefsTools.getIntPrefs(context, "update_soft_count") != AppcenterBusiness.getUpdateSoftCount() || needfresh) {
		}
		// The stored count is updated only when the current count is positive, so a zero count
		// leaves the old value.
		if (AppcenterBusiness.getUpdateSoftCount() > 0) {
			PrefsTools.setIntPrefs(context, "update_soft_count", AppcenterBusiness.getUpdateSoftCount());
		}

		// The per-account refresh flag is cleared on every completed pass.
		PrefsTools.setBooleanPrefs(context, "plugin_need_fresh" + mAccount.getLid(), false);

		mPluginStatus = currentPluginStatus;
		// onPluginItemClick treats this null as the entry for PluginManageActivity, and
		// getPluginStatus skips it.
		if(!isUseLocalPluginList){
			//末尾追加一项空值，作为插件管理入口
			pluginList.add(null);
		}
		return pluginList;
	}

	/**
	 * Sums id + installStatus*100 + isNew*10000 over non-null items, e.g. id 9, status 1, isNew 1
	 * gives 9 + 100 + 10000 = 10109; an empty or null list gives 0.
	 */
	private long getPluginStatus(List<IWXPluginItem> pluginList) {
		long currentPluginStatus = 0;
		if (pluginList != null && !pluginList.isEmpty()) {
			for (IWXPluginItem pluginItem : pluginList) {
				if (pluginItem == null) {
					continue;
				}

				currentPluginStatus += pluginItem.getPluginId();
				currentPluginStatus += pluginItem.getPluginInstallStatus() * 100;
				currentPluginStatus += pluginItem.getPluginIsNew() * 10000;
			}
		}

		return currentPluginStatus;
	}
	/**
	 * A null item opens plugin management; in DEBUG builds a full plugin fetch is requested first.
	 */
	private void onPluginItemClick(IWXPluginItem item) {
		if (item == null) {
			if (IMChannel.DEBUG) {
				WxLog.d(TAG, "call asyncGetAllPluginItems()");
				mAccount.getPluginItemManager().asyncGetAllPluginItems(this);
			}
			Intent intent = new Intent(this, PluginManageActivity.class);
			startActivity(intent);
			TBS.Adv.ctrlClicked("WangXin_MyTab", CT.Button, "ManagePlug");
			return;
		}

		// A stored new-message flag is cleared in the manager, together with the unread count of
		// conversations tied to that plugin.
		Boolean pluginHasNewMsg = PrefsTools.getBooleanPrefs(context, "plugin_new_msg" + mAccount.getLid() + item.getPluginId());
		if (pluginHasNewMsg) {
			mAccount.getPluginItemManager().setPluginNotNewMsg(item.getPluginId());
			if(mAccount.getConversationManager() != null){
				mAccount.getConversationManager().clearRelatedConversationUnread(item.getPluginId());
			}
		}

		if (item.getPluginIsNew() != 0) {
			mAccount.getPluginItemManager().setPluginNotNew(item.getPluginId());
		}
		// Type-1 plugins go through UITransGate. The others record a click statistic for known ids
		// and are then dispatched by id, click parameter or second page.
		if(item.getPluginType() == 1){
			UITransGate.toPluginItemUI(this, mAccount.getSid(), item);
		}else {
			if (item.getPluginId() == 2) {
			// 系统通知
				TBS.Adv.ctrlClicked("WangXin_MyTab", CT.Button, "SystemNotify");
			} else if (item.getPluginId() == 1) {
				TBS.Adv.ctrlClicked("WangXin_MyTab", CT.Button, "Logistics");
			} else if (item.getPluginId() == 9) {
				TBS.Adv.ctrlClicked("WangXin_MyTab", CT.Button, "Plugin", "pid=" + item.getPluginId());
			} else if (item.getPluginId() == 10) {
				TBS.Adv.ctrlClicked("WangXin_MyTab", CT.Button, "Plugin", "pid=" + item.getPluginId());
			} else if (item.getPluginId() == 11) {
			// 朋友热卖
				TBS.Adv.ctrlClicked("WangXin_MyTab", CT.Button, "PengYouReMai");
			} else if (item.getPluginId() == 45) {
			// 购物车
				TBS.Adv.ctrlClicked("Page_WangXin_Mytab", CT.Button, "Button_ShoppingCart");
			} else if (item.getPluginId() == 46) {
			// 我的收藏
				TBS.Adv.ctrlClicked("Page_WangXin_Mytab", CT.Button, "Button_Favorite");
			}
			// Plugin 125 opens the "url" query parameter of its click parameter in
			// TabHybirdActivity with login required and navigation and back hidden. Nothing opens
			// when the parameter has no url.
			if (item.getPluginId() == 125) {
				if (item != null && item.getPluginClickParam() != null) {
					Uri pluginClickParam = Uri.parse(item.getPluginClickParam());
					String url = pluginClickParam.getQueryParameter("url");
					if (!TextUtils.isEmpty(url)) {
						url = Uri.decode(url);
					}

					if (url != null) {
						Intent intent = new Intent(this, TabHybirdActivity.class);
						intent.putExtra("needLogin", true);
						intent.putExtra("need_catch_back_key", false);
						intent.putExtra("need_show_nav", false);
						intent.putExtra("need_show_back", false);
						intent.putExtra("URL", url);
						intent.putExtra("need_show_nav", false);
						this.startActivity(intent);
					}
				}
			} else if (item.getPluginId() == 59) {
				//调用旺信插件协议处理
					if (!TextUtils.isEmpty(item.getPluginClickParam())) {
						ActionUtils.callSingleAction(this, item.getPluginClickParam(), new IActionCallback() {
							@Override
							public void onSuccess(Map<String, Object> backParams) {
							}
							@Override
							public void onSuccessResultIntent(int requestCode, Intent intent) {
								startActivityForResult(intent, LS_REQUESTCODE);
							}
							@Override
							public void onError(int errorCode, String errorMsg) {
								
							}
						});
					}
			} else if(item.getPluginId() == 62){
				// Opens a one-to-one chat with a fixed contact id.
				startActivity(ChattingUtil.getP2PIntent(this, "cnpublic\u65fa\u4fe1\u56e2\u961f"));
			}else if (!TextUtils.isEmpty(item.getPluginClickParam())) {
				PluginEventHelper.handleClickEvent(this, item, null);
			} else {
				// Plugins without a click parameter open a second page keyed by plugin id.
				Intent intent = new Intent(this, PluginSecondPageActivity.class);
				intent.putExtra("KEY_PLUGIN_ID", item.getPluginId());
				startActivity(intent);
			}
		}
	}

	/**
	 * 添加行为监听器，实现对应的处理
	 */
	@Override
	public void onClick(View v) {
		// The avatar opens the managed dialog whose id is the view id, built in onCreateDialog.
		// The settings button clears the settings "new" markers and opens SettingActivity for a
		// result.
		switch (v.getId()) {
			//如果点击头像，弹出可编辑状态框
			case R.id.people_head:
				showDialog(v.getId());
				break;
			case R.id.setting:
				PrefsTools.setIntPrefs(this, "dese_me_more",1);
				if (wxContext != null) {
					PrefsTools.setBooleanPrefs(this, wxContext.getID() + "_setting_new_flag", false);
				}
				Intent intent = new Intent(this, SettingActivity.class);
				startActivityForResult(intent, REQUEST_SETTING);
				break;
			default:
				break;
		}
	}

	/**
	 * 监听对话框事件
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Android calls this once per id and reuses the dialog. List positions 0, 1 and 2 map to
		// big preview, camera and album, in the order of optionList, so reordering the strings
		// needs the branches reordered too.
		Dialog dialog;
		switch (id) {
			case R.id.people_head: {	
			
				String[] optionList = new String[]{getResources().getString(R.string.preview_big_head_pic),
				 getResources().getString(R.string.set_photo_choice),
				 getResources().getString(R.string.set_album_choice)};
				dialog = new WxAlertDialog.Builder(this).setTitle(
						getResources().getString(R.string.set_head_title)).setItems(optionList, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if( which == 0){
							TBS.Adv.ctrlClicked("WangXin_MyTab", CT.Button, "BigPreview");
							headSaveHelper.showBigHeadWindow();
						}else if(which == 1){
							TBS.Adv.ctrlClicked("WangXin_MyTab", CT.Button, "Photo");
							headSaveHelper.chooseCameraHead();
						} else {
							TBS.Adv.ctrlClicked("WangXin_MyTab", CT.Button, "FromAlbum");
							headSaveHelper.chooseAlbumHead();
						}
					}
				})
						.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create();
			}
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * 系统setting回调自动登陆接口
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A settings result starts the login flow and finishes this screen. An LS_REQUESTCODE
		// result asks the main tabs to switch. Every other result, including camera and album
		// picks, goes to headSaveHelper.
		if (resultCode == RESULT_OK && requestCode == REQUEST_SETTING) {//setting回调，切换账户
			LoginCaller.instance().prepare();
			new AliUserLogin()
					.setupLogn(this);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			finish();
		} else if (resultCode == RESULT_OK && requestCode == LS_REQUESTCODE) {//线上淘宝回调接口
			Intent intent = new Intent("switch_tab");
			intent.putExtra("set_tab", "hangjia");
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		} else {
			headSaveHelper.onActivityResult(requestCode, resultCode, data, 1);
		}
	}

	private boolean needShowBackToThirdPartyBtn()
	{
		// True only when the main tab was opened by a third party and the last task matches the
		// "caller" extra that onResume copies from the parent.
		return MainTabActivity.sOpenByThirdParty && Utility.lastTaskIsThirdParty(this, getIntent().getStringExtra("caller"));
	}
	
	private boolean needShowBackToWapBtn()
	{
		return WapTransActivity.sOpenByBrower;
	}


	//界面启动时对部属的用户数据重新填充显示
	@Override
	protected void onResume() {
		// Copies "caller" and "backtip" from the hosting MainTabActivity's intent into this
		// activity's intent, so later checks on getIntent see them.
		super.onResume();
		// 需要判断是是否是三方主动弹出
		Activity parent = this.getParent();
		if (parent != null && parent instanceof MainTabActivity) {
			Intent intent = parent.getIntent();
			this.getIntent().putExtra("caller", intent.getStringExtra("caller"));
			this.getIntent().putExtra("backtip", intent.getStringExtra("backtip"));
		}
		
		if(mAccount != null){
			setTitle(mAccount.getShowName());
		}
		// Requests account info at most once per 2 minutes (120,000 ms); lastUpdateProfileTime
		// starts at 0, so the first resume always requests. On success the profile is redrawn and
		// a settings broadcast is sent.
		long timeNow = System.currentTimeMillis();
		if (timeNow - lastUpdateProfileTime > 2 * 60 * 1000 && mAccount != null) {
			lastUpdateProfileTime = timeNow;
			mAccount.getAccountInfo(new IWxCallback() {

				@Override
				public void onSuccess(Object... arg0) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							resetUserInfo();
							context.sendBroadcast(new Intent("com.alibaba.mobileim.updateSettings"));
						}
					});
				}

				@Override
				public void onProgress(int arg0) {

				}

				@Override
				public void onError(int arg0, String arg1) {
				}

			});
		}
		// Redraws right away from cached account data, without waiting for the request.
		resetUserInfo();

		if (mAccount != null && mAccount.getPluginItemManager() != null){
		// When plugin 5009 is installed, the app-center update request runs only if over
		// UPDATESOFTINTERVALTIME*1000 has passed since the stored server time; otherwise it is
		// skipped.
		IPluginItem updateSoftPluginItem = mAccount.getPluginItemManager().getPluginItem(5009);
		if (updateSoftPluginItem != null && updateSoftPluginItem.getPluginInstallStatus() != 0) {
			long lastUpdateTime = PrefsTools.getLongPrefs(parent, "last_update_soft_time" + mAccount.getLid());
			if (mAccount == null || (mAccount.getServerTime() - lastUpdateTime) <= UPDATESOFTINTERVALTIME *1000) {
				// 更新过于频繁，不更新
			} else {
				appcenterBusiness.doUpdateRequestR();
				PrefsTools.setLongPrefs(parent, "last_update_soft_time" + mAccount.getLid(), mAccount.getServerTime());
			}
		}
		}
		// Adapter and click listener are rebuilt on every resume; a click passes the item at that
		// position, null included, to onPluginItemClick.
		mPluginList = getPluginList();
		mAdapter = new PluginAdapter(this,mPluginList,mAccount);
		mGridView = (NoScrollGridView)findViewById(R.id.plugin_layout);
		mGridView.setFocusable(false);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
				onPluginItemClick(mPluginList.get(position));
			}
		});

		// Over the first 3 resumes, a full async fetch starts whenever neither plugin 1 nor plugin
		// 2 is known.
		if (retryGetPluginCount < 3) {
			retryGetPluginCount++;
			if (!getPluginOK() && mAccount != null) {
				IPluginItemManager pManager = mAccount.getPluginItemManager();
				if (pManager instanceof PluginItemManager)
					((PluginItemManager)pManager).asyncGetAllPluginItems(TaoWorldActivity.this, true);
			}
		}
		// Sub-message config syncs only for non-employee accounts outside seller channel 1. The
		// interval is 86,400 s, or 300 s in DEBUG, compared against the ms gap divided by 1000;
		// e.g. a gap of 3,600,000 ms is 3600 s, under a day, so no sync.
		if(mAccount != null && !mAccount.isAliEmployee() && mAccount.getSellerChannel() != 1){
			final long lastUpdateTime = PrefsTools.getLongPrefs(this, mAccount.getLid() + "_submsg_sync_time", 0);
			long TIME_INTERVAL = IMChannel.DEBUG ? 5 * 60l: 24 * 60 * 60l;
			if ((timeNow - lastUpdateTime) / 1000 < TIME_INTERVAL) {
				if (configManager.getInited()) {
					PrefsTools.getBooleanPrefs(this, wxContext.getID() + "_setting_new_flag", false);
				}
			} else {
				HttpChannel.getInstance().asyncGetSubMsgInfo(mAccount.getWXContext(), new IWxCallback() {

					@Override
					public void onProgress(int arg0) {

					}

					@Override
					public void onError(int arg0, String msg) {
					}

					@Override
					public void onSuccess(Object... arg0) {
						// An empty or null result stops without updating the sync time, so the
						// next resume retries.
						if (arg0 == null || arg0.length < 1 || arg0[0] == null) {
							return;
						}

						String content = String.valueOf(arg0[0]);
						// A stored sync time means a config already exists, so the new content is
						// merged with it; otherwise the raw content is inserted as the first
						// config.
						if (PrefsTools.getLongPrefs(TaoWorldActivity.this, mAccount.getLid() + "_submsg_sync_time", 0) > 0) {
							// The manager is loaded from the DB first so the merge can compare
							// with the current map; with no stored info the merge is abandoned.
							if (!configManager.getInited()) {
								SubMsgConfigInfo info = configDao.loadConfigInfo();
								if (info == null) {
									return;
								}

								configManager.initContent(info);
							}
							SparseArray<SubMsgConfig> map = configManager.getConfigMap();

							SparseArray<SubMsgConfig> newMap = configDao.convertSubMsgConfigMap(content);

							List<SubMsgConfig> items = new ArrayList<SubMsgConfig>();

							boolean newFlag = false;
							// Non-uninstallable configs are kept as sent. Others keep their old
							// isNew, or become new along with every ancestor found through pid in
							// newMap, e.g. new id 30 with pid 20, 20 with pid 10, 10 with pid 0
							// marks 30, 20 and 10. The walk stops at pid 0 or a missing parent.
							if (newMap.size() > 0) {

								int count = newMap.size();
								for (int i = 0; i < count; i++) {
									SubMsgConfig config = newMap.valueAt(i);
									if (config == null) {
										continue;
									}
									if (config != null && !config.canUninstall) {
										items.add(config);
										continue;
									}

									SubMsgConfig msgConfig = map.get(config.id);
									if (msgConfig != null) {
										config.isNew = msgConfig.isNew;
									} else {
										config.isNew = true;

										//将其父节点设置为true
										int pid = config.pid;
										while (pid != 0) {
											SubMsgConfig parentConfig = newMap.get(pid);
											if (parentConfig != null) {
												parentConfig.isNew = true;
												pid = parentConfig.pid;
											} else {
												pid = 0;
											}
										}

										newFlag = true;
									}
									items.add(config);

								}

								// "_new_flag" follows whether any config was new, while
								// "_setting_new_flag" is set true either way.
								if (newFlag) {
									PrefsTools.setBooleanPrefs(TaoWorldActivity.this, mAccount.getLid() + "_new_flag", true);
									PrefsTools.setBooleanPrefs(TaoWorldActivity.this, mAccount.getLid() + "_setting_new_flag", true);
								} else {
									PrefsTools.setBooleanPrefs(TaoWorldActivity.this, mAccount.getLid() + "_new_flag", false);
									PrefsTools.setBooleanPrefs(TaoWorldActivity.this, mAccount.getLid() + "_setting_new_flag", true);
								}
								PrefsTools.setBooleanPrefs(TaoWorldActivity.this, mAccount.getLid() + "_setting_submsg_show", true);

								// Writes the packed list to the DB first, then reloads the manager
								// from the same packed string so memory and DB hold equal content.
								AccountSubMsgPacker packer = new AccountSubMsgPacker();
								packer.addSubMsgConfigs(items);
								String packContent = packer.packData();
								configDao.updateSubMsgConfig(configManager.getDBId(), packContent);

								//修改db后，再更新内存中的信息
								SubMsgConfigInfo info = new SubMsgConfigInfo();
								info.id = configManager.getDBId();
								info.subMsgConfigContent = packContent;
								configManager.initContent(info);

							}

						} else {
							//更新db中的配置信息为最新的配置
							if (!configDao.insertConfigs(content)) {
								return;
							}

							SubMsgConfigInfo info = configDao.loadConfigInfo();
							configManager.initContent(info);
							PrefsTools.setBooleanPrefs(TaoWorldActivity.this, mAccount.getLid() + "_setting_submsg_show", true);

							PrefsTools.setBooleanPrefs(TaoWorldActivity.this, mAccount.getLid() + "_setting_new_flag", true);

							PrefsTools.setBooleanPrefs(TaoWorldActivity.this, mAccount.getLid() + "_new_flag", true);
						}
						// Stamped only after a completed merge or insert; it starts the 24-hour
						// (or 5-minute) window again.
						PrefsTools.setLongPrefs(IMChannel.getApplication(), mAccount.getLid() + "_submsg_sync_time", System.currentTimeMillis());
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								PrefsTools.getBooleanPrefs(TaoWorldActivity.this, mAccount.getLid() + "_new_flag", false);
							}
						});
					}
				});
			}
		}
	}

	/**
	 * False only when a plugin manager exists and neither plugin 1 nor plugin 2 is found; without
	 * a manager it reports true.
	 */
	private boolean getPluginOK() {
		if (mAccount != null && mAccount.getPluginItemManager() != null) {
			IPluginItemManager pManager = mAccount.getPluginItemManager();
			if (pManager.getPluginItem(1) == null && pManager.getPluginItem(2) == null)
				return false;
		}
		return true;
	}

	private void resetUserInfo() {
		refreshSelfDesc();
		refreshHead();
	}

	/**
	 * A cached bitmap with positive size is shown directly. Otherwise a circular default avatar,
	 * radius half its width, is shown while AsyncLoadImageViewTask loads the avatar path into the
	 * cache and view.
	 */
	private void refreshHead() {
		BitmapCache bitmapCache = BitmapCache.getInstance(1);
		if(mAccount == null||bitmapCache == null||head == null){
			return;
		}
		String avatar;
		if (mAccount != null) {
			avatar = mAccount.getAvatarPath();
		} else {
			return;
		}
		Bitmap trueSizeBmp = bitmapCache.get(avatar);
		if (trueSizeBmp != null && trueSizeBmp.getHeight() > 0 && trueSizeBmp.getWidth() > 0) {
			head.setImageBitmap(trueSizeBmp);
		} else {
			//本地加载，必须放在主线程做，
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.head_default);
			if(bmp != null){
				final Bitmap head_round = ImageUtils.getCircleBitmap(bmp,bmp.getWidth()/2);
				head.setImageBitmap(head_round);
				bmp.recycle();
				AsyncLoadImageViewTask asyncLoadImageViewTask = new AsyncLoadImageViewTask(bitmapCache, head, wxContext, true, 1);
				asyncLoadImageViewTask.execute(avatar);
			}
			
		}
	}

	/**
	 * Shows the display name and the signature, with the default description string when the
	 * signature is null or empty.
	 */
	private void refreshSelfDesc() {
		if ((mAccount == null) ||(settingSelfDesc == null)) {
			return;
		}
		if(nameView != null){
			nameView.setText(mAccount.getShowName());
		}
		String desc;
		desc = mAccount.getSignatures();
		if(TextUtils.isEmpty(desc)){
			desc = getResources().getString(R.string.default_people_desc);
		}
		settingSelfDesc.setText(desc);
	}

	//共有的返回键事件监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// The first back press closes the big-avatar window if it is showing; otherwise
		// onSwitchAppBack runs. Back is always consumed, and other keys go to the superclass.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {//返回键
			if(headSaveHelper != null
					&& headSaveHelper.hideBigHeadWindow()) {
				return result;
			}
			onSwitchAppBack();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * Time in ms of the last account-info request started in onResume.
	 */
	private long lastUpdateProfileTime = 0;
	/**
	 * Counts resumes that have checked getPluginOK; the check stops after 3.
	 */
	private int retryGetPluginCount = 0;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only this flag goes into the bundle; the superclass method is not called, so the default
		// view and dialog state is not added.
		if (outState != null) {
			outState.putBoolean("onSaveInstanceState", false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// String resource ids double as menu item ids, which onOptionsItemSelected matches
		// against.
		MenuItem switchAccountItem = (MenuItem)menu.add(Menu.NONE, R.string.switch_account, Menu.NONE, R.string.switch_account);
		switchAccountItem.setIcon(R.drawable.menu_switch_account);
		MenuItem menuItem = (MenuItem)menu.add(Menu.NONE, R.string.setting, Menu.NONE, R.string.setting);
		menuItem.setIcon(R.drawable.menu_setting);
		menu.add(Menu.NONE, R.string.exit, Menu.NONE, R.string.exit).setIcon(R.drawable.menuexit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selection logs "Menu" plus a per-item statistic; the superclass handles any
		// further action.
		TBS.Adv.ctrlClicked("WangXin_MyTab", CT.Button, "Menu");
		if (item != null) {
			int resID = item.getItemId();
			switch (resID) {
				case R.string.setting:
					TBS.Adv.ctrlClicked("WangXin_MyTab", CT.Button, "MenuSetup");
					break;
				case R.string.switch_account: {
					TBS.Adv.ctrlClicked("WangXin_MyTab", CT.Button, "MenuExchangeAccount");
				}
					break;
				case R.string.exit: {
					TBS.Adv.ctrlClicked("WangXin_MyTab", CT.Button, "MenuQuit");
				}
					break;
				default:
					break;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Of the IHeadImageView callbacks, only setImageBitmap acts, showing the bitmap headSaveHelper
	 * produces.
	 */
	@Override
	public void setImagePath(String path) {
	}

	@Override
	public void setImageBitmap(Bitmap bmp) {
		head.setImageBitmap(bmp);
	}

	@Override
	public void setServerPath(String path) {
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onGetPluginItemFinish() {
		if(handler != null){
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(!isFinishing()){
						
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								mPluginList = getPluginList();
								WxLog.d(TAG, "onGetPluginItemFinish, pluginSize = " + mPluginList.size());
								mAdapter.setDateList(mPluginList);
								mAdapter.notifyDataSetChangedWithAsyncLoad();
								
								
							}
						});
						
					}

				}
			});
		}

	}

	@Override
	public void onSystemNotifyComing(int eventType, String eventContent) {
		String currentActivityName = getLocalClassName();
		int lastDotIndex = currentActivityName.lastIndexOf('.');
		
		if (lastDotIndex > -1 && lastDotIndex < getLocalClassName().length() - 1) {
			currentActivityName = getLocalClassName().substring(lastDotIndex + 1);
			WxLog.d("deselog", "currentActivityName = " + currentActivityName);
		}
	}

	/**
	 * Each item gets a width of screen width over item count, computed once, e.g. 1080 px / 4
	 * items = 270 px. Each call appends one view per item without clearing the layout, which is
	 * then made visible.
	 */
	private synchronized void updateConfigPluginView() {
		if (mConfigPluginList != null && mConfigPluginList.size() >0) {
			if (mShoppingPluginViewWidth == 0) {
				mShoppingPluginViewWidth = this.getWindowManager().getDefaultDisplay().getWidth() / mConfigPluginList.size();
			}
			synchronized (mConfigPluginList) {
				for (final PluginItem item : mConfigPluginList) {
					final View pluginView = getPluginView(item);
					mShoppingPluginLayout.addView(pluginView);
				}
			}
			mShoppingPluginLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The label is set to 11 sp. A nonzero logo id uses the bundled drawable; otherwise the logo
	 * path is loaded through mHelper with plugin_default as the placeholder. A click goes to
	 * onPluginItemClick like a grid click.
	 */
	private View getPluginView(final PluginItem item) {
		final View view = View.inflate(this, R.layout.plugin_item, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mShoppingPluginViewWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lp);
		view.setBackgroundDrawable(null);
		TextView txt = (TextView)view.findViewById(R.id.plugin_name);
		ImageView item_icon = (ImageView) view.findViewById(R.id.plugin_icon);
		txt.setText(item.getPluginName());
		txt.setTextSize(11);
		
		if (item.getPluginLogoId() != 0) {
			item_icon.setImageDrawable(getResources().getDrawable(item.getPluginLogoId()));
		} else {
			Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.plugin_default);
			mHelper.setHeadViewWithPath(item_icon, item.getPluginLogo(), bmp);
		}
		
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPluginItemClick(item);
				
			}
		});
		return view;
	}
	/**
	 * Reads the "data" object of a one-string JSON result and sets each of the five feature flags:
	 * value 0 clears it, any other value sets it. A pref is written only when its flag changes. A
	 * missing key throws JSONException, which is logged, and flags after that key keep their old
	 * values.
	 */
	private class MyJsonIterPret implements IWxCallback {

		@Override
		public void onProgress(int arg0) {
		}

		@Override
		public void onError(int arg0, String arg1) {

		}

		@Override
		public void onSuccess(Object... arg0) {
			if (arg0 != null && arg0.length == 1 && arg0[0] instanceof String) {

				try {
					JSONObject jdata = new JSONObject((String) arg0[0]);
					jdata = jdata.getJSONObject("data");

					// The fetch time is stamped before any flag is read, so it is saved even if a
					// key is missing.
					PrefsTools.setLongPrefs(context, "lastTaoWorldTime", System.currentTimeMillis());

					boolean changed = false;

					// "changed" takes the old value, e.g. salerCenter 0 with the flag true gives
					// changed = true, the flag becomes false and the pref is written.
					if (jdata.getInt("salerCenter") == 0) {
						changed = isSellerCenterAvail;
						isSellerCenterAvail = false;

						if (changed) {
							PrefsTools.setBooleanPrefs(TaoWorldActivity.this.context, "seller_center_avail", isSellerCenterAvail);
						}
					} else {
						changed = !isSellerCenterAvail;
						isSellerCenterAvail = true;

						if (changed) {
							PrefsTools.setBooleanPrefs(TaoWorldActivity.this.context, "seller_center_avail", isSellerCenterAvail);
						}
					}

					if (jdata.getInt("myTaobao") == 0) {
						changed = isBuyerCenterAvail;
						isBuyerCenterAvail = false;

						if (changed) {
							PrefsTools.setBooleanPrefs(TaoWorldActivity.this.context, "buyer_center_avail", isBuyerCenterAvail);
						}
					} else {
						changed = !isBuyerCenterAvail;
						isBuyerCenterAvail = true;

						if (changed) {
							PrefsTools.setBooleanPrefs(TaoWorldActivity.this.context, "buyer_center_avail", isBuyerCenterAvail);
						}
					}

					if (jdata.getInt("boughtItems") == 0) {
						changed = isItemCenterAvail;
						isItemCenterAvail = false;

						if (changed) {
							PrefsTools.setBooleanPrefs(TaoWorldActivity.this.context, "item_center_avail", isItemCenterAvail);
						}
					} else {
						changed = !isItemCenterAvail;
						isItemCenterAvail = true;

						if (changed) {
							PrefsTools.setBooleanPrefs(TaoWorldActivity.this.context, "item_center_avail", isItemCenterAvail);
						}
					}

					if (jdata.getInt("goldenTree") == 0) {
						changed = isMoneyTreeAvail;
						isMoneyTreeAvail = false;

						if (changed) {
							PrefsTools.setBooleanPrefs(TaoWorldActivity.this.context, "money_tree_avail", isMoneyTreeAvail);
						}
					} else {
						changed = !isMoneyTreeAvail;
						isMoneyTreeAvail = true;

						if (changed) {
							PrefsTools.setBooleanPrefs(TaoWorldActivity.this.context, "money_tree_avail", isMoneyTreeAvail);
						}
					}

					if (jdata.getInt("plugins") == 0) {
						changed = isPluginAvail;
						isPluginAvail = false;

						if (changed) {
							PrefsTools.setBooleanPrefs(TaoWorldActivity.this.context, "plugin_avail", isPluginAvail);
						}
					} else {
						changed = !isPluginAvail;
						isPluginAvail = true;

						if (changed) {
							PrefsTools.setBooleanPrefs(TaoWorldActivity.this.context, "plugin_avail", isPluginAvail);
						}
					}
				} catch (JSONException e) {
					WxLog.w(TAG, e);
				}
			}

		}

	}
}
