/*
 * Builds the account tab screen: a profile header (avatar, account name, signature, QR code
 * button, settings link), a row of shortcut plugins and a grid of installed plugins, with each
 * item routed to its own screen on click. onCreateView inflates the layout and calls init, which
 * registers account listeners, wires the header views and builds the shortcut row once. Each
 * onResume rebuilds the grid adapter from getPluginList and refreshes the header, fetching account
 * info again only after two minutes. For eligible accounts it also merges sub-message configs from
 * the server at most once a day, or every five minutes in debug. When the plugin list is still
 * empty, getPluginList starts one background DB load, and its callback onGetPluginItemFinish
 * re-runs getPluginList on the main thread.
 */
package com.alibaba.mobileim.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.account.AccountSubMsgPacker;
import com.alibaba.mobileim.channel.account.SubMsgConfig;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.EllipsizingTextView;
import com.alibaba.mobileim.fundamental.widget.NoScrollGridView;
import com.alibaba.mobileim.fundamental.widget.OffsetScrollView;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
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
import com.alibaba.mobileim.gingko.presenter.plugin.PluginItemManager;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileim.ui.chat.viewmanager.MyQrCodeView;
import com.alibaba.mobileim.ui.common.AsyncLoadImageViewTask;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.contact.view.LsPopupWindow;
import com.alibaba.mobileim.ui.plugin.PluginEventHelper;
import com.alibaba.mobileim.ui.plugin.PluginManageActivity;
import com.alibaba.mobileim.PluginSecondPageActivity;
import com.alibaba.mobileim.ui.plugin.adapter.PluginAdapter;
import com.alibaba.mobileim.ui.plugin.logistics_cainiao.LogisticsListActivity;
import com.alibaba.mobileim.ui.setting.avatar.HeadSaveHelper;
import com.alibaba.mobileim.ui.setting.avatar.IHeadImageView;
import com.alibaba.mobileim.ui.system.manager.CheckNewVersion;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.ui.thirdapp.UITransGate;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.ut.mini.UTAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TaoWorldFragment extends IMBaseFragment implements View.OnClickListener,
        ConversationManager.ISystemNotifyListener, PluginItemManager.IGetPluginItemNotify, IHeadImageView {
    private static final String TAG = "TaoWorldFragment";
    /**
     * Request code for SettingActivity; a RESULT_OK reply only triggers a slide transition in
     * onActivityResult.
     */
    private static final int REQUEST_SETTING = 255;
    /**
     * Request code for the intent returned by the plugin 59 action; a RESULT_OK reply sends a
     * tab-switch broadcast.
     */
    private static final int LS_REQUESTCODE = 123;
    private static final String PAGE_NAME = "WangXin_MyTab";
    private EgoAccount wxContext;
    private LsPopupWindow mMyQrCodePopupWindow;
    private WXNetworkImageView head;
    private TextView nameView;
    private TextView mAccountView;
    private ImageView mQrCodeView;
    private EllipsizingTextView settingSelfDesc;
    private HeadSaveHelper headSaveHelper;
    private Resources mResources;
    /**
     * Both handler and mHandler post to the main looper; callbacks that may arrive on other
     * threads use them before touching views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private IWangXinAccount mAccount;
    /**
     * Time of the last account info request in ms; starting at 0 makes the first onResume always
     * fetch.
     */
    private long lastUpdateProfileTime = 0;
    private int retryGetPluginCount = 0;
    private IConversationManager mConversationManager;
    private NoScrollGridView mGridView;
    /**
     * Grid data from getPluginList; may be null while the DB retry is pending, and a trailing null
     * entry stands for the plugin-management button.
     */
    private List<IWXPluginItem> mPluginList;
    private PluginAdapter mAdapter;
    /**
     * Shortcut row items, sorted with the same comparator as the grid; taken from the plugin
     * manager or, when it has none, from local defaults.
     */
    private List<PluginItem> mConfigPluginList;
    private OffsetScrollView mOffsetScrollView;
    private SubMsgConfigDAO configDao;
    
    private MsgConfigManager configManager = MsgConfigManager.getInstance();
    private View contentView;
    private Context context;
    private ContactHeadLoadHelper mHelper;
    /**
     * Width in px of each shortcut cell, computed once in updateConfigPluginView and reused after
     * that.
     */
    private int mShoppingPluginViewWidth;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by getPluginList only when it fell back to the local list; such a list gets no trailing
     * management entry.
     */
    private boolean isUseLocalPluginList = false;
    private LinearLayout mShoppingPluginLayout;
    /**
     * checkNameOverSize does nothing while this is true.
     */
    private volatile boolean isResetText = false;

    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view; init
        // reads contentView, so inflation must come first.
        contentView = inflater.inflate(R.layout.taoworld, container, false);
        init();
        return contentView;
    }
    
    @Override
    public void onDestroy() {
        // Removes the two listeners init added; the null check covers init returning early when
        // there is no account.
        if (mConversationManager != null) {
            mConversationManager.removeRewardListener(rewardNotify);
            mConversationManager.removeSystemNotifyListener(this);
        }
        super.onDestroy();
    }
    
    /**
     * Chooses how the header scrolls: the parallax offset on API 11+, or setOffSet, which swaps in
     * a static header, on older devices or when setOffsetPixel throws NoSuchMethodError.
     */
    private void profileUIAdapter() {
        if (mOffsetScrollView == null) {
            mOffsetScrollView = (OffsetScrollView) contentView.findViewById(R.id.parallax_scroll_view);
        }
        if(Build.VERSION.SDK_INT < 11) {
            setOffSet();
        } else {
            try {
                //"头图高度的三分之一视差滚动",所以偏移量乘以200，这里写死为200dpi
                int offset = (int) (200 * mResources.getDisplayMetrics().density/3);
                //由于OffsetScrollView在API>=11的版本中的SetOffsetPixel方法中调用了setX(),所以这里
                //在遇到老版本没有setX的机型时,会抛出异常.
                mOffsetScrollView.setOffsetPixel(-offset);
            } catch (NoSuchMethodError e) {
                    setOffSet();
              }
            }
    }
    
    /**
     * Replaces the head_block view with people_head_block_old, sized to head_block_height, then
     * turns the scroll offset off.
     */
    private void setOffSet() {
        LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.contact_profile_layout);
        layout.removeView(contentView.findViewById(R.id.head_block));
        RelativeLayout headBlockView = (RelativeLayout) this.getActivity().getLayoutInflater().inflate(R.layout.people_head_block_old, null);
        headBlockView.setLayoutParams(new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) mResources.getDimension(R.dimen.head_block_height)));
        // Index 0 keeps the replacement header above the rest of the profile layout.
        layout.addView(headBlockView, 0);
        try {
            mOffsetScrollView.setOffsetPixel(0);
        } catch (NoSuchMethodError e) {
            // This scroll view has no offset to turn off.
        }
    }
    
    @SuppressLint("NewApi")
    private void init() {
        mResources = getResources();
        // The application context outlives the activity; it is used later for preferences and
        // broadcasts from callbacks.
        this.context = this.getActivity().getApplication();
        mAccount = WangXinApi.getInstance().getAccount();
        // With no account, the listeners, header views, DAO and shortcut row are all left unset;
        // later methods check mAccount before using them.
        if (mAccount == null) {
            return;
        }
        wxContext = mAccount.getWXContext();
        mConversationManager = mAccount.getConversationManager();
        if (mConversationManager != null) {
            // Reward events refresh the grid, and system notifications are only logged; both are
            // removed in onDestroy.
            mConversationManager.addRewardListener(rewardNotify);
            mConversationManager.addSystemNotifyListener(this);
        }
        CheckNewVersion.getInstance();
        mShoppingPluginLayout = (LinearLayout) contentView.findViewById(R.id.shopping_plugin_layout);
        mOffsetScrollView = (OffsetScrollView) contentView.findViewById(R.id.parallax_scroll_view);
        mHelper = new ContactHeadLoadHelper(getActivity(), 1);
        // Avatar preview, camera and album choices from the head dialog, and activity results not
        // claimed here, are handed to this helper.
        headSaveHelper = new HeadSaveHelper(this.getActivity(),mAccount,WangXinApi.getInstance().getNetWorkState(),this,mOffsetScrollView);
        headSaveHelper.setHeadShape(1);
        headSaveHelper.setFragment(this);
        TextView mSettingTextView = (TextView) contentView.findViewById(R.id.setting);
        mSettingTextView.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= 9) {
            mOffsetScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // 实现视差滚动
        profileUIAdapter();
        head = (WXNetworkImageView) contentView.findViewById(R.id.people_head);
        head.isRecyclable = false;
        head.setOnClickListener(this);
        nameView = (TextView) contentView.findViewById(R.id.people_name);
        mAccountView = (TextView) contentView.findViewById(R.id.my_account);
        mQrCodeView = (ImageView) contentView.findViewById(R.id.qrcode_image);
        // Posted so the hit rect is read after layout; the parent's touch delegate widens the QR
        // icon's tap area by 30 dp on each side, e.g. 60 px each side at density 2.
        mQrCodeView.post(new Runnable() {
            public void run() {
                Rect rect = new Rect();
                mQrCodeView.getHitRect(rect);
                int touchOffset = DensityUtil.dip2px(getContext(), 30);
                rect.left -= touchOffset;
                rect.right += touchOffset;
                TouchDelegate touchDelegate = new TouchDelegate(rect, mQrCodeView);
                View view = (View) mQrCodeView.getParent();
                view.setTouchDelegate(touchDelegate);
            }
        });
        mQrCodeView.setOnClickListener(this);
        settingSelfDesc = (EllipsizingTextView) contentView.findViewById(R.id.people_desc);
        settingSelfDesc.setMaxLines(2);
        settingSelfDesc.setOnClickListener(this);
        // The provider URI is scoped to the account lid, so configDao reads and writes only this
        // account's sub-message configs.
        String configUri = String.format("content://com.alibaba.mobileim.gingko.model.provider/wx_sub_msg/%s",
                mAccount.getLid());
        configDao = new SubMsgConfigDAOImpl(IMChannel.getApplication(), configUri);
        // mAccount is known to be non-null here, but the plugin manager may still be null.
        if (mAccount != null && mAccount.getPluginItemManager() != null) {
            mConfigPluginList = mAccount.getPluginItemManager().getMyTabConfigPluginList();
        }
        // A missing or empty manager list falls back to the locally defined shortcut plugins.
        if (mConfigPluginList == null || mConfigPluginList.size() == 0) {
            mConfigPluginList = LocalPluginItemConfig.getInstance()
                    .getLocalMyTabConfigPluginList();
        }
        Collections.sort(mConfigPluginList, ComparatorUtils.taoworldPluginComparator);
        // updateConfigPluginView appends views without clearing, so it is called only here, once
        // per created view.
        updateConfigPluginView();
        ViewTreeObserver vto = nameView.getViewTreeObserver();
        // Re-checks the name on each layout pass, since the QR icon's right edge is only known
        // after layout.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                checkNameOverSize();
            }
        });
    }

    /**
     * Stores the per-account, per-plugin new-message flag for a known plugin, then rebuilds the
     * grid on the main thread; ids of zero or less and unknown plugins are ignored.
     */
    ConversationManager.IRewardNotify rewardNotify = new ConversationManager.IRewardNotify() {
    @Override
        public void rewardNotifyRefreshPluginItem(long pluginId,boolean hasNewMsg) {
            if (mAccount.getPluginItemManager() != null && pluginId > 0) {
                PluginItem item = (PluginItem) mAccount.getPluginItemManager()
                    .getPluginItem(pluginId);
                if (item != null) {
                    if (hasNewMsg) {
                        PrefsTools.setPluginNewMsgStatus(context, mAccount.getLid(),item.getPluginId(),
                                true);
                    } else {
                        PrefsTools.setPluginNewMsgStatus(context, mAccount.getLid(),item.getPluginId(),
                                false);
                    }
                    mHandler.post(new Runnable() {
                        public void run() {
                            // A null list means the DB retry is pending; the adapter keeps its old
                            // data until onGetPluginItemFinish refreshes it.
                            List<IWXPluginItem> list = getPluginList();
                            if (list != null) {
                                mPluginList = list;
                                mAdapter.setDateList(list);
                                mAdapter.notifyDataSetChangedWithAsyncLoad();
                            }
                        }
                    });
                }

            }
        }
    };

    /**
     * Runs initPluginItems on a pool thread and calls notify on that worker thread, so receivers
     * must switch threads themselves; with no account or manager, notify is never called.
     */
    private void getPluginItemsFromDB(final PluginItemManager.IGetPluginItemNotify notify) {
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                if (mAccount != null && mAccount.getPluginItemManager() != null) {
                    mAccount.getPluginItemManager().initPluginItems();
                    if (notify != null) {
                        notify.onGetPluginItemFinish();
                    }
                }
            }
        });
    }

    /**
     * Builds the grid list: fetch type-2 items, handle an empty result, filter, re-add the
     * seller-only item, sort, then append the management marker. It returns null only while the
     * one DB retry is pending or when the local fallback is also empty.
     */
    private List<IWXPluginItem> getPluginList() {
        // Reset on every call; only the local fallback path below sets it.
        isUseLocalPluginList = false;
        boolean isSeller = false;
        // Identity 0 counts as seller here, which controls whether the held-aside item is re-added
        // below.
        if ((mAccount != null && mAccount.isSeller())||
                (mAccount != null && mAccount.getUserIdentity() == 0)) {
            isSeller = true;
        }
        
        WxLog.d(TAG, "getPluginList: " + isSeller + " getUserIdentity: " + (mAccount != null ? mAccount
            .getUserIdentity() : "null"));
        List<IWXPluginItem> tmpList = new ArrayList<IWXPluginItem>();
        if (mAccount != null && mAccount.getPluginItemManager() != null) {
            tmpList = mAccount.getPluginItemManager().getWXPluginItemList(2);
        }
        WxLog.d(TAG, "getPluginList, pluginSize = " + tmpList);
        if (tmpList.size() == 0) {
            // getPluginRetryTimes starts at 1 and only decreases, so the DB load runs once per
            // fragment; its callback calls back here, and a list that is still empty then takes
            // the local fallback instead of retrying.
            if (getPluginRetryTimes > 0) {
                WxLog.d(TAG, "pluginList.size = 0, start getting pluginList from DB");
                getPluginItemsFromDB(this);
                getPluginRetryTimes--;
                return null;
            }
            // When stopUseLocalPlugins is true, the empty list goes on unchanged and ends up
            // holding only the trailing null.
            boolean stopUseLocalPlugins = PrefsTools.getBooleanPrefs(
                    TaoWorldFragment.this.getActivity(), "stopUseLocalPlugins", false);
            if(stopUseLocalPlugins == false){
            isUseLocalPluginList = true;
            WxLog.d(TAG, "getPluginList: isUseLocalPluginList = true");
            tmpList.addAll(LocalPluginItemConfig.getInstance().getLocalPluginList());
            if (tmpList.size() <= 0) {
            		return null;
			}
            }
        }
        // Both values are keyed by the short user id; plugin 1004 stays only if
        // HONGBAO_ENABLE_STATE is true or the server-create state equals 1.
        SharedPreferences hongbaoSharePrefers = IMPrefsTools.getPreferences(IMChannel.getApplication(),"HongbaoPrefs");
        boolean isShowHongbao = hongbaoSharePrefers.getBoolean("HONGBAO_ENABLE_STATE" + mUserContext.getShortUserId(), false);
        int isHongbaoServerCreate = hongbaoSharePrefers.getInt(mUserContext.getShortUserId() + "HongbaoServerCreateEnableState", 0);

        IWXPluginItem tmpPluginItem = null;
        // Walks backwards so remove(i) never shifts entries not yet visited. Uninstalled items
        // (status 0) are dropped, 73 is dropped below Jelly Bean, and 5003 or 3 is held aside.
        for (int i = tmpList.size() - 1; i >= 0; i--) {
            IWXPluginItem pluginItem = tmpList.get(i);
            if (pluginItem.getPluginInstallStatus() == 0) {
                tmpList.remove(i);
            } else if (pluginItem.getPluginId() == 73
                    && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                tmpList.remove(i);
            } else if (!isShowHongbao && isHongbaoServerCreate != 1 && pluginItem.getPluginId() == 1004) {
                tmpList.remove(i);
            }else if (pluginItem.getPluginId() == 5003
                    || pluginItem.getPluginId() == 3) {
                tmpPluginItem = tmpList.remove(i);
            }
        }

        // Held-aside item is restored only for sellers; the sort below decides its final position.
        if (tmpPluginItem != null && isSeller) {
            tmpList.add(tmpPluginItem);
        }

        PluginItemManager.checkToUninstallTaobaoSystemPlugin(mAccount,tmpList);
        
        if (tmpList.size() > 0) {
            Collections.sort(tmpList, ComparatorUtils.taoworldPluginComparator);
        }
        if (mAccount != null) {
            // Clears the plugin_need_fresh flag for this account once a list has been built.
            PrefsTools.setBooleanPrefs(context, "plugin_need_fresh" + mAccount.getLid(), false);
        }
        // onPluginItemClick treats the null entry as the management button, and getPluginStatus
        // and getPluginOK skip it; local fallback lists show no management entry.
        if(!isUseLocalPluginList)
            tmpList.add(null);//为了区分插件列表展示和插件管理按钮
        return tmpList;
    }

    /**
     * Folds the list into one number: id + 100 * install status + 10000 * isNew per item. For
     * example, id 9 with status 1 that is new gives 9 + 100 + 10000 = 10109. A null or empty list
     * gives 0.
     */
    private long getPluginStatus(List<IWXPluginItem> pluginList) {
        long code = 0;
        if (pluginList != null && !pluginList.isEmpty()) {
            for (IWXPluginItem pl : pluginList) {
                if (pl == null) {
                    continue;
                }
                code += pl.getPluginId();
                code += 100 * pl.getPluginInstallStatus();
                code += 10000 * pl.getPluginIsNew();
            }
        }
        return code;
    }
    
    private int getPluginRetryTimes = 1;//重试获取插件的次数，intent在插件列表为空时，主动获取一次插件，为避免死循环，之后设置为0次
    
    /**
     * A null item opens plugin management. Otherwise it clears the new-message state (flag and
     * related unread count) and the isNew mark, then routes: type 1 goes through UITransGate, and
     * other types pick a target by id and click param.
     */
    private void onPluginItemClick(IWXPluginItem pluginItem) {
        if(pluginItem == null) {//插件管理
            startActivity(new Intent(this.getActivity(), PluginManageActivity.class));
            UTWrapper.controlClick(PAGE_NAME, "ManagePlug");
        }else {
            // Reads the flag stored under "plugin_new_msg" plus the account lid and plugin id.
            boolean hasNewMsg = PrefsTools.getBooleanPrefs(context, "plugin_new_msg"
                    + mAccount.getLid() + pluginItem.getPluginId());
            if (hasNewMsg) {
                mAccount.getPluginItemManager().setPluginNotNewMsg(pluginItem.getPluginId());
                if (mAccount.getConversationManager() != null) {
                    mAccount.getConversationManager().clearRelatedConversationUnread(
                            pluginItem.getPluginId());
                }
            }
            if (pluginItem.getPluginIsNew() != 0) {
                mAccount.getPluginItemManager().setPluginNotNew(pluginItem.getPluginId());
            }
            if (pluginItem.getPluginType() == 1) {
                UITransGate.toPluginItemUI(this.getActivity(), mAccount.getSid(), pluginItem);
            } else {
                // Analytics only: ids 9 and 10 also send their pid. Routing is a separate if chain
                // below, so id 1 is both logged and opened.
                if (pluginItem.getPluginId() == 2L) {
                    UTWrapper.controlClick(PAGE_NAME, "SystemNotify");
                } else if (pluginItem.getPluginId() == 1) {
                    UTWrapper.controlClick(PAGE_NAME, "Logistics");
                } else if (pluginItem.getPluginId() == 9L) {
                    UTWrapper.controlClick(PAGE_NAME, "Plugin", "pid=" + pluginItem.getPluginId(), null, null);
                } else if (pluginItem.getPluginId() == 10L) {
                    UTWrapper.controlClick(PAGE_NAME, "Plugin", "pid=" + pluginItem.getPluginId(), null, null);
                } else if (pluginItem.getPluginId() == 45L) {//购物车
                    UTWrapper.controlClick(PAGE_NAME, "Button_ShoppingCart");
                } else if (pluginItem.getPluginId() == 46L) {//商品收藏
                    UTWrapper.controlClick(PAGE_NAME, "Button_Favorite");
                }
                // Plugin 59 with an empty click param does nothing on click.
                if(pluginItem.getPluginId() == 59) {
                   if (!TextUtils.isEmpty(pluginItem.getPluginClickParam())) {
                        ActionUtils.callSingleAction(getActivity(), pluginItem.getPluginClickParam(), mAccount.getWXContext(), new IActionCallback() {
                            @Override
                            public void onSuccess(Map<String, Object> result) {

                            }

                            @Override
                            public void onSuccessResultIntent(int resultCode, Intent data) {

                                // The intent the action hands back is started under
                                // LS_REQUESTCODE, so its RESULT_OK comes back to onActivityResult.
                                startActivityForResult(data, LS_REQUESTCODE);
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                            }
                        });
                    }
                } else if (pluginItem.getPluginId() == 1) { //物流助手
                    Intent intent = new Intent(this.getActivity(), LogisticsListActivity.class);
                    startActivity(intent);
                } else if (!TextUtils.isEmpty(pluginItem.getPluginClickParam())) {
                    PluginEventHelper.handleClickEvent(this.getActivity(), pluginItem, mUserContext);
                } else {//跳转到插件二级界面
                    Intent intent = new Intent(this.getActivity(), PluginSecondPageActivity.class);
                    intent.putExtra("KEY_PLUGIN_ID", pluginItem.getPluginId());
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.people_head) {
            showDialog(R.id.people_head);
        } else if (id == R.id.qrcode_image) {
            showMyQrCodePopupWindow();
            UTWrapper.controlClick(PAGE_NAME, "我tab下二维码icon点击次数");
        }
        else if (id == R.id.setting) {
            // Records dese_me_more as 1 and clears this account's settings new flag before
            // SettingActivity opens.
            PrefsTools.setIntPrefs(getActivity(), "dese_me_more", 1);
            if (wxContext != null)
                PrefsTools.setBooleanPrefs(getActivity(), wxContext.getID() + "_setting_new_flag",
                                           false);
            final Intent intent = new Intent(this.getActivity(), SettingActivity.class);
            startActivityForResult(intent, REQUEST_SETTING);
        }
    }

    /**
     * A new popup is made on each tap; the field keeps the latest one so onBackPressed can close
     * it.
     */
    private void showMyQrCodePopupWindow() {
        mMyQrCodePopupWindow = new LsPopupWindow(getActivity());
        mMyQrCodePopupWindow.setPopupWindowWidth(R.dimen.my_qrcode_width);
        mMyQrCodePopupWindow.initView(mQrCodeView, R.layout.login_account_qrcode,
                                                    R.dimen.my_qrcode_height, new LsPopupWindow.ViewInit() {
                                                        @Override
                                                        public void initView(View contentView) {
                                                            MyQrCodeView view = new MyQrCodeView(getActivity(), contentView);
                                                            view.initView();
                                                        }
                                                    });
        mMyQrCodePopupWindow.showPopUpWindow(Gravity.CENTER, 0, 0);
    }

    /**
     * Only the head id is handled; in the dialog, index 0 previews, 1 uses the camera, and any
     * other index uses the album.
     */
    private void showDialog(int id) {
        final Activity context = getActivity();
        switch (id) {
            case R.id.people_head:
                final String[] items = {
                        mResources.getString(R.string.preview_big_head_pic),
                        mResources.getString(R.string.set_photo_choice),
                        mResources.getString(R.string.set_album_choice)};
                final WxAlertDialog dialog = new WxAlertDialog.Builder(context).setTitle(
                        mResources.getString(R.string.set_head_title)).setItems(items,
                                                                                new DialogInterface.OnClickListener(){

                                                                                    @Override
                                                                                    public void onClick(DialogInterface dialog,int which){
                                                                                        if(which == 0) {
                                                                                            UTWrapper.controlClick(PAGE_NAME,"BigPreview");
                                                                                            headSaveHelper.showBigHeadWindow();
                                                                                        }else if(which == 1) {
                                                                                            UTWrapper.controlClick(PAGE_NAME,"Photo");
                                                                                            headSaveHelper.chooseCameraHead();
                                                                                        }else {
                                                                                            UTWrapper.controlClick(PAGE_NAME,"FromAlbum");
                                                                                            headSaveHelper.chooseAlbumHead();
                                                                                        }
                                                                                    }
                                                                                }).setNegativeButton(mResources.getString(R.string.cancel),new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog,int which){
                        dialog.cancel();
                    }
                }).create();
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_SETTING and LS_REQUESTCODE are handled only on RESULT_OK; every other result,
        // including those codes with other result codes, goes to headSaveHelper.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SETTING) {
            getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }else if (resultCode == Activity.RESULT_OK && requestCode == LS_REQUESTCODE) {
            Intent intent = new Intent("switch_tab");
            intent.putExtra("set_tab", "hangjia");
            // Sent through LocalBroadcastManager, so only receivers in this app process get the
            // switch_tab request.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            headSaveHelper.onActivityResult(requestCode,resultCode,data,1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with pageAppear in onResume so the page view covers only the visible time.
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this);
    }
        
    @Override
    public void onResume() {
        super.onResume();
        UTAnalytics.getInstance().getDefaultTracker().pageAppear(this);
        UTAnalytics.getInstance().getDefaultTracker().updatePageName(this,PAGE_NAME);
        Activity activity = getActivity();
        if (activity != null && activity instanceof MainTabActivity) {
            Intent intent = activity.getIntent();
            activity.getIntent().putExtra("caller", intent.getStringExtra("caller"));
            activity.getIntent().putExtra("backtip", intent.getStringExtra("backtip"));
        }

        if (mAccount != null)
            getActivity().setTitle(mAccount.getShowName());

        long currentTimeMillis = System.currentTimeMillis();
        // Example: 90 s after the last fetch nothing is requested; after 150 s (over 120000 ms) a
        // new request starts and the timestamp moves forward.
        if ((currentTimeMillis - lastUpdateProfileTime) > 120 * 1000 && mAccount != null) {
            lastUpdateProfileTime = currentTimeMillis;

            mAccount.getAccountInfo(new IWxCallback() {
                @Override
                public void onSuccess(Object... arg0) {
                    // The success callback may arrive off the main thread, so the header refresh
                    // and the updateSettings broadcast are posted to the main looper.
                    handler.post(new Runnable() {
                        public void run() {
                            resetUserInfo();
                            //通知刷新其他界面
                            context.sendBroadcast(new Intent(
                                    "com.alibaba.mobileim.updateSettings"));
                        }
                    });

                }

                @Override
                public void onProgress(int arg0) {
                }

                @Override
                public void onError(int erroCode, final String errorString) {
                }
            });
        }
        // Also refreshes from cached account data right away, so the header is filled before any
        // fetch returns.
        resetUserInfo();

        mPluginList = getPluginList();
        // A new adapter is made on each resume, possibly with a null list; onGetPluginItemFinish
        // later calls setDateList on it.
        mAdapter = new PluginAdapter(this.getActivity(), mPluginList,mAccount);
        mGridView = (NoScrollGridView) contentView.findViewById(R.id.plugin_layout);
        mGridView.setFocusable(false);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position indexes mPluginList directly, so every refresh path assigns mPluginList
                // and the adapter data together.
                IWXPluginItem pluginItem = mPluginList.get(position) ;
                onPluginItemClick(pluginItem);
            }

        });
        mGridView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                // Consumes only ACTION_MOVE, so dragging over the grid does nothing while down and
                // up still produce item clicks.
                return (ev.getAction() == MotionEvent.ACTION_MOVE);
            }
        });

        // If no item beyond ids 2, 13, 15 and 5003 is present, asks the manager to fetch all
        // plugin items, with this fragment as the finish callback.
        if (!getPluginOK(mPluginList) && mAccount != null) {

            final IPluginItemManager pluginItemManager = mAccount.getPluginItemManager();
            if (pluginItemManager instanceof PluginItemManager) {
                ((PluginItemManager) pluginItemManager).asyncGetAllPluginItems(this, true);
            }
        }
        // The sub-message sync runs only for accounts that are not employees or sellers and whose
        // identity is not 0.
        if (mAccount != null && !mAccount.isAliEmployee() && mAccount.getUserIdentity() != 0
            && !mAccount.isSeller()) {
            long time = PrefsTools.getLongPrefs(this.getActivity(), mAccount.getLid()+ "_submsg_sync_time", 0);
            // Example: a sync 10 hours ago gives 36000 s, under 86400, so it is skipped; after 25
            // hours (90000 s) it runs. A stored time of 0 always syncs.
            long subMsgSyncInSeconds = (currentTimeMillis - time)/1000;
            long syncPeroid = IMChannel.DEBUG ? 5*60 : 24*60*60;
            if (subMsgSyncInSeconds < syncPeroid) {
                if (configManager.getInited() && wxContext != null) {
                    PrefsTools.getBooleanPrefs(getActivity(), wxContext.getID() + "_setting_new_flag", false);
                }
            } else {
                HttpChannel.getInstance().asyncGetSubMsgInfo(mAccount.getWXContext(), new IWxCallback() {
                    
                    @Override
                    public void onSuccess(Object... result) {
                        if (result == null || result.length < 1 || result[0] == null) {
                            return;
                        }
                        String subMsgJsonContent = String.valueOf(result[0]);
                        // A stored sync time above 0 means configs were saved before. The first
                        // sync inserts the raw JSON, loads it into configManager and raises the
                        // show and new flags.
                        boolean isSubMsgSynced = PrefsTools.getLongPrefs(TaoWorldFragment.this.getActivity(), mAccount.getLid()+ "_submsg_sync_time", 0) > 0;
                        if (!isSubMsgSynced) {
                            boolean updateSuccess = configDao.insertConfigs(subMsgJsonContent);
                            if (!updateSuccess) return;
                            SubMsgConfigInfo configInfo = configDao.loadConfigInfo();
                            configManager.initContent(configInfo);
                            PrefsTools.setBooleanPrefs(TaoWorldFragment.this.getActivity(), mAccount.getLid()+ "_setting_submsg_show", true);
                            PrefsTools.setBooleanPrefs(TaoWorldFragment.this.getActivity(), mAccount.getLid()+ "_setting_new_flag", true);
                            PrefsTools.setBooleanPrefs(TaoWorldFragment.this.getActivity(), mAccount.getLid()+ "_new_flag", true);
                        } else {
                            // Later syncs merge the data, loading the stored config into memory
                            // first if configManager is not initialised.
                            if (!configManager.getInited()) {
                                SubMsgConfigInfo configInfo = configDao.loadConfigInfo();
                                if (configInfo == null) return;
                                configManager.initContent(configInfo);
                            }
                            SparseArray<SubMsgConfig> localConfigMap = configManager.getConfigMap();
                            SparseArray<SubMsgConfig> serverConfigMap = configDao.convertSubMsgConfigMap(subMsgJsonContent);
                            List<SubMsgConfig> finalSubMsgConfigs = new ArrayList<SubMsgConfig>();
                            boolean hasNewMsg = false;
                            // Uninstallable server configs keep the local isNew if known. One
                            // missing locally is new and marks its parents new, following pid
                            // until 0 or a missing parent. Example: 7 with pid 3, 3 with pid 1, 1
                            // with pid 0 marks 3 and 1 new. Other configs are kept as sent.
                            if (serverConfigMap.size() > 0) {
                                for (int i=0, size=serverConfigMap.size(); i<size; i++) {
                                    SubMsgConfig serverConfig = serverConfigMap.valueAt(i);
                                    if (serverConfig != null) {
                                        if (serverConfig==null || serverConfig.canUninstall) {
                                            SubMsgConfig myLocalConfig = localConfigMap.get(serverConfig.id.intValue());
                                            if (myLocalConfig != null) {
                                                serverConfig.isNew = myLocalConfig.isNew;
                                            } else {
                                                serverConfig.isNew = true;
                                                //是新配置时，父分享号也跟着变为新的
                                                int nextPid = serverConfig.pid;
                                                while (nextPid != 0) {
                                                    SubMsgConfig parentConfig = serverConfigMap.get(nextPid);
                                                    if (parentConfig != null) {
                                                        parentConfig.isNew = true;
                                                        nextPid = parentConfig.pid;
                                                    } else {
                                                        nextPid = 0;
                                                    }
                                                }
                                                hasNewMsg = true;
                                            }
                                            finalSubMsgConfigs.add(serverConfig);
                                        }else {
                                            finalSubMsgConfigs.add(serverConfig);
                                        }
                                    }
                                }
                                // _setting_new_flag is set true either way; only _new_flag follows
                                // whether any config was new.
                                if (hasNewMsg) {
                                    PrefsTools.setBooleanPrefs(TaoWorldFragment.this.getActivity(), mAccount.getLid()+ "_new_flag", true);
                                    PrefsTools.setBooleanPrefs(TaoWorldFragment.this.getActivity(), mAccount.getLid()+ "_setting_new_flag", true);
                                } else {
                                    PrefsTools.setBooleanPrefs(TaoWorldFragment.this.getActivity(), mAccount.getLid()+ "_new_flag", false);
                                    PrefsTools.setBooleanPrefs(TaoWorldFragment.this.getActivity(), mAccount.getLid()+ "_setting_new_flag", true);
                                }
                                PrefsTools.setBooleanPrefs(TaoWorldFragment.this.getActivity(), mAccount.getLid()+ "_setting_submsg_show", true);

                                // The merged list is repacked as JSON, written back to the same DB
                                // row and reloaded into configManager, so memory and storage
                                // match.
                                AccountSubMsgPacker subMsgPacker = new AccountSubMsgPacker();
                                subMsgPacker.addSubMsgConfigs(finalSubMsgConfigs);
                                subMsgJsonContent = subMsgPacker.packData();
                                configDao.updateSubMsgConfig(configManager.getDBId(), subMsgJsonContent);
                                SubMsgConfigInfo newConfigInfo = new SubMsgConfigInfo();
                                newConfigInfo.id = configManager.getDBId();
                                newConfigInfo.subMsgConfigContent = subMsgJsonContent;
                                configManager.initContent(newConfigInfo);
                            }
                        }
                        // Reached only for a usable response; the early returns above skip it, so
                        // the next eligible resume retries.
                        PrefsTools.setLongPrefs(IMChannel.getApplication(), mAccount.getLid()+ "_submsg_sync_time", System.currentTimeMillis());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                PrefsTools.getBooleanPrefs(TaoWorldFragment.this.getActivity(), mAccount.getLid()+ "_new_flag", false);
                            }
                        });
                    }
                    
                    @Override
                    public void onProgress(int progress) {
                        
                    }
                    
                    @Override
                    public void onError(int errCode, String desc) {
                        
                    }
                });
            }
        }
    }

    /**
     * True if any non-null item has an id other than 2, 13, 15 or 5003. Example: [2, 13, null]
     * gives false and [2, 45] gives true; a null or empty list gives false.
     */
    private boolean getPluginOK(List<IWXPluginItem> pluginList) {
        if (pluginList == null || pluginList.isEmpty()){
            return false;
        }
        for (IWXPluginItem pl : pluginList) {
        	if(pl == null){
        		continue;
        	}
            if (pl.getPluginId() != 2L && pl.getPluginId() != 13 && pl.getPluginId() != 15 && pl.getPluginId() != 5003) {
                return true;
            }
        }
        return false;
    }

    private void resetUserInfo() {
        refreshSelfDesc();
        refreshHead();
    }

    /**
     * Shows the cached avatar if it has a real size; otherwise it shows a circular default and
     * loads the avatar path in the background into the cache and the head view.
     */
    private void refreshHead() {
        BitmapCache cache = BitmapCache.getInstance(1);
        if (mAccount != null && cache != null && head != null) {
            String filePath = mAccount.getAvatarPath();
            Bitmap bm = cache.get(filePath);
            if (bm != null && bm.getHeight() > 0 && bm.getWidth() > 0) {
                head.setImageBitmap(bm);
            } else {
                Bitmap tmpIcon = BitmapFactory.decodeResource(mResources, R.drawable.head_default);
                if (tmpIcon != null) {
                    Bitmap bitmap = ImageUtils.getCircleBitmap(tmpIcon, tmpIcon.getWidth() / 2);
                    head.setImageBitmap(bitmap);
                    tmpIcon.recycle();
                    AsyncLoadImageViewTask task = new AsyncLoadImageViewTask(
                            cache, head,wxContext,
                            true, 1);
                    task.execute(new String[] {
                            filePath
                    });
                }
            }
        }
    }

    /**
     * Skipped once the activity is gone or finishing; both text views show the prefix plus the
     * short user id, and an empty signature falls back to default_people_desc.
     */
    private void refreshSelfDesc() {
        if (mAccount == null || settingSelfDesc == null)
            return;
        if(getActivity() == null || getActivity().isFinishing())
            return;
        if(nameView != null && mAccountView != null) {
            String prefixAccount = getResources().getString(R.string.my_account);
            nameView.setText(prefixAccount+ AccountUtils.getShortUserID(mAccount.getLid()));
            mAccountView.setText(prefixAccount+ AccountUtils.getShortUserID(mAccount.getLid()));
        }
        String desc = mAccount.getSignatures();
        if (TextUtils.isEmpty(desc)) {
            desc = mResources.getString(R.string.default_people_desc);
        }
        settingSelfDesc.setText(desc);

    }


    /**
     * When the QR icon's right edge passes screen width minus 20 px, the name wraps onto two
     * lines: the prefix, then the show name, or the short id if the show name is empty.
     */
    private boolean checkNameOverSize() {
        boolean overSize = false;
        if (mQrCodeView != null && nameView != null && mAccount != null && !isResetText) {
            if (mQrCodeView.getRight() > DensityUtil.getScreenWidth() - 20) {
                String prefixAccount = getResources().getString(R.string.my_account);
                if (!TextUtils.isEmpty(mAccount.getShowName())) {
                    nameView.setText(prefixAccount + "\n" + mAccount.getShowName());

                } else {
                    nameView.setText(prefixAccount + "\n" + AccountUtils.getShortUserID(mAccount.getLid()));
                }
                overSize = true;
            }
        }
        return overSize;
    }
    
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        head.setImageBitmap(bitmap);
    }

    @Override
    public void setImagePath(String serverPath) {

    }

    @Override
    public void setServerPath(String path) {

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onGetPluginItemFinish() {
        if (handler != null) {
            handler.post(new Runnable() {
                public void run() {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                                mPluginList = getPluginList();
                            if (mPluginList != null) {
                                WxLog.d(TAG, "onGetPluginItemFinish, pluginSize = " + mPluginList.size());
                                mAdapter.setDateList(mPluginList);
                                mAdapter.notifyDataSetChangedWithAsyncLoad();
                            }
                        }
                    });

                }
            });
        }
    }

    @Override
    public void onSystemNotifyComing(int type, String content) {
        int k = getClass().getName().lastIndexOf('.');
        if (k > -1 && k < getClass().getName().length() - 1) {
            WxLog.d("deselog", "currentFragmentName = " + getClass().getName().substring(k + 1));
        }
    }

    /**
     * Example: a 1080 px display with 4 items gives 270 px cells; the width is computed only while
     * it is still 0.
     */
    private synchronized void updateConfigPluginView() {
        if (mConfigPluginList != null && mConfigPluginList.size() > 0) {
            if (mShoppingPluginViewWidth == 0) {
                int displayWidth = getActivity().getWindowManager().getDefaultDisplay()
                        .getWidth();

                if (displayWidth > 0 && mConfigPluginList.size() > 0) {
                    mShoppingPluginViewWidth = displayWidth / mConfigPluginList.size();
                }
            }
            synchronized (mConfigPluginList) {
                for (final PluginItem item : mConfigPluginList) {
                    View pluginView = getPluginView(item);
                    mShoppingPluginLayout.addView(pluginView);
                }
            }

            mShoppingPluginLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The icon comes from a bundled resource id when non-zero, otherwise it is loaded from the
     * logo path with plugin_default as the placeholder. Clicks use the same routing as the grid.
     */
    private View getPluginView(final PluginItem item) {
        View contentView = View.inflate(getActivity(), R.layout.plugin_item, null);
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(mShoppingPluginViewWidth,
                LinearLayout.LayoutParams.MATCH_PARENT));
        contentView.setBackgroundDrawable(null);

        TextView name = (TextView) contentView.findViewById(R.id.plugin_name);
        ImageView logo = (ImageView) contentView.findViewById(R.id.plugin_icon);
        name.setText(item.getPluginName());
        name.setTextSize(11);
        if (item.getPluginLogoId() != 0) {
            logo.setImageDrawable(mResources.getDrawable(item.getPluginLogoId()));
        } else {
            Bitmap defaultIcon = BitmapFactory
                    .decodeResource(mResources, R.drawable.plugin_default);
            mHelper.setHeadViewWithPath(logo, item.getPluginLogo(), defaultIcon);
        }

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPluginItemClick(item);
            }
        });

        return contentView;

    }

    @Override
    public void onShow() {
    }


    @Override
    public boolean onBackPressed() {
        boolean result = false;
        if (headSaveHelper != null && headSaveHelper.hideBigHeadWindow()) {
            result = true;
        }else if(mMyQrCodePopupWindow != null && mMyQrCodePopupWindow.isShowing()) {
            mMyQrCodePopupWindow.hidePopUpWindow();
            result =  true;
        }
        return result;
    }

}
