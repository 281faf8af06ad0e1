/*
 * Shows the account settings screen as a list of setting items. Each item click opens a
 * sub-screen, toggles a stored preference, or confirms a destructive action through a managed
 * dialog. init builds the list, starts a background cache-size scan and registers two broadcast
 * receivers, which onDestroy unregisters. onResume refreshes the About dot, the online-status row
 * and the subscribe row each time the screen returns. Cache size, cache clearing and message
 * deletion share the item fields and post their results back through one main-thread handler.
 * Logging out hands a LOGOUT result to the caller, and a NOTIFY_LOGOUT broadcast closes the
 * screen.
 */
package com.alibaba.mobileim.ui.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.plugin.PluginItem;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.kit.common.IMPushNotificationHandler;
import com.alibaba.mobileim.ui.chat.PushNotificationHandler;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.Utility;
import com.alibaba.mobileim.ui.contact.BlacklistActivity;
import com.alibaba.mobileim.ui.plugin.PluginEvent;
import com.alibaba.mobileim.ui.plugin.PluginEventHelper;
import com.alibaba.mobileim.ui.system.manager.CheckNewVersion;
import com.alibaba.mobileim.ui.system.manager.UpdateManagerEx;
import com.alibaba.mobileim.ui.windvane.CustomHybridActivity;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.util.MsgArriveRateStatisticsManager;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.ta.utdid2.device.UTDevice;
import com.taobao.login4android.Login;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;
import com.taobao.qui.component.menuitem.CoMenuItemListView;
import com.taobao.qui.component.menuitem.CoMenuItemListView.OnItemClickListener;
import com.taobao.qui.component.menuitem.CoMenuItemListView.SettingItem;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements View.OnClickListener,OnItemClickListener {
    private static final String TAG = "SettingActivity";
    /**
     * Extra key set to true in the result intent by logout(), so the activity that started this
     * screen can tell a logout from a plain back press.
     */
    public static final String LOGOUT = "logout";

    /**
     * Item ids read back in onItemClick. ID_SETTING_CLEAR_CACHE and ID_SETTING_CLEAR_MSG also
     * serve as dialog ids for showDialog and onCreateDialog.
     */
    private static final int ID_SETTING_PROFILE = 0;
    private static final int ID_SETTING_STATUS = 1;
    private static final int ID_SETTING_MSG = 2;
    private static final int ID_SETTING_PRIVACY = 3;
    private static final int ID_SETTING_BLACK_LIST = 4;
    private static final int ID_SETTING_SHOW_WX_ICON = 5;
    private static final int ID_SETTING_SEND_MSG_ENTER = 6;
    private static final int ID_SETTING_COMPLAINT = 7;
    private static final int ID_SETTING_FEEDBACK = 8;
    private static final int ID_SETTING_ABOUT_WX = 9;
    private static final int ID_SETTING_CLEAR_CACHE = 10;
    private static final int ID_SETTING_CLEAR_MSG = 11;
    private static final int ID_SETTING_SUBSCRIBE_MSG = 12;
    private static final int ID_SETTING_WRITE_OFF = 13;

    /**
     * The items that later code refreshes by position are kept in fields, and
     * settingsItemList.indexOf finds their current row. The position changes when onResume removes
     * subscribeItem.
     */
    private CoMenuItemListView coMenuItemListView;
    private List<CoMenuItemListView.SettingItem> settingsItemList;
    private CoMenuItemListView.SettingItem onlineStatusItem;
    private CoMenuItemListView.SettingItem clearCacheItem;
    private CoMenuItemListView.SettingItem aboutWxItem;
    private CoMenuItemListView.SettingItem messageItem;
    private CoMenuItemListView.SettingItem subscribeItem;

    private IWangXinAccount mAccount;
    /**
     * Bound to the main looper, so background runnables can post list and dialog updates through
     * it.
     */
    private Handler mUIHandler=new Handler(Looper.getMainLooper());
    private ProgressDialog mDialog;
    /**
     * Root directory that both the size scan and clearCache walk. Clearing the cache removes every
     * file beneath it.
     */
    private String mCachePath = Constants.rootPath;
    /**
     * Set once in init and read again in each onResume, so the About dot does not pick up a
     * new-version result that appears while the screen stays alive.
     */
    private boolean mHasNewVersion;

    private static final String FEED_BACK_SUCCESS = "FeedBackSuccess";
    /**
     * Registered on the local broadcast manager for FEED_BACK_SUCCESS. When it fires, it uploads
     * the client log for the current account.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The device-id lookup sits in its own try block so that an exception there cannot
            // stop the log upload below.
            try {
                WxLog.d("SettingActivity", "Device Info: Utdid = " + UTDevice.getUtdid(context));
            } catch (Exception e) {
                WxLog.e("SettingActivity", "onReceive: " + e);
            }
            // The callback only logs the outcome; a failed upload does nothing on screen.
            WxLog.uploadIMLog(mAccount.getAccount(), new IWxCallback() {
                @Override
                public void onSuccess(Object... arg0) {
                    WxLog.v("uploadIMLog", "uploadIMLog success!");
                }
                @Override
                public void onProgress(int arg0) {
                }
                @Override
                public void onError(int arg0, String arg1) {
                    WxLog.e("uploadIMLog", "uploadIMLog error :code : " + arg0 + " info : " + arg1);
                }
            });
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page tracking is turned on only in non-debug builds.
        if(!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage("WangXin_Setup");
        }
        setContentView(R.layout.setting);
        // init depends on setContentView having run, because it looks up the list view and the
        // logout button.
        init();
    }

    private void init(){
        setTitle(R.string.setting);
        setBackListener();
        // The account must be fetched before initSettingItems, which reads its online state to
        // fill the status row.
        mAccount = WangXinApi.getInstance().getAccount();
        initSettingItems();
        // The scan runs on the thread pool, so the cache row first appears without a size, and
        // "NMB" fills in later.
        updateCacheSize();
        findViewById(R.id.setting_logout).setOnClickListener(this);

        // 有新版本时在"关于"项上显示红点
        mHasNewVersion = CheckNewVersion.getInstance().isHasNewVersion() || UpdateManagerEx.getInstance().checkUpdate(this);
        // The || short-circuits, so UpdateManagerEx.checkUpdate runs only when CheckNewVersion
        // reports no new version.
        if (mHasNewVersion){
            // onResume runs after this and sets the drawable again from mHasNewVersion. The
            // dot finally shown therefore follows the new-version state.
            aboutWxItem.setSettingRightDrawable(getResources().getDrawable(R.drawable.red_pointer));
            coMenuItemListView.notifyDataItemChanged(settingsItemList.indexOf(aboutWxItem));
        }
        // mReceiver listens only on the local broadcast manager, so only in-process senders of
        // FEED_BACK_SUCCESS reach it.
        IntentFilter deFilter = new IntentFilter();
        deFilter.addAction(FEED_BACK_SUCCESS);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, deFilter);
        // Both registrations here are matched by the unregister calls in onDestroy.
        LoginBroadcastHelper.registerLoginReceiver(this, mLoginReceiver);

    }
    private void initSettingItems(){
        coMenuItemListView = (CoMenuItemListView) findViewById(R.id.setting_items_list_view);
        // Row order is the order of the add calls below. Types 1 and 0 are used for plain and
        // checkable rows: type-0 rows carry a checked state that onItemClick stores.
        settingsItemList = new ArrayList<>();

        // 分隔项，整个列表共用同一个实例
        SettingItem settingItemSeparator = new SettingItem();
        // Because the same separator object is added several times, indexOf on it would always
        // return the first position. Only the named item fields are ever looked up by index.
        settingItemSeparator.setType(3);
        settingsItemList.add(settingItemSeparator);


        SettingItem settingItemProfile = new SettingItem();
        settingItemProfile.setId(ID_SETTING_PROFILE)
                .setType(1)
                .setSettingText(getResources().getString(R.string.setting_profile))
                .setSettingRightDrawable(getResources().getDrawable(R.drawable.qrcode_icon));
        settingsItemList.add(settingItemProfile);

        // Only the online and stealth states get text and an icon here. Any other state leaves the
        // row blank until updateAccountOnlineStatus runs in onResume.
        onlineStatusItem = new SettingItem();
        onlineStatusItem.setId(ID_SETTING_STATUS)
                .setType(1)
                .setSettingText(getResources().getString(R.string.setting_account_status));
        if(mAccount.getOnLineState() == WXType.WXOnlineState.online){
            onlineStatusItem.setSettingRightText(getResources().getString(R.string.online))
                .setSettingRightDrawable(getResources().getDrawable(R.drawable.status_online));
        }else if(mAccount.getOnLineState() == WXType.WXOnlineState.stealth){
            onlineStatusItem.setSettingRightText(getResources().getString(R.string.stealth))
                    .setSettingRightDrawable(getResources().getDrawable(R.drawable.status_stealth));
        }
        settingsItemList.add(onlineStatusItem);

        // Separators split the list into groups: account, messages and privacy options, help and
        // info, and data clearing.
        settingsItemList.add(settingItemSeparator);

        messageItem = new SettingItem();
        messageItem.setId(ID_SETTING_MSG)
                .setType(1)
                .setSettingText(getResources().getString(R.string.setting_newmsg_remind));
        settingsItemList.add(messageItem);

        // Always added here, but onResume may remove it from the list again.
        subscribeItem = new SettingItem();
        subscribeItem.setId(ID_SETTING_SUBSCRIBE_MSG)
                .setType(1)
                .setSettingText(getResources().getString(R.string.setting_subscribe_msg));
        settingsItemList.add(subscribeItem);

        SettingItem privacyItem = new SettingItem();
        privacyItem.setId(ID_SETTING_PRIVACY)
                .setType(1)
                .setSettingText(getResources().getString(R.string.setting_privacy));
        settingsItemList.add(privacyItem);

        SettingItem blackListItem = new SettingItem();
        blackListItem.setId(ID_SETTING_BLACK_LIST)
                .setType(1)
                .setSettingText(getResources().getString(R.string.blacklist));
        settingsItemList.add(blackListItem);

        //注销功能对接
        SettingItem writeOffItem = new SettingItem();
        writeOffItem.setId(ID_SETTING_WRITE_OFF)
                .setType(1)
                .setSettingText(getResources().getString(R.string.write_off));
        settingsItemList.add(writeOffItem);

        SettingItem showWxIconItem = new SettingItem();
        // The checked state starts from the "settingShowOnline" preference, default false.
        // onItemClick writes the same key back.
        showWxIconItem.setId(ID_SETTING_SHOW_WX_ICON)
                .setType(0)
                .setSettingText(getResources().getString(R.string.show_online))
                .setChecked(PrefsTools.getBooleanPrefs(this, "settingShowOnline", false));
        settingsItemList.add(showWxIconItem);

        SettingItem sendMsgOnReturnItem = new SettingItem();
        // Backed by the "settingReturnSendMsg" preference in the same way as the row above.
        sendMsgOnReturnItem.setId(ID_SETTING_SEND_MSG_ENTER)
                .setType(0)
                .setSettingText(getResources().getString(R.string.send_msg_on_return))
                .setChecked(PrefsTools.getBooleanPrefs(this, "settingReturnSendMsg", false));
        settingsItemList.add(sendMsgOnReturnItem);

        settingsItemList.add(settingItemSeparator);

        SettingItem settingComplaints = new SettingItem();
        settingComplaints.setId(ID_SETTING_COMPLAINT)
                .setType(1)
                .setSettingText(getResources().getString(R.string.setting_complaints));
        settingsItemList.add(settingComplaints);

        SettingItem feedbackItem = new SettingItem();
        feedbackItem.setId(ID_SETTING_FEEDBACK)
                .setType(1)
                .setSettingText(getResources().getString(R.string.setting_feedback));
        settingsItemList.add(feedbackItem);

        aboutWxItem = new SettingItem();
        aboutWxItem.setId(ID_SETTING_ABOUT_WX)
                .setType(1)
                .setSettingText(getResources().getString(R.string.setting_about));

        settingsItemList.add(aboutWxItem);

        settingsItemList.add(settingItemSeparator);

        clearCacheItem = new SettingItem();
        clearCacheItem.setId(ID_SETTING_CLEAR_CACHE)
                .setType(1)
                .setSettingText(getResources().getString(R.string.clear_cache));
        settingsItemList.add(clearCacheItem);

        // The only row with type 2. A click shows the clear-all-messages confirmation dialog.
        SettingItem settingItemClearMsg = new SettingItem();
        settingItemClearMsg.setId(ID_SETTING_CLEAR_MSG)
                .setType(2)
                .setSettingText(getResources().getString(R.string.setting_clear_all_msg));
        settingsItemList.add(settingItemClearMsg);

        settingsItemList.add(settingItemSeparator);
        // The list view is given the finished list. Later removals from settingsItemList are
        // followed by notifyDataSetChanged so the view matches.
        coMenuItemListView.initSettingItems(settingsItemList);
        coMenuItemListView.setOnItemClickListener(this);

    }
    /**
     * 在后台线程计算缓存大小，然后在主线程刷新显示
     */
    private void updateCacheSize(){
        // Used both for the first display and after a failed clearCache, because a partial delete
        // leaves a different size.
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            
            @Override
            public void run() {
                File file = new File(mCachePath);
                final double fileSize = getDirSize(file);
                // The item and list view may only be changed on the main thread, so the result is
                // handed over through mUIHandler.
                mUIHandler.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        // The cast drops the fraction. For example 12.7 becomes "12MB", and
                        // anything under 1 MB shows "0MB".
                        clearCacheItem.setSettingRightText((int) fileSize + "MB");
                        coMenuItemListView.notifyDataItemChanged(settingsItemList.indexOf(clearCacheItem));
                    }
                });
            }
        });
                
    }
    /**
     * 取得文件夹大小，单位MB
     *
     * @param file 文件或文件夹
     * @return 大小，单位MB
     */
    private double getDirSize(File file) {
        // Sums file lengths recursively and converts each file to megabytes. A 3,145,728-byte file
        // gives 3145728 / 1024 / 1024 = 3.0.
        double size = 0;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                // listFiles returns null when the directory cannot be read. That directory then
                // counts as 0 without stopping the walk.
                if (children != null) {
                    for (File f : children) {
                        size += getDirSize(f);
                    }
                }
                return size;
            } else {// 如果是文件则直接返回其大小,以“m”为单位
                double fileSize = file.length();
                size = fileSize / 1024.0 / 1024.0;
                return size;
            }
        } else {
            // A missing path is not an error here; it just yields 0, so the cache row shows "0MB".
            System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
        }
        return size;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The About dot follows the new-version state found in init.
        if(mHasNewVersion){
            // This refresh runs on every resume, so returning from the About screen redraws the
            // row from the flag set in init.
            aboutWxItem.setSettingRightDrawable(getResources().getDrawable(R.drawable.red_pointer));
        }else{
            aboutWxItem.setSettingRightDrawable(null);
        }
        coMenuItemListView.notifyDataItemChanged(settingsItemList.indexOf(aboutWxItem));
        // Online status can change while a sub-screen is open, so it is re-read on each resume.
        updateAccountOnlineStatus();
        // The subscribe row is kept only for a non-null account with a non-zero user identity that
        // fails both isAliEmployee and isSeller, and whose per-account show flag is set.
        if (mAccount != null && !mAccount.isAliEmployee() && mAccount.getUserIdentity() != 0 && !mAccount.isSeller()){
            // Both preference keys are prefixed with the account's lid, so each logged-in account
            // keeps its own show flag and new-item flag.
            if (PrefsTools.getBooleanPrefs(this, mAccount.getLid()+ "_setting_submsg_show",false)){
                if (PrefsTools.getBooleanPrefs(this, mAccount.getLid()+ "_new_flag",false)){
                    subscribeItem.setSettingRightDrawable(getResources().getDrawable(R.drawable.red_pointer));
                }else {
                    subscribeItem.setSettingRightDrawable(null);
                }
            }else {
                // Nothing in this activity adds the item back, so once removed it stays hidden for
                // the life of the screen. Removing an item that is already gone changes nothing.
                settingsItemList.remove(subscribeItem);
                coMenuItemListView.notifyDataSetChanged();
            }
        }else {
            settingsItemList.remove(subscribeItem);
            coMenuItemListView.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View v, SettingItem item, int position) {
        // Dispatches on the item id, not the position, so removing the subscribe row does not
        // shift which action a row runs.
        int settingId = item.getId();
        if(settingId == ID_SETTING_PROFILE){
            TBS.Adv.ctrlClicked("Page_WangXin_Setup", CT.Button, "Button_Myinfo");
            Intent intentProfile = new Intent(this, SettingProfileActivity.class);
            startActivity(intentProfile);
        }else if(settingId == ID_SETTING_STATUS){
            Intent intentStatus = new Intent(this, SettingAccountManageActivity.class);
            startActivity(intentStatus);
        }else if(settingId == ID_SETTING_MSG){
            TBS.Adv.ctrlClicked("WangXin_Setup", CT.Button, "News");
            Intent intentMessageRemind = new Intent(this, SettingNewMsgRemindActivity.class);
            startActivity(intentMessageRemind);
        }else if(settingId == ID_SETTING_SUBSCRIBE_MSG){
            // The new-item flag is cleared before the screen opens, so the dot will not come back
            // on the next onResume. Request code 100 is matched in onActivityResult.
            TBS.Adv.ctrlClicked("Page_WangXin_Setup", CT.Button, "NewsSubscribe");
            // 标志位 置成false
            PrefsTools.setBooleanPrefs(this, mAccount.getLid() + "_new_flag", false);
            Intent intent = new Intent(this, SubMsgConfigActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("pid", 0);
            intent.putExtras(bundle);
            startActivityForResult(intent, 100);
        }else if(settingId == ID_SETTING_PRIVACY){
            TBS.Adv.ctrlClicked("WangXin_Setup", CT.Button, "SetupPrivacy");
            Intent intentPrivacy = new Intent(this, SettingPrivacyActivity.class);
            startActivity(intentPrivacy);
        }else if(settingId == ID_SETTING_BLACK_LIST){
            TBS.Adv.ctrlClicked("WangXin_Setup", CT.Button, "Blacklist");
            Intent intentBlacklist = new Intent(this, BlacklistActivity.class);
            startActivity(intentBlacklist);
        }else if(settingId == ID_SETTING_SHOW_WX_ICON){
            // The item's checked state at click time is stored as is under the key that
            // initSettingItems reads.
            if(item.isChecked()){
                PrefsTools.setBooleanPrefs(this, "settingShowOnline", true);
                TBS.Adv.ctrlClicked("WangXin_Setup", CT.Button, "ViewWxicon");
            }else{
                TBS.Adv.ctrlClicked("WangXin_Setup", CT.Button, "NotViewWxicon");
                PrefsTools.setBooleanPrefs(this, "settingShowOnline", false);
            }
        }else if(settingId == ID_SETTING_SEND_MSG_ENTER){
            if(item.isChecked()){
                PrefsTools.setBooleanPrefs(this, "settingReturnSendMsg", true);
            }else{
                PrefsTools.setBooleanPrefs(this, "settingReturnSendMsg", false);
            }
        }else if(settingId == ID_SETTING_COMPLAINT){
            handleSettingComplaintsClick();
        }else if(settingId == ID_SETTING_FEEDBACK){
            TBS.Adv.ctrlClicked("WangXin_Setup", CT.Button, "Feedback");
            // The feedback page opens in the hybrid web screen with login required and the
            // navigation bar hidden.
            Intent intentWebView = new Intent(this,CustomHybridActivity.class);
            intentWebView.putExtra("URL", "https://feedback.example/h5/m/feedbacks?productId=170&source=szfk");
            intentWebView.putExtra("needLogin", true);
            intentWebView.putExtra("need_show_nav",false);
            startActivity(intentWebView);
        }else if(settingId == ID_SETTING_ABOUT_WX){
            TBS.Adv.ctrlClicked("WangXin_Setup", CT.Button, "AboutWx");
            // Stores 1 under "dese_setting_about" when the About row is opened.
            PrefsTools.setIntPrefs(this, "dese_setting_about", 1);
            Intent intentAbout = new Intent(this, SettingAboutActivity.class);
            startActivity(intentAbout);
        }else if(settingId==ID_SETTING_CLEAR_CACHE){
            // showDialog routes to onCreateDialog using this item id as the dialog id.
            showDialog(SettingActivity.ID_SETTING_CLEAR_CACHE);
        }else if(settingId==ID_SETTING_CLEAR_MSG){
            showDialog(SettingActivity.ID_SETTING_CLEAR_MSG);
        } else if (settingId == ID_SETTING_WRITE_OFF) {
            // The write-off page opens in the same hybrid web screen, with a title string and
            // need_trans set to false.
            Intent intentWriteoff = new Intent(this, CustomHybridActivity.class);
            intentWriteoff.putExtra("URL", "https://passport.example" +
                    "/ac/h5/cancel_account.htm?fromSite=0");
            intentWriteoff.putExtra("title", getString(R.string.write_off_msg));
            intentWriteoff.putExtra("need_trans", false);
            startActivity(intentWriteoff);
        }
    }
    
    @Override
    public void onClick(View v) {
        // The logout button is a separate view outside the item list, so it comes through
        // View.OnClickListener instead of onItemClick.
        if (v.getId() == R.id.setting_logout) {
            TBS.Adv.ctrlClicked("WangXin_Setup", CT.Button, "Quit");
            showDialog(R.id.setting_logout);
        }
    }

    private void handleSettingComplaintsClick(){
        // Looks up plugin item 31 from the account's plugin manager. If the item, the parsed event
        // or the resulting intent is null, the click does nothing.
        PluginItem pluginItem = (PluginItem) mAccount.getPluginItemManager().getPluginItem(31L);
        if(pluginItem != null){
            PluginEvent event = PluginEvent.parsePluginEvent(pluginItem);
            if (event != null) {
                Intent intent = PluginEventHelper.getHandleClickEvent(this, event);
                if(intent != null){
                    startActivity(intent);
                }

            }
        }
    }

    /**
     * Called by the framework on the first showDialog for each id; managed dialogs are then reused
     * for later calls with the same id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        // The logout dialog is keyed by the button's view id, while the two clearing dialogs use
        // the item ids.
        if (id == R.id.setting_logout) {
            WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.quit_confirm))
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            TBS.Adv.ctrlClicked("WangXin_Setup", CT.Button, "QuitSure");
                            logout();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    });
            dialog = builder.create();
        }else if(id==SettingActivity.ID_SETTING_CLEAR_MSG){
            // Not cancelable, so only the two buttons close it. The positive button deletes every
            // conversation.
            WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.clear_msg_confirm))
                    .setCancelable(false)
                    .setPositiveButton(R.string.setting_clear_all_msg, new DialogInterface.OnClickListener() {                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TBS.Adv.ctrlClicked("设置tab", CT.Check, "确定删除全部消息");
                            deleteAllMsg();
                        }                        
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    });
            
            dialog = builder.create();            
        }else if(id==SettingActivity.ID_SETTING_CLEAR_CACHE){
            // Confirming this dialog starts clearCache. Cancel only dismisses.
            WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.clear_cache_confirm))
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TBS.Adv.ctrlClicked("Page_WangXin_Setup", CT.Check, "Button_ClearCache");
                            clearCache();
                        }                        
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                        }
                    });
            dialog = builder.create();  
        } else {
            // Any other id goes to the base Activity implementation.
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    private void deleteAllMsg(){
    	// Deletes conversations in the conversation service first, then in the account's own
    	// conversation manager when an account exists.
    	WangXinApi.getInstance().getIMKit().getConversationService().deleteAllConversation();
        if(mAccount!=null) {
            mAccount.getConversationManager().removeAllConversation();
        }        
        // Clears the push notifications so none still point at the deleted messages.
        PushNotificationHandler.getInstance().cancelNotification();
    }
    
    private void clearCache(){
        // The progress dialog stays up until the background delete posts its result.
        baseShowProgressDialog();
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {            
            @Override
            public void run() {
                // The walk runs off the main thread because the cache tree may be large.
                final boolean ret=deleteDir(new File(mCachePath));
                mUIHandler.post(new Runnable() {                    
                    @Override
                    public void run() {
                        baseDismissProgressDialog();
                        // On success the size text is cleared. On failure the size is rescanned,
                        // because some files may already be gone.
                        if (ret) {
                            clearCacheItem.setSettingRightText("");
                            NotificationUtils.showToast(getResources()
                                    .getString(R.string.clear_cache_success), SettingActivity.this);
                            TBS.Adv.ctrlClicked("Page_WangXin_Setup", CT.Button, "Button_ClearCacheOK");
                            coMenuItemListView.notifyDataItemChanged(settingsItemList.indexOf(clearCacheItem));
                        } else {
                            updateCacheSize();
                        }
                    }
                });                
            }
        });
    }
    
    // 递归删除目录下的文件，目录本身保留
    private static boolean deleteDir(File dir) {
        // Directories are walked and kept, and only plain files are deleted. An empty directory
        // returns true.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children!=null) {
                for (int i = 0; i < children.length; i++) {
                    // Stops at the first child that fails, so later siblings are left in place and
                    // the result is false.
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }  
            return true;
        } else if(dir != null && dir.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The logout time is recorded before loginOut, while the account still answers for its server
     * time and name. The server time is divided by 1000 first.
     */
    private void logout() {
        TBS.Adv.ctrlClicked("设置", CT.Button, "确定切换帐号");
        MsgArriveRateStatisticsManager.getInstance().updateLogoutTime(mAccount.getServerTime() / 1000, mAccount.getAccount());
        // The update-check singletons are destroyed so that the next login builds fresh ones.
        UpdateManagerEx.destroy();
        CheckNewVersion.destroy();
        PrefsTools.setBooleanPrefs(this,"hasLoginOut",true);
        // Sets the "hasLoginOut" preference, then logs the account out and cancels notifications,
        // before the app-level and SDK logouts run.
        mAccount.loginOut();
        IMPushNotificationHandler.getInstance(WangXinApi.getInstance().getIMKit().getUserContext()).cancelNotification();
        Utility.logout(getApplicationContext());
        Intent data = new Intent();
        data.putExtra(LOGOUT, true);
        // Nothing in this method finishes the activity. The screen closes when mLoginReceiver gets
        // NOTIFY_LOGOUT.
        setResult(RESULT_OK, data);
        // 退出登录SDK，清空账号信息
        Login.logout(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // 100 is the request code used when the subscribe screen opens, and the new-item dot
            // is cleared on any result code.
            case 100:
                subscribeItem.setSettingRightDrawable(null);
                // The row may already have been removed by onResume. indexOf would then return -1,
                // so the notify is skipped.
                if (settingsItemList.contains(subscribeItem)){
                    coMenuItemListView.notifyDataItemChanged(settingsItemList.indexOf(subscribeItem));
                }
                break;
            default:
                break;
        }
    }

    // 更新在线状态
    private void updateAccountOnlineStatus() {
        // The displayed state combines the chosen online state with whether login succeeded.
        // Online with a failed login, for example, shows the offline text and icon.
        if (mAccount != null) {
            if (mAccount.getOnLineState() == WXType.WXOnlineState.online) {
                if (mAccount.getLoginState() == WXType.WXLoginState.success) {
                    onlineStatusItem
                            .setSettingRightText(getString(R.string.online));
                    onlineStatusItem.setSettingRightDrawable(getResources().getDrawable(
                            R.drawable.status_online));
                } else {
                    onlineStatusItem
                            .setSettingRightText(getString(R.string.offline));
                    onlineStatusItem.setSettingRightDrawable(getResources().getDrawable(
                            R.drawable.status_offline));
                }
            } else if (mAccount.getOnLineState() == WXType.WXOnlineState.stealth) {
                if (mAccount.getLoginState() == WXType.WXLoginState.success) {
                    onlineStatusItem.setSettingRightText(getString(R.string.stealth));
                    onlineStatusItem.setSettingRightDrawable(getResources().getDrawable(
                            R.drawable.status_stealth));
                } else {
                    // Stealth without a successful login changes only the text and keeps whatever
                    // icon the row already had.
                    onlineStatusItem.setSettingRightText(getString(R.string.stealth));
                }
            } else {
                // Any other online state clears the text but leaves the previous icon in place.
                onlineStatusItem.setSettingRightText("");
            }
            coMenuItemListView.notifyDataItemChanged(settingsItemList.indexOf(onlineStatusItem));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the two registrations made in init.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        LoginBroadcastHelper.unregisterLoginReceiver(this, mLoginReceiver);
    }
    /**
     * Registered through LoginBroadcastHelper in init. Only NOTIFY_LOGOUT is handled; every other
     * login action is ignored.
     */
    private BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // valueOf needs the action string to match a LoginAction constant name exactly.
                LoginAction loginAction = LoginAction.valueOf(intent.getAction());
                switch (loginAction) {
                    case NOTIFY_LOGOUT:
                        SettingActivity.this.finish();
                        // mUIHandler is not tied to the activity's lifecycle, so this post still
                        // runs about 500 ms after finish and sends "action_clear_activity" on the
                        // local broadcast manager.
                        mUIHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LocalBroadcastManager.getInstance(SettingActivity.this)
                                        .sendBroadcast(new Intent("action_clear_activity"));
                            }
                        },500);
                        break;
                    default:
                        break;
                }
            }
        }
    };
}
