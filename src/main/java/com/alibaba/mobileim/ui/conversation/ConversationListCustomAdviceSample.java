/*
 * Customizes the IM conversation list screen through advice callbacks. It builds the title bar and
 * its pop-up menu, chooses avatars, default heads and names for conversation rows, sends row
 * clicks to the right screens, and wires up ads, search and notice views. The host must call
 * getCustomConversationListTitle first, because it creates the title helper and right button that
 * the menu, the ear-mode switch and the toasts use later. Custom conversation identities are
 * matched by prefix, and for plugin rows the trailing digits give the plugin id.
 * onConversationItemClick stores the clicked id in the static originIdFromUT so onPluginClick can
 * report it when the conversation cannot be found.
 */
package com.alibaba.mobileim.ui.conversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWExtraActivity;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomAdvAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationAdvice2;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationFragmentAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationItemClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationTitleBarAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomEmptyViewInConversationUIAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomNotifyAdvice;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.account.SubMsgConfig;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.itf.subscribemsg.SubscribeMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.message.IPluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.plugin.IPluginItem;
import com.alibaba.mobileim.gingko.model.plugin.IWXPluginItem;
import com.alibaba.mobileim.gingko.model.submsg.MsgConfigManager;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.gingko.presenter.conversation.IPluginConversation;
import com.alibaba.mobileim.gingko.presenter.plugin.IPluginItemManager;
import com.alibaba.mobileim.gingko.utility.CommonUtil;
import com.alibaba.mobileim.tribeinfo.TribeInfoUtils;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.chat.PushNotificationHandler;
import com.alibaba.mobileim.ui.common.StateTitleHelper;
import com.alibaba.mobileim.ui.common.Utility;
import com.alibaba.mobileim.ui.contact.FindFriendActivity;
import com.alibaba.mobileim.ui.contact.SelectFriendsActivity;
import com.alibaba.mobileim.ui.plugin.PluginEventHelper;
import com.alibaba.mobileim.PluginSecondPageActivity;
import com.alibaba.mobileim.ui.plugin.logistics_cainiao.LogisticsListActivity;
import com.alibaba.mobileim.ui.qrcodecard.ScanCodeActivity;
import com.alibaba.mobileim.ui.robot.RobotMarketActivity;
import com.alibaba.mobileim.ui.search.WxFTSSearchActivity;
import com.alibaba.mobileim.ui.setting.PCOnlineMsgRecSettingActivity;
import com.alibaba.mobileim.ui.systemmsg.SystemMsgHelperActivity;
import com.alibaba.mobileim.ui.tab.MainTabActivity;
import com.alibaba.mobileim.utility.ExtendDataUtils;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.VideoUtils;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.wxlib.util.RequestPermissionUtil;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;
import java.util.Properties;

/**
 * One object implements several conversation advice interfaces, so its view fields and the
 * ear-mode flag are shared by all of them. It is also the click listener for the title right
 * button and for each menu row.
 */
public class ConversationListCustomAdviceSample extends BaseAdvice implements
        OnClickListener, CustomAdvAdvice, CustomConversationAdvice,
        CustomConversationAdvice2, CustomConversationFragmentAdvice,
        CustomConversationItemClickAdvice, CustomConversationTitleBarAdvice,
        CustomEmptyViewInConversationUIAdvice,CustomNotifyAdvice {

    private static  final String TAG="ConversationListCustomAdviceSample";
    /**
     * Bound to the Looper of the thread that constructs this advice. It is used to post the
     * ear-mode switch and is passed to the camera permission alert.
     */
    private Handler handler = new Handler();
    /**
     * Static, so every instance reads the same launch intent. While it is null, the title never
     * shows a back-to-third-party button.
     */
    static Intent sIntent;
    /**
     * The menu and its full-screen backdrop are created lazily on the first showPopUpWindow call
     * and reused afterwards.
     */
    private PopupWindow menu;
    private PopupWindow menBg;
    private TextView mStartConversation;
    private TextView mAddFriend;
    private TextView mEarMode;
    private TextView mMenuAddRobot;
    private TextView mMessageRead;
    private TextView mScan;

    private View buttonView;
    private ImageView toastIcon;
    private TextView toastHint;
    private StateTitleHelper titleHelper;
    /**
     * Application context. Any activity started from it needs FLAG_ACTIVITY_NEW_TASK, which is why
     * the menu handlers add that flag.
     */
    private Context sContext = IMChannel.getApplication();
    /**
     * The context passed to the title builder. The menu handlers need it to be an Activity to show
     * dialogs or request permissions.
     */
    private Context titleContext;
    /**
     * Guards checkLoginState so the login polling starts at most once per instance.
     */
    private boolean isFirstCreate=true;


    public ConversationListCustomAdviceSample(Pointcut pointcut) {
        super(pointcut);
    }

    private Intent getIntent(){
        return sIntent;
    }
    
    /**
     * True only when the launch intent exists, MainTabActivity reports being opened by a third
     * party, and Utility.lastTaskIsThirdParty accepts the intent's caller extra; both flags must
     * hold.
     */
    private boolean needShowBackToThirdPartyBtn() {

        boolean needShow = false;
        if (getIntent() != null) {
            Boolean lastTaskisThirdParty = Utility.lastTaskIsThirdParty(IMChannel.getApplication(),getIntent().getStringExtra("caller"));
            WxLog.d(TAG,"sOpenByTaobao = " + MainTabActivity.sOpenByThirdParty + " lastTaskIsTaobao = " + lastTaskisThirdParty);
            if (MainTabActivity.sOpenByThirdParty && lastTaskisThirdParty) {
                needShow = true;
            }
        }
        return needShow;
    }

    /**
     * Simply mirrors the static WapTransActivity.sOpenByBrower flag.
     */
    private boolean needShowBackToWapBtn() {
        if (WapTransActivity.sOpenByBrower) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Chooses the left title button. The back-to-third-party button takes priority over the
     * browser back button, and with neither the button is hidden. Both visible variants send the
     * same switch-back broadcast.
     */
    private void resetTitleBar() {
        if (needShowBackToThirdPartyBtn()) {
            // getIntent() is non-null here because needShowBackToThirdPartyBtn returned true, and
            // that requires an intent.
            String caller = getIntent().getExtras().getString("caller");
            String backTip = getIntent().getExtras().getString("backtip");
            // When the caller extra is "tbclient", a fixed resource string replaces any backtip
            // extra. An empty result then falls back to the nulltext string.
            if ("tbclient".equals(caller)) {
                backTip = sContext.getString(R.string.back_to_taobao);
            }
            if (TextUtils.isEmpty(backTip)) {
                backTip = sContext.getString(R.string.nulltext);
            }

            this.titleHelper.setLeftButtonVisibility(View.VISIBLE);
            this.titleHelper.setLeftButtonListener(backTip,
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSwitchAppBack();
                        }
                    });
        } else if(needShowBackToWapBtn()) {
            this.titleHelper.setLeftButtonVisibility(View.VISIBLE);
            this.titleHelper.setLeftButtonListener(IMChannel.getApplication().getResources().getString(R.string.nulltext),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSwitchAppBack();
                        }
                    });
        } else {
            this.titleHelper.setLeftButtonVisibility(View.GONE);
        }

    }

    /**
     * Sends a local broadcast with action "action_app_switch_back". Only receivers registered with
     * LocalBroadcastManager in this process get it.
     */
    public void onSwitchAppBack() {
        Intent intent = new Intent();
        intent.setAction("action_app_switch_back");
        LocalBroadcastManager.getInstance(YWAPI.getApplication()).sendBroadcast(intent);
    }

    /**
     * Order matters: titleHelper and buttonView must exist before checkLoginState, initMode or
     * showPopUpWindow run, since all of them use these fields.
     */
    private void initTitle(View view, Context context) {
        titleContext = context;
        titleHelper = new StateTitleHelper(view, context,false);
        titleHelper.setName(context.getString(R.string.app_name));
        // The right button sends clicks to this object's onClick, and buttonView keeps it as the
        // anchor for the popup windows.
        titleHelper.setRightButton(R.string.nulltext, this);
        buttonView = titleHelper.getRightView();
        checkLoginState();
        // The earpiece preference is read again on every title build. setModeOn is called only
        // when the preference is on; the off state is left to the helper's default.
        isEarMode = IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(), "earpiece_mode");
        if(isEarMode){
            titleHelper.setModeOn();
        }
        resetTitleBar();
    }

    /**
     * Runs once per instance. With no network it returns without polling, and because
     * isFirstCreate is already false it will not try again for this instance.
     */
    private void checkLoginState(){
        if(!isFirstCreate){
            return;
        }
        isFirstCreate=false;
        final IWangXinAccount account=WangXinApi.getInstance().getAccount();
        if(!SysUtil.isNetworkAvailable())
            return;
        if(account==null || account.getLoginState()!= WXType.WXLoginState.success){
            // Polls on a pool thread. The receiver layout is shown, the account is fetched again
            // every 1000 ms until its login state becomes success, and then the layout is hidden.
            // An interrupt only cuts one sleep short; the loop keeps going.
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                @Override
                public void run() {
                    titleHelper.showReceiverLayout(true);
                    IWangXinAccount current = account;
                    while (current==null || current.getLoginState()!= WXType.WXLoginState.success){
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        current = WangXinApi.getInstance().getAccount();
                    }
                    titleHelper.showReceiverLayout(false);
                }
            });

        }
    }

    /**
     * Set to the clicked custom conversation id in onConversationItemClick and reported by
     * onPluginClick when lookup fails. It is cleared to empty once the plugin conversation is
     * found.
     */
    public static String originIdFromUT = "";

    @Override
    public View getCustomConversationListTitle(Fragment fragment, Context context, LayoutInflater inflater) {
        View titlelayout = View.inflate(context, R.layout.title_self_state, null);
        initTitle(titlelayout, context);
        View view= fragment.getView();
        // fragment.getView() is null before the fragment view is created. In that case only the
        // title is set up and the list labels keep their defaults.
        if(view!=null){
            View pullToRefreshListView= view.findViewById(R.id.message_list);
            if(pullToRefreshListView instanceof PullToRefreshListView){
                PullToRefreshListView mPullRefreshListView = (PullToRefreshListView) pullToRefreshListView;
                mPullRefreshListView.setPullLabel(context.getResources().getString(R.string.wx_pull_to_refresh_pull_label));
                mPullRefreshListView.setReleaseLabel(context.getResources().getString(R.string.wx_pull_to_refresh_release_label));
                mPullRefreshListView.setRefreshingLabel(context.getResources().getString(R.string.aliwx_pull_to_refresh_refreshing_label));
            }
        }
        return titlelayout;
    }

    @Override
    public void setCustomTitleProgressBar(Fragment fragment, View title, boolean isShow) {

    }
    
    @Override
    public boolean needHideTitleView(Fragment fragment) {
        return false;
    }

    @Override
    public boolean needHideNullNetWarn(Fragment fragment) {
        return false;
    }

    /**
     * Extra key under which setMyAction stores the action string.
     */
    public static final String ACTION_PARAM_FLAG = "action_param_flag";

    /**
     * Does nothing for a null intent or an empty action, so callers need not check either.
     */
    public static void setMyAction(Intent intent, String action) {
        if (intent == null || TextUtils.isEmpty(action)) {
            return;
        }
        intent.putExtra(ACTION_PARAM_FLAG, action);
    }

    /**
     * Handles clicks from the title right button and every popup row. With no account it returns
     * before anything else, so neither the menu nor any row action works until an account exists.
     */
    @Override
    public void onClick(View v) {
        if((WangXinApi.getInstance().getAccount())==null){
            return;
        }
        int id = v.getId();
        if (id == R.id.title_self_button) {
            TBS.Adv.ctrlClicked("Conversation", CT.Button, "RighttopMenu");
            showPopUpWindow();

        } else if (id == R.id.menu_start_chatting) {
                TBS.Adv.ctrlClicked("Conversation", CT.Button, "NewChat");
                // Accounts reporting isAliEmployee, with an Activity title context, get the
                // create-tribe dialog. All others go to showCreateTribe with the CHATTING_TRIBE
                // type. The menu is dismissed first in both cases.
                if (titleContext != null && titleContext instanceof Activity
                        && (WangXinApi.getInstance().getAccount()).isAliEmployee()) {
                    hidePopUpWindow();
                    TribeInfoUtils.showCreateTribeDialog((Activity) titleContext, true, null, WangXinApi.getInstance().getIMKit().getUserContext());
                } else {
                    hidePopUpWindow();
                    TribeInfoUtils.showCreateTribe((Activity) titleContext, true, null, WangXinApi.getInstance().getIMKit().getUserContext(), YWTribeType.CHATTING_TRIBE.type);
                }
        } else if (id == R.id.menu_add_contact) {
            Intent intent = new Intent(sContext, FindFriendActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sContext.startActivity(intent);
            hidePopUpWindow();
        } else if (id == R.id.create_room_title || id == R.id.create_room_description) {
            Intent intent = new Intent(sContext, SelectFriendsActivity.class);
            setMyAction(intent, "FROMMSG");
            intent.putExtra("maxChooseNumberLimit", 100);
            intent.putExtra("FROMMSGTYPE", 2);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sContext.startActivity(intent);
        } else if (id == R.id.create_tribe_title || id == R.id.create_tribe_description) {
            Intent intent = new Intent(sContext, SelectFriendsActivity.class);
            setMyAction(intent, "FROMMSG");
            intent.putExtra("maxChooseNumberLimit", 100);
            intent.putExtra("FROMMSGTYPE", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sContext.startActivity(intent);
        } else if (id == R.id.menu_change_audio) {
            // Posted, so the toggle runs on the handler's looper after this click returns.
            // initMode flips isEarMode, so the check after it reads the new value: switching into
            // earpiece mode reports Wx_Type = 1, and switching to speaker reports Wx_Type = 0.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showChangeModeToast(!isEarMode);
                    initMode(!isEarMode);
                    if (isEarMode) {
                        TBS.Adv.ctrlClicked("Conversation", CT.Button,
                                "Sound", "Wx_Type = 1");
                    } else {
                        TBS.Adv.ctrlClicked("Conversation", CT.Button,
                                "Sound", "Wx_Type = 0");
                    }
                }
            });
            hidePopUpWindow();
        } else if (id == R.id.menu_add_robot) {
            Intent intent = new Intent(sContext, RobotMarketActivity.class);
            intent.putExtra("user_context", WangXinApi.getInstance().getIMKit().getUserContext());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sContext.startActivity(intent);
            hidePopUpWindow();
        } else if (id == R.id.menu_clear_unread) {
            // Unread state is cleared in two places, the account's conversation manager and the IM
            // kit conversation service. Then a local "unread_tab_info" broadcast is sent.
            if((WangXinApi.getInstance().getAccount())!=null){
                if((WangXinApi.getInstance().getAccount()).getConversationManager()!=null){
                    (WangXinApi.getInstance().getAccount()).getConversationManager().markAllRead();
                }
            }
            WangXinApi.getInstance().getIMKit().getConversationService().markAllReaded();
            Intent unreadIntent = new Intent("unread_tab_info");
            LocalBroadcastManager.getInstance(sContext).sendBroadcast(unreadIntent);
            TBS.Adv.ctrlClicked("Conversation", CT.Button, "Read");
            hidePopUpWindow();
        } else if (id == R.id.menu_scan) {

            // With an Activity context, the scanner opens only after the camera permission request
            // succeeds and VideoUtils still reports the permission present; otherwise an alert is
            // shown and the menu stays open. Without an Activity context the scanner opens at
            // once.
            if(titleContext instanceof Activity){
                RequestPermissionUtil.requestCameraPermission((Activity)titleContext, new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        if (VideoUtils.noCamaraPermission()) {
                            VideoUtils.checkAlertNoCamaraPermission(handler, titleContext);
                        } else {
                            TBS.Adv.ctrlClicked("Conversation", CT.Button, "Sweep");
                            UTWrapper.controlClick("Conversation", "Page_WangXin_MessageTab_RighttopMenu_Button_QRcode");
                            Intent scanIntent = new Intent(sContext, ScanCodeActivity.class);
                            scanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sContext.startActivity(scanIntent);
                            hidePopUpWindow();
                        }
                    }

                    @Override
                    public void onError(int code, String info) {
                        if (VideoUtils.noCamaraPermission()) {
                            VideoUtils.checkAlertNoCamaraPermission(handler, titleContext);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
            }
            else {
                TBS.Adv.ctrlClicked("Conversation", CT.Button, "Sweep");
                UTWrapper.controlClick("Conversation", "Page_WangXin_MessageTab_RighttopMenu_Button_QRcode");
                Intent scanIntent = new Intent(sContext, ScanCodeActivity.class);
                scanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sContext.startActivity(scanIntent);
                hidePopUpWindow();
            }

        }
    }

    /**
     * Picks icon and text from the requested mode: true shows the earpiece pair and false the
     * speaker pair.
     */
    private void showChangeModeToast(boolean isEarModeEnable) {
        if (isEarModeEnable) {
            showCommonToast(R.drawable.earpiece_mode,
                    R.string.changed_to_earpiece_mode);
        } else {
            showCommonToast(R.drawable.speaker_mode,
                    R.string.changed_to_speaker_mode);
        }
    }

    /**
     * The null checks let this run before either window was ever created.
     */
    private void hidePopUpWindow() {
        if (menu != null)
            menu.dismiss();
        if (menBg != null)
            menBg.dismiss();

    }

    /**
     * One Toast instance is reused. Its icon and hint views are cached in toastIcon and toastHint
     * on first use.
     */
    private Toast commonToast;

    /**
     * Builds the toast only once, centered and with a short duration. Each later call swaps the
     * icon and text and shows it again.
     */
    private void showCommonToast(int resId, int hintResId) {
        if (commonToast == null) {
            commonToast = new Toast(sContext);
            View toast = View.inflate(sContext, R.layout.common_toast, null);
            toastIcon = (ImageView) toast.findViewById(R.id.toast_icon);
            toastHint = (TextView) toast.findViewById(R.id.toast_icon_hint);
            commonToast.setView(toast);
            commonToast.setDuration(Toast.LENGTH_SHORT);
            commonToast.setGravity(Gravity.CENTER, 0, 0);
        }
        toastIcon.setImageResource(resId);
        toastHint.setText(hintResId);
        commonToast.show();
    }

    /**
     * Current earpiece state. It is loaded from the "earpiece_mode" preference in initTitle and
     * written back by initMode.
     */
    private boolean isEarMode;

    /**
     * Shows two windows: a full-screen backdrop that closes both on tap, and the menu itself. Both
     * are built on the first call; later calls only refresh the ear-mode row and show them again.
     */
    private void showPopUpWindow() {
        if (menu == null) {
            View menuView = View.inflate(sContext,
                    R.layout.message_title_btn_popup, null);
            menu = new PopupWindow(
                    menuView,
                    sContext.getResources().getDimensionPixelSize(R.dimen.pop_up_win_width_2),
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            mStartConversation = (TextView) menuView
                    .findViewById(R.id.menu_start_chatting);
            mStartConversation.setOnClickListener(this);
            mAddFriend = (TextView) menuView.findViewById(R.id.menu_add_contact);
            mAddFriend.setOnClickListener(this);
            mEarMode = (TextView) menuView.findViewById(R.id.menu_change_audio);
            mEarMode.setOnClickListener(this);
            mMenuAddRobot = (TextView) menuView.findViewById(R.id.menu_add_robot);
            mMenuAddRobot.setOnClickListener(this);
            View content = menuView.findViewById(R.id.content);
            // When the account reports isAliEmployee, the robot row is hidden and the content
            // height is 220dp instead of 264dp, which is 44dp shorter.
            if((WangXinApi.getInstance().getAccount())!=null && (WangXinApi.getInstance().getAccount()).isAliEmployee()) {
                mMenuAddRobot.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = content.getLayoutParams();
                params.height = CommonUtil.dip2px(sContext, 220);
                content.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = content.getLayoutParams();
                params.height = CommonUtil.dip2px(sContext, 264);
                content.setLayoutParams(params);
            }

            mMessageRead = (TextView) menuView
                    .findViewById(R.id.menu_clear_unread);
            mMessageRead.setOnClickListener(this);
            mScan = (TextView)menuView.findViewById(R.id.menu_scan);
            mScan.setOnClickListener(this);
        }
        if (menBg == null) {
            View menuBg = View.inflate(sContext, R.layout.common_popup_bg, null);
            // Background colour 0 is fully transparent, so the backdrop catches taps without
            // dimming the screen.
            menuBg.setBackgroundColor(0);
            menBg = new PopupWindow(
                    menuBg,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

            menuBg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hidePopUpWindow();
                }
            });
        }
        // Brings the ear-mode row text and icon in line with the current flag before display. The
        // flag does not change here, so no preference is written.
        initMode(isEarMode);
        menBg.setAnimationStyle(R.style.common_popup_bg_animation);
        menu.setAnimationStyle(R.style.messageactivity_menu_animation);
        // The backdrop is shown before the menu so the menu appears above it.
        menBg.showAtLocation(buttonView, Gravity.BOTTOM, 0, 0);
        int[] location = new int[2];
        buttonView.getLocationOnScreen(location);
        // The menu is anchored to the top right, 8dp in from the right edge. Its top sits at the
        // button's screen y plus three quarters of the button height; a 48 px tall button at y =
        // 50 px gives 50 + 36 = 86 px.
        menu.showAtLocation(buttonView,
                Gravity.RIGHT + Gravity.TOP,
                (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 8,
                        Resources.getSystem().getDisplayMetrics()),
                location[1] + (int) (buttonView.getHeight() * 0.75));
    }

    /**
     * Updates the title mode icon and, once the menu exists, the ear-mode row, which offers the
     * opposite mode. The preference is written only when the new value differs from isEarMode, so
     * repeated calls with the same value cause no writes.
     */
    public void initMode(boolean mIsEarMode) {
        if (mIsEarMode) {
            titleHelper.setModeOn();
            if (mEarMode != null) {
                setMenuText(mEarMode, R.string.notinearmode,
                        R.drawable.menu_speaker);
            }
        } else {
            titleHelper.setModeOff();
            if (mEarMode != null) {
                setMenuText(mEarMode, R.string.inearmode,
                        R.drawable.menu_earmode);
            }
        }
        if (isEarMode != mIsEarMode) {
            isEarMode = mIsEarMode;
            IMPrefsTools.setBooleanPrefs(sContext, "earpiece_mode", isEarMode);
        }
    }

    /**
     * setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are first
     * set to the drawable's intrinsic size.
     */
    private void setMenuText(TextView v, int res, int drawRes) {
        v.setText(res);
        Drawable speaker1 = sContext.getResources().getDrawable(
                drawRes);
        if (null != speaker1) {
            speaker1.setBounds(0, 0, speaker1.getIntrinsicWidth(),
                    speaker1.getIntrinsicHeight());
            v.setCompoundDrawables(speaker1, null, null, null);
        }
    }

    @Override
    public String getConversationHeadPath(Fragment fragment, YWConversation conversation) {
        YWConversationType type=conversation.getConversationType();
        if(type== YWConversationType.Custom){
            YWCustomConversationBody conversationBody=(YWCustomConversationBody)conversation.getConversationBody();
            String id=conversationBody.getIdentity();
            if(id.startsWith("sysplugin")){
                // Example: identity "sysplugin4194322" gives plugin id 4194322 from its trailing
                // digits.
                long pluginId = getPluginId(id);
                // For subscription types the configured logo URL wins. Without it, server ids 10
                // and 18 get fixed image URLs, and any other id falls through to the final null.
                if(SubscribeMsg.isSubmsgType((int)pluginId)){
                    SubMsgConfig subMsgConfig = MsgConfigManager.getInstance().querySubMsgConfigById(SubscribeMsg.getServerSubMsgId((int) pluginId));
                    if(subMsgConfig!=null && subMsgConfig.logoUrl!=null){
                        return subMsgConfig.logoUrl;
                    }
                    else if(SubscribeMsg.getServerSubMsgId((int)pluginId) == 10){
                        return "https://img.alicdn.com/tps/TB107NXMXXXXXXWaXXXXXXXXXXX-144-144.png";
                    }
                    else if(SubscribeMsg.getServerSubMsgId((int)pluginId) == 18){
                        return "https://img.alicdn.com/tps/TB1bKJdMXXXXXauXVXXXXXXXXXX-144-144.png";
                    }
                }
                else {
                    //插件消息
                    IWangXinAccount account=WangXinApi.getInstance().getAccount();
                    if(account==null){
                        return null;
                    }
                    // For other plugins the lookup order is: the plugin item's message logo, then
                    // its plugin logo. If no IWXPluginItem exists, the operationMsgImage entry in
                    // the extra data is used. Last comes the notify message of the second contact
                    // id in the plugin conversation.
                    IPluginItemManager pluginItemManager= WangXinApi.getInstance().getAccount().getPluginItemManager();
                    if(pluginItemManager==null){
                        return null;
                    }
                    IPluginItem pluginItem=pluginItemManager.getPluginItem(pluginId);
                    if(pluginItem!=null && pluginItem instanceof IWXPluginItem){
                        String logoUrl= ((IWXPluginItem) pluginItem).getPluginMsgLogo();
                        if( !TextUtils.isEmpty(logoUrl)){
                            return  logoUrl;
                        }
                        else {
                            return pluginItem.getPluginLogo();
                        }
                    }
                    String imageUrl= ExtendDataUtils.getData(conversationBody.getExtraData(),"operationMsgImage");
                    if(!TextUtils.isEmpty(imageUrl)){
                        return  imageUrl;
                    }
                    else {
                        IConversation iConversation= account.getConversationManager().getConversation(id);
                        if(iConversation==null){
                            return  null;
                        }
                        // The conversation found by this identity is cast to a plugin
                        // conversation. Fewer than two contact ids gives null with a warning.
                        IPluginConversation pc=(IPluginConversation)iConversation;
                        String[] userIds=pc.getContactLids();
                        if(userIds.length<2){
                            WxLog.w(TAG,"arry lenght error");
                            return null;
                        }
                        IPluginNotifyMessage msg= pc.getPluginNotifyMsg(userIds[1]);
                        if(msg!=null){
                            return  msg.getLogoUrl();
                        }
                        else {
                            return  null;
                        }
                    }
                }
            }
            else if(id.startsWith("operationmsg")){
                //系统运营消息
                return ExtendDataUtils.getData(conversationBody.getExtraData(),"operationMsgImage");
            }
            else if(id.startsWith("newopmsg")){
            	// Both operation-message prefixes read the same operationMsgImage entry from the
            	// extra data.
            	return ExtendDataUtils.getData(conversationBody.getExtraData(),"operationMsgImage");
            }
            else if(AccountUtils.isCnPublicUserId(id)) {
                // Public accounts need a logged-in account. Without one, or without a matching
                // PubContact, the method falls through to null.
                if (WangXinApi.getInstance().getAccount() != null) {
                    PubContact pubAccount = WangXinApi.getInstance().getAccount().getPubAccountManager().getPubAccount(id);
                    if (pubAccount != null) {
                        return pubAccount.getAvatarPath();
                    }
                }
            }
        }
        else if(type== YWConversationType.Tribe) {
            YWTribeConversationBody body= (YWTribeConversationBody)conversation.getConversationBody();
            YWTribe tribe = body.getTribe();
            // An empty tribe icon also falls through to the final null.
            String tribeIcon = tribe.getTribeIcon();
            if(!TextUtils.isEmpty(tribeIcon)) {
                return tribeIcon;
            }
        }
        return null;
    }

    @Override
    public int getConversationDefaultHead(Fragment fragment, YWConversation conversation) {
        YWConversationType type=conversation.getConversationType();
        if(type== YWConversationType.Custom){
            YWCustomConversationBody conversationBody=(YWCustomConversationBody)conversation.getConversationBody();
            String id=conversationBody.getIdentity();
            if(id.startsWith("sysfrdreq")){
                return R.drawable.friendassistant;
            }
            else if(id.startsWith("sysTribe")){
                //群系统消息
                return R.drawable.tribe_sysmsg_icon;
            }
            else if(id.startsWith("sysplugin")){
                //插件消息
                long pluginId=getPluginId(id);
                // Subscription plugins always use message_multi_bg. Other plugins use the plugin
                // item's logo id when it is not 0, and message_multi_bg when it is 0. They use
                // myself_taobaonotify when the account or plugin manager is missing or the item is
                // not an IWXPluginItem.
                if(SubscribeMsg.isSubmsgType((int)pluginId)){
                    return R.drawable.message_multi_bg;
                }
                else {
                    if (WangXinApi.getInstance().getAccount()==null){
                        return R.drawable.myself_taobaonotify;
                    }
                    IPluginItemManager pluginItemManager= WangXinApi.getInstance().getAccount().getPluginItemManager();
                    if(pluginItemManager==null){
                        return R.drawable.myself_taobaonotify;
                    }
                    IPluginItem pluginItem=pluginItemManager.getPluginItem(pluginId);
                    if(pluginItem!=null && pluginItem instanceof IWXPluginItem){
                        int logoId = ((IWXPluginItem) pluginItem).getPluginLogoId();
                        if(logoId !=0 ){
                            return logoId;
                        }
                        else {
                            return R.drawable.message_multi_bg;
                        }
                    }
                }
            }
            else if(id.startsWith("operationmsg")){
                //系统运营消息
                return R.drawable.head_default;
            }
            else if(TextUtils.isDigitsOnly(id)) {
                // Identities made only of digits get the discussion group icon, the same one tribe
                // rows get below.
                return R.drawable.lxr_icon_discussion_group;
            }
            else if(AccountUtils.isCnPublicUserId(id)) {
                return R.drawable.head_default;
            }
        }
        else if(type == YWConversationType.Tribe) {
            return R.drawable.lxr_icon_discussion_group;
        } else if(type == YWConversationType.P2P || type == YWConversationType.SHOP) {
            return R.drawable.head_default;
        }

        return R.drawable.myself_taobaonotify;
    }

    @Override
    public int getTribeConversationHead(Fragment fragment, YWConversation conversation) {

        // Returns 0 for every tribe row.
        return 0;
    }

    @Override
    public boolean getPullToRefreshEnabled() {
        return true;
    }

    @Override
    public boolean isNeedRoundRectHead() {
        return true;
    }

    @Override
    public int getRoundRectRadius() {
        // Corner radius of 10 for the rounded heads turned on by isNeedRoundRectHead.
        return 10;
    }

    /**
     * Reads the run of digits at the end of the id, scanning back from the last character and
     * stopping at the first non-digit. Examples: "sysplugin4194322" gives 4194322, "sysplugin12ab"
     * and "sysTribe" give 0, and null or empty also gives 0. A digit run beyond the long range
     * makes Long.valueOf throw NumberFormatException.
     */
    private  long getPluginId(String id){
        long pluginId=0;
        if(TextUtils.isEmpty(id)){
            return pluginId;
        }
        StringBuilder builder = new StringBuilder();
        char[] cs = id.toCharArray();
        int i = cs.length - 1;
        for (; i >= 0; i--) {
            if (Character.isDigit(cs[i])) {
                // insert(0) keeps the digits in their original order while the loop walks
                // backwards.
                builder.insert(0, cs[i]);
            } else {
                break;
            }
        }
        if(!TextUtils.isEmpty(builder.toString())){
            pluginId=Long.valueOf(builder.toString());
        }
        return pluginId;
    }

    @Override
    public String getConversationName(Fragment fragment,YWConversation conversation) {
        YWConversationType type=conversation.getConversationType();
        if(type== YWConversationType.Custom){
            YWCustomConversationBody conversationBody=(YWCustomConversationBody)conversation.getConversationBody();
            String id=conversationBody.getIdentity();
            if(id.startsWith("sysplugin")){
                long pluginId = getPluginId(id);
                if(SubscribeMsg.isSubmsgType((int)pluginId)){
                    SubMsgConfig subMsgConfig = MsgConfigManager.getInstance().querySubMsgConfigById(SubscribeMsg.getServerSubMsgId((int) pluginId));
                    // A subscription without a config, other than 4194322, continues to the
                    // extra-data lookup below.
                    if(subMsgConfig!=null){
                        return subMsgConfig.title;
                    }
                    else if(pluginId == 4194322L){
                        return "交易通知";
                    }
                }
            }

            String name=null;
            String jsonStr=conversationBody.getExtraData();
            if(!TextUtils.isEmpty(jsonStr)){
                // The conversationName field is used only when it is non-empty; otherwise the
                // later lookups run.
                JSONObject jsonObject= JSONObject.parseObject(jsonStr);
                if(jsonObject!=null) {
                    name = jsonObject.getString("conversationName");
                    if (!TextUtils.isEmpty(name)) {
                        return name;
                    }
                }
            }
            // Matches on the conversation id, not the body identity. Because this check comes
            // after the extra-data name, a "sysTribe" row with its own conversationName shows that
            // name here.
            if(conversation.getConversationId().equals("sysTribe")){
                return "群系统消息";
            }
            IWangXinAccount account=WangXinApi.getInstance().getAccount();
            if(account==null || account.getConversationManager()==null){
                return null;
            }
            IConversation iConversation=account.getConversationManager().getConversation(conversationBody.getIdentity());
            if(iConversation!=null){
                name=iConversation.getConversationName();
                return  name;
            }
        }

        return null;
    }

    @Override
    public String getConversationNameV2(Fragment fragment,YWConversation conversation) {
        YWConversationType type=conversation.getConversationType();
        if(type== YWConversationType.Custom){
            YWCustomConversationBody conversationBody=(YWCustomConversationBody)conversation.getConversationBody();
            String id=conversationBody.getIdentity();
            if(id.startsWith("sysplugin")){
                long pluginId = getPluginId(id);
                if(SubscribeMsg.isSubmsgType((int)pluginId)){
                    SubMsgConfig subMsgConfig = MsgConfigManager.getInstance().querySubMsgConfigById(SubscribeMsg.getServerSubMsgId((int) pluginId));
                    if(subMsgConfig!=null){
                        return subMsgConfig.title;
                    }
                    else if(pluginId == 4194322L){
                        return "交易通知";
                    }
                }
            }
            if(conversation.getConversationId().equals("sysTribe")){
                return "群系统消息";
            }
            String name=null;
            String jsonStr=conversationBody.getExtraData();
            if(!TextUtils.isEmpty(jsonStr)){
                JSONObject jsonObject= JSONObject.parseObject(jsonStr);
                if(jsonObject!=null) {
                    name = jsonObject.getString("conversationName");
                    if (!TextUtils.isEmpty(name)) {
                        return name;
                    }
                }
            }
            IWangXinAccount account=WangXinApi.getInstance().getAccount();
            if(account==null || account.getConversationManager()==null){
                return null;
            }
            IConversation iConversation=account.getConversationManager().getConversation(conversationBody.getIdentity());
            if(iConversation!=null){
                name=iConversation.getConversationName();
                return  name;
            }
        }

        return null;
    }

    @Override
    public boolean onItemClick(Fragment fragment, YWConversation conversation) {
        if(conversation!=null && fragment!=null && fragment.getActivity()!=null){
            if(conversation.getConversationId().startsWith("cnbotbot")){
                UTWrapper.controlClick("Conversation","Bot_会话页面打开量");
            }
        }
        return false;
    }

    @Override
    public boolean onConversationItemLongClick(Fragment fragment,YWConversation conversation) {
        return false;
    }
    @Override
    public List<String> getLongClickMenuList(Fragment fragment, YWConversation conversation) {
    	return null;
        
    }

    @Override
    public void onConversationItemLongClick(Fragment fragment, YWConversation conversation, String menu) {
    }
    @Override
    public Intent getConversationItemClickIntent(Fragment fragment, YWConversation conversation) {
        Intent intent=null;
        YWConversationType conversationType=conversation.getConversationType();
        if(conversationType== YWConversationType.Tribe){
            YWTribeConversationBody tribeConversationBody=(YWTribeConversationBody)conversation.getConversationBody();
            YWTribe tribe=tribeConversationBody.getTribe();
            long tribeId=tribe.getTribeId();
            intent= ChattingUtil.getTribeIntent(fragment.getActivity(),String.valueOf(tribeId));
        }
        return intent;
    }
    @Override
    public void onConversationItemClick(Fragment fragment, YWConversation conversation) {
        YWConversationType type=conversation.getConversationType();
        if(type== YWConversationType.Custom){
            // Recorded before routing so a failed plugin lookup can report the id the row was
            // clicked with.
            originIdFromUT=conversation.getConversationId();
            YWCustomConversationBody conversationBody=(YWCustomConversationBody)conversation.getConversationBody();
            String extraData=conversationBody.getExtraData();
            JSONObject jsonObject= JSONObject.parseObject(extraData);
            String conversationId = conversationBody.getIdentity();
            WxLog.d(TAG,"onConversationItemClick: conversationId " + conversationId);
            if(conversationId.startsWith("sysfrdreq")){
                Intent intent= new Intent(YWAPI.getApplication(), SystemMsgHelperActivity.class);
                intent.putExtra("conversationId",conversationId);
                intent.putExtra("cvs_type", ConversationType.WxConversationType.SysFrdReq.getValue());
                fragment.startActivity(intent);
            }else if(conversationId.startsWith("sysTribe")){

                // Marks this conversation read, looked up by its conversation id, before opening
                // the tribe system message screen.
                IConversation iConversation=WangXinApi.getInstance().getAccount().getConversationManager().getConversation(conversation.getConversationId());
                WangXinApi.getInstance().getAccount().getConversationManager().markAllRead(iConversation);
                Intent intent = YWExtraActivity.getTribeSystemMessageActivity(WangXinApi.getInstance().getIMKit().getUserContext());
                fragment.startActivity(intent);
            }
            else if(TextUtils.isDigitsOnly(conversationId)){
                //跳转到群会话页
                Intent chattingIntent= ChattingUtil.getIntent(YWAPI.getApplication());
                // Digits-only identities open the chat screen as a Room conversation; public user
                // ids below open it as a Public conversation.
                chattingIntent.putExtra("conversationId",conversationId);
                chattingIntent.putExtra("conversationType", ConversationType.WxConversationType.Room.getValue());
                fragment.startActivity(chattingIntent);
            }
            else if(AccountUtils.isCnPublicUserId(conversationId)) {
                Intent chattingIntent = ChattingUtil.getIntent(YWAPI.getApplication());
                chattingIntent.putExtra("conversationId", conversationId);
                chattingIntent.putExtra("conversationType", ConversationType.WxConversationType.Public.getValue());
                fragment.startActivity(chattingIntent);
            }
            else {
                //插件消息
                onPluginClick(fragment, conversationId);
            }
        }
    }

    /**
     * 处理插件消息
     *
     * @param fragment
     * @param conversationId
     */
    private void onPluginClick(Fragment fragment, String conversationId) {
        // Opens a plugin conversation. A missing account or manager shows an error toast and
        // reports an event. A missing conversation reports the clicked id, the resolved id and
        // every known conversation id, then tries preResolveKnownPlugins before showing the error
        // toast.
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if ((account == null) || (account.getConversationManager() == null)) {
            WxLog.w(TAG, "onPluginClick: account == null :" + (account == null));
            NotificationUtils
                    .showToast(R.string.operation_msg_open_err,
                            fragment.getActivity());
            Properties properties = new Properties();
            properties.setProperty("account or conversationManager", "null");
            TBS.Ext.commitEvent("WxLogisticsIdInfo", properties);
        } else {
            IConversation conversation = account.getConversationManager().getConversation(conversationId);
            if(conversation == null){
                Properties properties = new Properties();
                properties.setProperty("openImConversationId", originIdFromUT);//原始conversationId
                properties.setProperty("resolvedOpenImConversationId", conversationId);//解析后conversationId
                String idListStr = "";
                List<?> list = null;
                // Builds a string like "a , b , " from every conversation id. If the list is null,
                // the event says "not found size = null" instead.
                if((account!=null) && (account.getConversationManager() != null)){
                    list = account.getConversationManager().getConversationList();
                }
                if(list != null){
                    StringBuilder builder = new StringBuilder();
                    for(int i = 0; i< account.getConversationManager().getConversationList().size(); i++){
                        builder.append(((IConversation) account.getConversationManager().getConversationList().get(i)).getConversationId()+" , ");
                    }
                    try{
                        idListStr = builder.toString();
                        properties.setProperty("wxConversationId", "not found id list = "+ idListStr);
                    }catch (Exception e){
                        properties.setProperty("wxConversationId", "not found id list = error");
                    }
                }else{
                    idListStr = "null";
                    properties.setProperty("wxConversationId", "not found size = "+ idListStr);
                }

                TBS.Ext.commitEvent("WxLogisticsIdInfo", properties);
                WxLog.w(TAG, "onPluginClick: conversation == null");

                if (!preResolveKnownPlugins(fragment, conversationId)) {
                    NotificationUtils.showToast(R.string.operation_msg_open_err, fragment.getActivity());
                } else {
                    WxLog.w(TAG, "onPluginClick: preResolved " + conversationId);
                }
                return;
            }
            // Cleared once the conversation is found, so a later failure does not report this
            // row's id.
            originIdFromUT = "";
            IPluginConversation pluginConversation = (IPluginConversation) conversation;

            // For "newopmsg" ids, an operationMsgAction entry in the extend data is run as an
            // action, the conversation is marked read, and the method returns. Without that entry,
            // routing continues by plugin id.
            if (conversationId != null && conversationId.startsWith("newopmsg")) { //新运营通道相关的处理入口
                String extra = pluginConversation.getExtendData();
                if (extra != null) {
                    String operateData = ExtendDataUtils.getData(extra, "operationMsgAction");
                    if (operateData != null) {
                        //运营会话点击事件的回调
                        com.alibaba.mobileim.gingko.plugin.action.ActionUtils.callAction(IMChannel.getApplication(), operateData, WangXinApi.getInstance().getAccount().getWXContext());
                        account.getConversationManager().markAllRead(conversation);
                        TBS.Ext.commitEvent("QFW_Push_InClick", 65142, operateData);
                        return;
                    }
                }
            }

            // Plugin id 0 is handled in place as an operation notice, and 1 opens the logistics
            // list. Any other id opens PluginSecondPageActivity with that id.
            long pluginId = pluginConversation.getPluginId();
            WxLog.d(TAG, "onPluginClick: pluginId = " + pluginId);
            if (pluginId == 0l) {
                // 针对插件运营消息
                String[] userIds = pluginConversation.getContactLids();
                // The notify message is keyed by the second contact id. Fewer than two ids shows
                // the error toast and skips marking read.
                if (userIds.length < 2) {
                    WxLog.d(TAG, "onPluginClick: userIds length error!");
                    NotificationUtils
                            .showToast(R.string.operation_msg_open_err,
                                    fragment.getActivity());
                } else {
                    TBS.Adv.ctrlClicked("Conversation", CT.Button, "OperaternoticeNode");
                    IPluginNotifyMessage msg = pluginConversation.getPluginNotifyMsg(userIds[1]);
                    String act = null;
                    if (msg != null) {
                        act = msg.getClickParam();
                        TBS.Ext.commitEvent("QFW_Push_InClick", 65142, act);
                        // Click params beginning with this JSON action prefix are run directly
                        // through ActionUtils. All other params go to PluginEventHelper.
                        if (act.startsWith("{\"action\":[\"wangwang:\\/\\/ls")) {
                            com.alibaba.mobileim.gingko.plugin.action.ActionUtils.callAction(IMChannel.getApplication(), act, WangXinApi.getInstance().getAccount().getWXContext());
                        } else {
                            if (pluginConversation.isOperationMsg()) {
                                TBS.Adv.ctrlClicked("Conversation", CT.Button,
                                        "OperaternoticeNode",
                                        "NoticeType=" + msg.getPluginId() + ","
                                                + msg.getPluginMsgId());
                            }
                            PluginEventHelper.handleClickEvent(fragment
                                    .getActivity(), msg);
                        }

                    } else {
                        NotificationUtils.showToast(R.string.operation_msg_open_err,
                                fragment.getActivity());
                    }
                    // Read before markAllRead, so the notification check below uses the count from
                    // before marking. The conversation is marked read even when msg is null.
                    int unreadCount = pluginConversation.getUnreadCount();
                    // 标记已读
                    WangXinApi.getInstance().getAccount()
                            .getConversationManager().markAllRead(pluginConversation);

                    // For operation messages, the reward-new state tied to msg is also cleared.
                    if (pluginConversation.isOperationMsg()) {
                        WangXinApi.getInstance().getAccount()
                                .getConversationManager().clearRewardPluginNew(msg);
                    }
                    // The notification bar entry is cancelled only when there were unread messages
                    // at click time.
                    if (unreadCount > 0) {
                        // 取消通知栏
                        PushNotificationHandler.getInstance().cancelNotification();
                    }
                }
            } else if (pluginId == 1l) {
                WxLog.d(TAG, "onPluginClick: LogisticsListActivity");

                UTWrapper.controlClick("Conversation", "物流列表页展现量_通过会话列表页打开");
                Intent intent = new Intent(fragment.getActivity(), LogisticsListActivity.class);
                fragment.startActivity(intent);
            } else {
                WxLog.d(TAG, "onPluginClick: PluginSecondPageActivity");

                Intent intent = new Intent(fragment.getActivity(), PluginSecondPageActivity.class);
                // The operation-message flag is added only when true, so for other conversations
                // the extra is absent rather than false.
                intent.putExtra("KEY_PLUGIN_ID", pluginId);
                if(pluginConversation.isOperationMsg()){
                    intent.putExtra("KEY_IS_OPERATIONMSG", true);
                }
                intent.putExtra("sampleCaller", "list");

                fragment.startActivity(intent);

            }
        }
    }

    /**
     * Fallback for ids the conversation manager cannot find. The id must end with the token,
     * counting from the token's first occurrence: "xsysplugin2" matches "sysplugin2", but
     * "sysplugin21" does not because the tail from the match is "sysplugin21". A match opens the
     * logistics list for "plugin1", or PluginSecondPageActivity with id 4194322 or 2, and returns
     * true; otherwise the result is false.
     */
    private boolean preResolveKnownPlugins(Fragment fragment, String conversationId) {
        boolean resolved = false;
        if (conversationId.contains("plugin1") && TextUtils.equals(conversationId.substring(conversationId.indexOf("plugin1")), "plugin1")) {
            resolved = true;
            UTWrapper.controlClick("Conversation", "物流列表页展现量_通过会话列表页打开");
            Intent intent = new Intent(fragment.getActivity(), LogisticsListActivity.class);
            intent.putExtra("KEY_PLUGIN_ID", Long.valueOf(1l));
            intent.putExtra("sampleCaller", "list");
            fragment.startActivity(intent);

            WxLog.d(TAG, "preResolveKnownPlugins: conversationId = " + conversationId);
        } else if (conversationId.contains("sysplugin4194322") && TextUtils.equals(conversationId.substring(conversationId.indexOf("sysplugin4194322")), "sysplugin4194322")) {
            resolved = true;
            Intent intent = new Intent(fragment.getActivity(), PluginSecondPageActivity.class);
            intent.putExtra("KEY_PLUGIN_ID", Long.valueOf(4194322l));
            intent.putExtra("sampleCaller", "list");
            fragment.startActivity(intent);
        } else if (conversationId.contains("sysplugin2") && TextUtils.equals(conversationId.substring(conversationId.indexOf("sysplugin2")), "sysplugin2")) {
            resolved = true;
            Intent intent = new Intent(fragment.getActivity(), PluginSecondPageActivity.class);
            intent.putExtra("KEY_PLUGIN_ID", Long.valueOf(2l));
            intent.putExtra("sampleCaller", "list");
            fragment.startActivity(intent);
        }
        return resolved;
    }


    /**
     * Created once in advInit. Every other ad callback does nothing until then.
     */
    private AdvPlayHelper mAdvHelper;

    /**
     * Later calls keep the first helper with its list and activity, so the ad header is added only
     * once.
     */
    @Override
    public void advInit(Activity activity, ListView xListView) {
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if (mAdvHelper == null) {
            mAdvHelper = new AdvPlayHelper(account, xListView, activity);
            mAdvHelper.addAdvHeader();
        }
    }

    @Override
    public void advPlay() {
        if (mAdvHelper != null) {
            mAdvHelper.playAdv();
        }
    }

    @Override
    public void showAdv() {
        if (mAdvHelper != null) {
            mAdvHelper.setEmptyViewVisible(View.VISIBLE);
        }

    }

    @Override
    public void hiddenAdv() {
        if (mAdvHelper != null) {
            mAdvHelper.setEmptyViewVisible(View.GONE);
        }

    }

    @Override
    public void destoryAdv() {
        if (mAdvHelper != null) {
            mAdvHelper.recycle();
        }
    }

    /**
     * Inflates a fresh emtpy_view on each call.
     */
    @Override
    public View getCustomEmptyViewInConversationUI(Context context) {
        return View.inflate(context, R.layout.emtpy_view, null);
    }

    //开启会话搜索功能
    @Override
    public boolean enableSearchConversations(Fragment fragment) {
        return true;
    }
    

    @Override
    public boolean initSearchData(Fragment fragment) {
        return false;
    }
    

    /**
     * Always opens WxFTSSearchActivity with a "from" marker and returns true. The fragment must be
     * attached, since the activity is started through fragment.getActivity().
     */
    @Override
    public boolean onBeginSearch(Fragment fragment) {
		// 直接跳到全文搜索页面
		Intent intent = new Intent(fragment.getActivity(), WxFTSSearchActivity.class);
		intent.putExtra("from", "Page_WangXin_FTS_Search_From_Conversation");
		fragment.getActivity().startActivity(intent);
    	return true;  //替换默认的搜索页面
    }
    
    @Override
    public View getCustomSearchView(final Fragment fragment, final OnClickListener clickListener) { // 可以自定义搜索view
        return null;
    }

    @Override
    public int getInitScrollDistance(Fragment fragment) {
        return 0;
    }

    /**
     * Each call inflates a new banner. A tap reports a "Pconline" click and opens the PC message
     * receive settings with the given context.
     */
    @Override
    public View getPCOnlineNotifyView(final Context context) {
        View topView   = LayoutInflater.from(context).inflate(R.layout.wx_pc_online_notify_view, null);
        topView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UTWrapper.controlClick("Conversation","Pconline");
                // PC在线面板点击，打开PC消息接收设置UI
                PCOnlineMsgRecSettingActivity.startActivity(context);
            }
        });
        return topView;
    }
    @Override
    public View getMsgNotifyAlertView(final Context context) {
        final View alertView = LayoutInflater.from(context).inflate(R.layout.notificaiton_tips_layout, null);
        TextView textTips = (TextView) alertView.findViewById(R.id.text_tips);
        SpannableString spannable = new SpannableString(context.getString(R.string.float_tips_text, 1));
        // Spans from length minus 4 to length; for a 20-character text that covers characters 16
        // to 19.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#3795d0")), spannable.length()-4, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        textTips.setText(spannable);
        textTips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(MsgNotifyDiagnoseActivity.getIntent(context));
            }
        });
        alertView.findViewById(R.id.btn_tip_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing stores false under the account's lid plus "_NotifyTipsShow" in the
                // "NotifyTipsSettings" preferences, written asynchronously by apply. Without an
                // account the view is only hidden.
                IWangXinAccount account = WangXinApi.getInstance().getAccount();
                if(account != null){
                    IMPrefsTools.getPreferences(context,"NotifyTipsSettings")
                            .edit().putBoolean(account.getLid()+"_NotifyTipsShow",false).apply();
                }
                alertView.setVisibility(View.GONE);
            }
        });
        return alertView;
    }
}
