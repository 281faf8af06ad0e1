/*
 * Serves as the UI entry point for one IM account, with a constructor that wires everything before
 * any builder method is used. The constructor creates the core account through YWAPI, listens to
 * its connection and push events, warms a smiley cache on a worker thread and binds three action
 * parsers, then sets mPrepared. Most public methods build Intents or Fragments for single chat,
 * tribe chat, conversation list and contacts screens, attaching "user_context" and an account-type
 * integer derived from mType. Pushed messages pass through mPushListener, which decides whether to
 * raise a notification and then pings registered IYWUIPushListener instances. View and popup
 * listener sets fan out show and hide calls, and dump prints build and device identifiers.
 */
package com.alibaba.mobileim;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.contact.IYWContactHeadClickListener;
import com.alibaba.mobileim.contact.IYWContactProfileCallback;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.alibaba.mobileim.contact.callback.IYWProfileCallbackEx;
import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.plugin.action.api.Multiaction;
import com.alibaba.mobileim.extra.action.p2pconversation;
import com.alibaba.mobileim.extra.action.p2sconversation;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.plugin.action.ActionRuleManager;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.presenter.ICustomPopupWindowChangeListener;
import com.alibaba.mobileim.kit.chat.presenter.ICustomViewChangeListener;
import com.alibaba.mobileim.kit.common.IMPushNotificationHandler;
import com.alibaba.mobileim.kit.contact.IYWContactsFragmentMgr;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.IYWLoginStateCallback;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.IMMessageUtil;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.IYWCustomChatActivityListener;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.support.SupportPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.support.interfacex.IXSupportKit;
import com.alibaba.mobileim.xplugin.support.interfacex.IXSupportPluginKitFactory;
import com.alibaba.wxlib.log.DumpCenter;
import com.alibaba.wxlib.log.LogHelper;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.SysUtil;
import com.ta.utdid2.device.UTDevice;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * IM互通开放的统一UI层接口
 */
public class YWUIAPI implements DumpCenter.IDumpListener {
	static {
		// Runs once when the class is loaded, writing the kit's build identifiers to the error
		// log; dump prints the same two values.
		Log.e("SdkInfo", "openIMKit gitCommit:d94b0b0d307ed9a135039c45d6bbf01d695c83d4");
		Log.e("SdkInfo", "openIMKit gitBranch:dev-wx-upgrade-cloudmessage-20170901");
	}

    /**
     * Log tag for every WxLog call in this class.
     */
    private static final String TAG = "YWUIAPI";
    /**
     * Notification icon resource; 0 means unset, and getResId then substitutes the default
     * drawable.
     */
    private int mResId;
    /**
     * Only written by the deprecated setAppName and only read by getAppName.
     */
    private String mAppName;
    /**
     * Conversation whose push notifications are suppressed. Both push handlers compare it with
     * TextUtils.equals, so a null value only matches a null conversation id.
     */
    private String mTopConversationId;

    private Intent mNotificationIntent = null;
    /**
     * A HashSet, so registering the same listener twice keeps one entry and onMessageComing is
     * called once per message for it.
     */
    private Set<IYWUIPushListener> mPushListeners = new HashSet<IYWUIPushListener>();
    @Deprecated
    private Set<IYWConversationItemClickListener> mConversationClickListeners = new HashSet<IYWConversationItemClickListener>();
    /**
     * Notified by showCustomView and hideCustomView, but not by removeCustomView.
     */
    private Set<ICustomViewChangeListener> mListeners = new HashSet<ICustomViewChangeListener>();
    private Set<ICustomPopupWindowChangeListener> mCustomPopupWindowListeners = new HashSet<ICustomPopupWindowChangeListener>();
    /**
     * Last view passed to showCustomView; it is null after hideCustomView or removeCustomView.
     */
    private View mCustomView = null;
    /**
     * Checked on every push; false blocks notifications in both handlers. For tribe messages it
     * also stops the listener pings, because those sit inside the same condition.
     */
    private boolean mEnableNotification = true;

    /**
     * Guard read by most builder methods, which throw IllegalStateException while it is false.
     */
    private boolean mPrepared;
    protected static String slaunchClassName;

    /**
     * Bound to the main looper and used once in the constructor to post the smiley-cache warm-up.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Chosen in the constructor from the app key: open when a key is given, wx when it is null or
     * empty.
     */
    private YWAccountType mType;
    /**
     * The core account. getAccount and getIMCore both return this same object.
     */
    private YWIMCore mAccount;
    /**
     * Supplies the Intents built by getP2PCustomChatActivityIntent and
     * getTribeCustomChatActivityIntent; while it is null both methods return null.
     */
    private IYWCustomChatActivityListener mCustomChatActivityListener;

    /**
     * The order of steps matters: the core must exist before listeners are added and before
     * getIMCore is used for the action rules, and mPrepared is set last. If any earlier step
     * throws, construction fails and no prepared instance exists.
     */
    protected YWUIAPI(String userId, String appKey) {
        WxLog.d("myg", "create YWUIAPI!");
        // Registers this instance so DumpCenter can call dump.
        DumpCenter.addListener(this);
        // Example: appKey "" or null gives wx; any non-empty key such as "k1" keeps open.
        mType = YWAccountType.open;
        if (TextUtils.isEmpty(appKey)) {
            mType = YWAccountType.wx;
        }
        mAccount = YWAPI.createIMCore(userId, appKey);
        // Connection events only matter here for disconnects; the reconnect callbacks are empty.
        mAccount.addConnectionListener(new IYWConnectionListener() {
            @Override
            public void onDisconnect(int retCode, String errString) {
                // Codes 0 and -2 are not logged; every other non-zero code is written to the login
                // log with its text.
                if (retCode != 0 && retCode != -2)
                    LogHelper.i("im@login", "[Login-onDisconnect]" + errString + " 错误码：" + retCode);

                if (retCode == 0 || retCode == -3) {//主动logout,或者被踢
                    WxLog.i(TAG, "logout");
                    // The bitmap cache is recycled both on a voluntary logout and on a kick.
                    IMBitmapCache.recycleCache();
                    if (retCode == -3) {//被踢,释放当前账号
                        // Only the kicked case (-3) recycles the push notification handler bound
                        // to this account's user context.
                        IMPushNotificationHandler.recycle(getUserContext());
                    }
                    // Once no account remains in the multi-account map, a local
                    // "action_clear_activity" broadcast goes to any receivers registered for that
                    // action.
                    if (YWAPI.getMultiAccountIMKitMap().size() == 0) {
                        Intent intent = new Intent("action_clear_activity");
                        LocalBroadcastManager.getInstance(YWChannel.getApplication()).sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onReConnecting() {
            }

            @Override
            public void onReConnected() {
            }
        });
        // mPushListener is an instance field, and Java runs field initializers before the
        // constructor body, so the listener is already built when it is registered here.
        mAccount.getConversationManager().addPushListener(mPushListener);
        // The task is posted to the main thread and from there handed to the thread pool, so the
        // cache preparation runs off the UI thread. The isHasPrepared check skips the work when
        // another instance has already prepared the shared cache.
        handler.post(new Runnable() {
            @Override
            public void run() {
                WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                    @Override
                    public void run() {
                        if (!IMSmilyCache.getInstance().isHasPrepared()) {
                            IMSmilyCache.getInstance().prepare(YWChannel.getApplication());
                        }
                    }
                });
            }
        });
        // Needs mAccount, because getIMCore returns it; this is why it runs after createIMCore.
        initDefaultActionRule(getIMCore().getUserContext());
        // Set only after every setup step above has returned.
        mPrepared = true;
    }

    /**
     * Binds parsers to the names "p2sconversation", "p2pconversation" and "multiaction" on the
     * shared ActionRuleManager. Each new instance binds again, giving the p2pconversation parser
     * its own user context.
     */
    private void initDefaultActionRule(UserContext userContext) {
        ActionRuleManager.getInstance().bindActionParser("p2sconversation", new p2sconversation());
        ActionRuleManager.getInstance().bindActionParser("p2pconversation", new p2pconversation(userContext));
        ActionRuleManager.getInstance().bindActionParser("multiaction", new Multiaction());
    }


    /**
     * Delegates to the core each call rather than caching the context.
     */
    public UserContext getUserContext() {
        return getIMCore().getUserContext();
    }


    public View getCustomView() {
        return mCustomView;
    }

    /**
     * Clears the stored view without telling any listener, unlike hideCustomView.
     */
    public void removeCustomView() {
        mCustomView = null;
    }

    public void addCustomViewListener(ICustomViewChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeCustomViewListener(ICustomViewChangeListener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * The view is stored before listeners run, so a listener that calls getCustomView sees the new
     * view.
     */
    public void showCustomView(View view) {
        mCustomView = view;
        for (ICustomViewChangeListener listener : mListeners) {
            listener.onCustomViewShow(view);
        }
    }

    public void hideCustomView() {
        // Cleared before listeners run, so getCustomView returns null inside onCustomViewHide.
        mCustomView = null;
        for (ICustomViewChangeListener listener : mListeners) {
            listener.onCustomViewHide();
        }
    }

    public void addCustomPopupWindowListener(ICustomPopupWindowChangeListener listener) {
        mCustomPopupWindowListeners.add(listener);
    }

    public void removeCustomPopupWindowListener(ICustomPopupWindowChangeListener listener) {
        if (mCustomPopupWindowListeners != null) {
            mCustomPopupWindowListeners.remove(listener);
        }
    }

    /**
     * No state is kept for popups; the call is only forwarded to each registered listener.
     */
    public void showCustomPopupWindow(View view) {
        for (ICustomPopupWindowChangeListener listener : mCustomPopupWindowListeners) {
            listener.onCustomPopupWindowShow(view);
        }
    }

    public void dismissCustomPopupWindow() {
        for (ICustomPopupWindowChangeListener listener : mCustomPopupWindowListeners) {
            listener.onCustomPopupWindowDismiss();
        }
    }

    /**
     * 获得创建一个群聊天界面的intent
     *
     * @param tribeId
     * @return intent，失败返回null
     */
    public Intent getTribeChattingActivityIntent(long tribeId) {
        // Guard shared with the other builders: it fails before any Intent is created.
        if (!mPrepared) throw new IllegalStateException("必须先调用prepare方法");

        Intent intent = null;
        if (TextUtils.isEmpty(String.valueOf(tribeId))) {
            return null;
        }
        HashMap<String, String> miap = new HashMap<String, String>();
        miap.put("event", "chat");
        intent = getIntent();
        // Every chat Intent built here targets WxChattingActvity in the application context.
        intent.setClass(YWChannel.getApplication(),
                com.alibaba.mobileim.ui.WxChattingActvity.class);
        intent.putExtra("user_context", getUserContext());
        // The tribe id travels as a long extra, and the app key is always empty for tribes.
        intent.putExtra("extraTribeId", tribeId);
        intent.putExtra("extraAppKey", "");
        intent.putExtra("conversationType",
                YWConversationType.Tribe.getValue());
        // The account-type extra is keyed by the enum's simple class name, "YWAccountType". A null
        // mType falls back to open's integer value, and the same pattern repeats in every builder
        // below.
        if (mType == null) {
            intent.putExtra(YWAccountType.class.getSimpleName(), YWAccountType.open.getValue());
        } else {
            intent.putExtra(YWAccountType.class.getSimpleName(), mType.getValue());
        }
        return intent;
    }

    /**
     * 获得创建一个单聊天界面的intent
     *
     * @param userid 被单聊的用户id
     * @return intent，失败返回null
     */
    public Intent getChattingActivityIntent(String userid) {
        // Uses an empty app key, which ends up as the "extraAppKey" extra.
        return getChattingActivityIntent(userid, "");
    }

    public Intent getChattingActivityIntent(EServiceContact eServiceContact) {
        // The contact is read before the prepared check, so a null contact fails with
        // NullPointerException.
        String userid = eServiceContact.userId;
        if (!mPrepared) throw new IllegalStateException("必须先调用prepare方法");

        Intent intent = null;
        if (TextUtils.isEmpty(userid)) {
            return null;
        }
        HashMap<String, String> miap = new HashMap<String, String>();
        miap.put("event", "chat");
        intent = getIntent();
        intent.setClass(YWChannel.getApplication(),
                com.alibaba.mobileim.ui.WxChattingActvity.class);
        intent.putExtra("user_context", getUserContext());
        // Unlike the P2P overload, the user id is passed as given, without lowercasing.
        intent.putExtra("extraUserId", userid);
        intent.putExtra("extraAppKey", "");
        // The contact travels both as its change-to-main-account flag and as a whole object under
        // "eservicecontact".
        intent.putExtra("extra_change_to_mainaccount", eServiceContact.changeToMainAccount);
        intent.putExtra("eservicecontact",eServiceContact);
        // Marks the conversation as SHOP, whereas the EServiceContact fragment builder uses P2P.
        intent.putExtra("conversationType",
                YWConversationType.SHOP.getValue());
        if (mType == null) {
            intent.putExtra(YWAccountType.class.getSimpleName(), YWAccountType.open.getValue());
        } else {
            intent.putExtra(YWAccountType.class.getSimpleName(), mType.getValue());
        }
        return intent;
    }



    /**
     * 获得创建一个单聊天界面的intent
     *
     * @param userid 被单聊的用户id
     * @return intent，失败返回null
     */
    public Intent getChattingActivityIntent(String userid, String appKey) {
        if (!mPrepared) throw new IllegalStateException("必须先调用prepare方法");

        Intent intent = null;
        if (TextUtils.isEmpty(userid)) {
            return null;
        }
        HashMap<String, String> miap = new HashMap<String, String>();
        miap.put("event", "chat");
        intent = getIntent();
        intent.setClass(YWChannel.getApplication(),
                com.alibaba.mobileim.ui.WxChattingActvity.class);
        intent.putExtra("user_context", getUserContext());
        // Lowercased before it is stored, so "Alice" and "alice" open the same chat.
        intent.putExtra("extraUserId", userid.toLowerCase());
        intent.putExtra("extraAppKey", appKey);
        intent.putExtra("conversationType",
                YWConversationType.P2P.getValue());
        if (mType == null) {
            intent.putExtra(YWAccountType.class.getSimpleName(), YWAccountType.open.getValue());
        } else {
            intent.putExtra(YWAccountType.class.getSimpleName(), mType.getValue());
        }
        return intent;
    }

    /**
     * 根据url获得单聊界面的intent
     *
     * @param url
     * @return intent，无法处理时返回null
     */
    public Intent getChattingActivityIntentFromUrl(String url) {
        // Tries the first URL handler and only consults the second when the first yields an empty
        // id. An empty URL, or one neither handler recognises, returns null.
        Intent intent = null;
        if (!TextUtils.isEmpty(url)) {
            String tbUserId = new TbWwChatOverrideHandler().handle(url);
            if (!TextUtils.isEmpty(tbUserId)) {
                // Goes through the one-argument overload, so the app key is empty and the prepared
                // check still applies.
                intent = getChattingActivityIntent(tbUserId);
            } else {
                String tmallUserId = new TmallWwChatOverrideHandler().handle(url);
                if (!TextUtils.isEmpty(tmallUserId)) {
                    intent = getChattingActivityIntent(tmallUserId);
                }
            }
        }
        return intent;
    }

    /**
     * Base Intent that already carries "user_context"; callers add the target class and
     * conversation extras.
     */
    private Intent getIntent() {
        Intent intent = new Intent();
        intent.putExtra("user_context", getUserContext());
        return intent;
    }

    /**
     * 建立单聊的fragment
     *
     * @param userId 需要单聊的用户
     * @return
     */
    public Fragment getChattingFragment(String userId) {
        // Same defaulting as getChattingActivityIntent(String): the app key becomes "".
        return getChattingFragment(userId, "");
    }

    /**
     * 建立单聊的fragment
     *
     * @param userId 需要单聊的用户
     * @return
     */
    public Fragment getChattingFragment(String userId, String appKey) {
        if (!mPrepared) throw new IllegalStateException("必须先调用prepare方法");
        Fragment fragment = null;
        // An empty user id returns null without creating a fragment.
        if (TextUtils.isEmpty(userId)) {
            return fragment;
        }
        // A new fragment is made on each call, so callers must not expect a shared instance.
        fragment = new ChattingFragment();
        Bundle args = getBundle();
        // Lowercased like the Intent variant, so both entry points address the same user id.
        args.putString("extraUserId", userId.toLowerCase());
        args.putString("extraAppKey", appKey);
        args.putInt("conversationType",
                YWConversationType.P2P.getValue());
        args.putParcelable("user_context", getUserContext());
        if (mType == null) {
            args.putInt(YWAccountType.class.getSimpleName(), YWAccountType.open.getValue());
        } else {
            args.putInt(YWAccountType.class.getSimpleName(), mType.getValue());
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a P2P chat with the logged-in user's own short id, lowercased, and own app key,
     * flagged by "extraMyComputer".
     */
    public Fragment getComputerChattingFragment() {
        if (!mPrepared) throw new IllegalStateException("必须先调用prepare方法");
        Fragment fragment;
        fragment = new ChattingFragment();
        Bundle args = getBundle();
        args.putParcelable("user_context", getUserContext());
        args.putString("extraUserId", getUserContext().getShortUserId().toLowerCase());
        args.putString("extraAppKey", getUserContext().getAppkey());
        args.putBoolean("extraMyComputer", true);
        args.putInt("conversationType",
                YWConversationType.P2P.getValue());
        if (mType == null) {
            args.putInt(YWAccountType.class.getSimpleName(), YWAccountType.open.getValue());
        } else {
            args.putInt(YWAccountType.class.getSimpleName(), mType.getValue());
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 已废弃，空实现
     *
     * @deprecated
     */
    @Deprecated
    public void getContactsFragment() {
    }

    /**
     * 获取联系人相关的Manager
     *
     * @return
     */
    public IYWContactsFragmentMgr getYWContactsFragmentMgr() {
        // Unlike the Intent builders, the result comes from the support plugin, and this method
        // throws when no plugin factory is registered.
        if (!mPrepared) throw new IllegalStateException("必须先调用prepare方法");
        IYWContactsFragmentMgr baseMgr;
        Bundle bundle = new Bundle();

        IXSupportPluginKitFactory supportPluginKitFactory = SupportPluginKitFactoryMgr.getInstance().getPluginFactory();
        if (supportPluginKitFactory == null) {
            throw new IllegalStateException(SupportPluginKitFactoryMgr.getInstance().getPluginNotFoundHint());
        }
        // The kit is not checked for null here, unlike in getConversationFragment.
        IXSupportKit supportKit = supportPluginKitFactory.createSupportKit();
        // Only a null mType selects the open contacts manager. Any non-null value, open included,
        // takes the TB branch, whereas getContactsFragmentClass branches on mType == open.
        if (mType == null) {
            bundle.putInt(YWAccountType.class.getSimpleName(), YWAccountType.open.getValue());
            baseMgr = supportKit.getOpenContactsFragment();
        } else {
            bundle.putInt(YWAccountType.class.getSimpleName(), mType.getValue());
            baseMgr = supportKit.getTBContactsFragment();
        }
        bundle.putParcelable("user_context", getUserContext());

        // The arguments go on the fragment owned by the returned manager, which the caller then
        // uses.
        baseMgr.getFragment().setArguments(bundle);
        return baseMgr;
    }


    /**
     * Seeds every fragment Bundle with "user_context". Some builders put the same key again
     * afterwards, which simply overwrites it with the same context.
     */
    private Bundle getBundle() {
        Bundle args = new Bundle();
        args.putParcelable("user_context", getUserContext());
        return args;
    }

    /**
     * 建立单聊的fragment
     *
     * @param eServiceContact 需要单聊的用户
     * @return
     */
    public Fragment getChattingFragment(EServiceContact eServiceContact) {
        String userId = eServiceContact.userId;
        if (!mPrepared) throw new IllegalStateException("必须先调用prepare方法");
        Fragment fragment = null;
        // An empty user id returns null before any fragment is created.
        if (TextUtils.isEmpty(userId)) {
            return fragment;
        }
        HashMap<String, String> miap = new HashMap<String, String>();
        miap.put("event", "chat");
        fragment = new ChattingFragment();
        Bundle args = getBundle();
        // The type is P2P here, even though getChattingActivityIntent(EServiceContact) marks the
        // same kind of chat as SHOP.
        args.putInt("conversationType",
                YWConversationType.P2P.getValue());
        args.putString("extraUserId", userId.toLowerCase());
        args.putString("extraAppKey", "");
        args.putBoolean("extra_change_to_mainaccount", eServiceContact.changeToMainAccount);
        // Stored with putSerializable, so EServiceContact must implement Serializable for this
        // call to compile.
        args.putSerializable("eservicecontact",eServiceContact);
        args.putParcelable("user_context", getUserContext());
        if (mType == null) {
            args.putInt(YWAccountType.class.getSimpleName(), YWAccountType.open.getValue());
        } else {
            args.putInt(YWAccountType.class.getSimpleName(), mType.getValue());
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 根据群id建立内部群聊天fragment
     *
     * @param tribeId
     * @return
     */
    public Fragment getTribeChattingFragment(long tribeId) {
        if (!mPrepared) throw new IllegalStateException("必须先调用prepare方法");
        Fragment fragment = null;
        // This guard and the fragment set-up match the two-argument overload below; only the
        // temp-list flag is missing.
        if (TextUtils.isEmpty(String.valueOf(tribeId))) {
            return fragment;
        }
        HashMap<String, String> miap = new HashMap<String, String>();
        miap.put("event", "chat");
        fragment = new ChattingFragment();
        Bundle args = getBundle();
        args.putLong("extraTribeId", tribeId);
        args.putString("extraAppKey", "");
        args.putInt("conversationType",
                YWConversationType.Tribe.getValue());
        args.putParcelable("user_context", getUserContext());
        if (mType == null) {
            args.putInt(YWAccountType.class.getSimpleName(), YWAccountType.open.getValue());
        } else {
            args.putInt(YWAccountType.class.getSimpleName(), mType.getValue());
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 根据群id建立内部群聊天fragment
     *
     * @param tribeId
     * @param tempIntoConversationList 是否临时加入会话列表
     * @return
     */
    public Fragment getTribeChattingFragment(long tribeId, boolean tempIntoConversationList) {
        if (!mPrepared) throw new IllegalStateException("必须先调用prepare方法");
        Fragment fragment = null;
        if (TextUtils.isEmpty(String.valueOf(tribeId))) {
            return fragment;
        }
        HashMap<String, String> miap = new HashMap<String, String>();
        miap.put("event", "chat");
        fragment = new ChattingFragment();
        Bundle args = getBundle();
        args.putLong("extraTribeId", tribeId);
        args.putString("extraAppKey", "");
        args.putInt("conversationType",
                YWConversationType.Tribe.getValue());
        // Tells the chat fragment whether the tribe should be added to the conversation list only
        // temporarily.
        args.putBoolean("EXTRA_TEMP_INTO_CONVERSATIONLIST",
                tempIntoConversationList);
        args.putParcelable("user_context", getUserContext());
        if (mType == null) {
            args.putInt(YWAccountType.class.getSimpleName(), YWAccountType.open.getValue());
        } else {
            args.putInt(YWAccountType.class.getSimpleName(), mType.getValue());
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns only the class; no arguments are attached, unlike the fragment builders above.
     */
    public Class<? extends Fragment> getChattingFragmentClass() {
        return ChattingFragment.class;
    }

    /**
     * 建立会话列表的intent
     *
     */
    public Intent getConversationActivityIntent() {
        // Throws when not prepared, and also when no support plugin factory is registered.
        if (!mPrepared) throw new IllegalStateException("必须先调用prepare方法");

        IXSupportPluginKitFactory supportPluginKitFactory = SupportPluginKitFactoryMgr.getInstance().getPluginFactory();
        if (supportPluginKitFactory == null) {
            throw new IllegalStateException(SupportPluginKitFactoryMgr.getInstance().getPluginNotFoundHint());
        }
        IXSupportKit supportKit = supportPluginKitFactory.createSupportKit();
        // The plugin supplies the Intent, and only the account type and user context are added
        // here.
        Intent intent = supportKit.getConversationActivityIntent(YWChannel.getApplication());
        if (mType == null) {
            intent.putExtra(YWAccountType.class.getSimpleName(), YWAccountType.open.getValue());
        } else {
            intent.putExtra(YWAccountType.class.getSimpleName(), mType.getValue());
        }
        intent.putExtra("user_context", getUserContext());
        return intent;
    }


    /**
     * 获得公共接口中定义好的会话列表Fragment
     *
     * @return
     */
    public Fragment getConversationFragment() {
        // Both the factory and the kit it creates are checked for null.
        IXSupportPluginKitFactory supportPluginKitFactory = SupportPluginKitFactoryMgr.getInstance().getPluginFactory();
        if (supportPluginKitFactory == null) {
            throw new IllegalStateException(SupportPluginKitFactoryMgr.getInstance().getPluginNotFoundHint());
        }
        IXSupportKit supportKit = supportPluginKitFactory.createSupportKit();
        if (supportKit == null) {
            throw new IllegalStateException(SupportPluginKitFactoryMgr.getInstance().getPluginNotFoundHint());
        }
        Bundle bundle = new Bundle();
        Fragment fragment;
        // Same selection rule as getYWContactsFragmentMgr: only a null mType yields the open
        // fragment, and any other value yields the TB fragment.
        if (mType == null) {
            bundle.putInt(YWAccountType.class.getSimpleName(), YWAccountType.open.getValue());
            fragment = supportKit.getOpenConversationFragment();
        } else {
            bundle.putInt(YWAccountType.class.getSimpleName(), mType.getValue());
            fragment = supportKit.getTBConversationFragment();
        }
        bundle.putParcelable("user_context", getUserContext());
        // The Bundle carries only the account type and user context; no conversation id is needed
        // for a list.
        fragment.setArguments(bundle);

        return fragment;
    }


    /**
     * 获取会话列表Fragment
     */
    public Class<? extends Fragment> getConversationFragmentClass() {
        // No prepared check here, so this can be called before construction has finished its
        // setup.
        IXSupportPluginKitFactory supportPluginKitFactory = SupportPluginKitFactoryMgr.getInstance().getPluginFactory();
        if (supportPluginKitFactory == null) {
            throw new IllegalStateException(SupportPluginKitFactoryMgr.getInstance().getPluginNotFoundHint());
        }
        IXSupportKit supportKit = supportPluginKitFactory.createSupportKit();
        Class<? extends Fragment> fragment;
        // Branches on mType == open, so wx gets the TB class; a null mType also reaches the TB
        // branch.
        if (mType == YWAccountType.open) {
            fragment = supportKit.getOpenConversationFragmentClass();
        } else {
            fragment = supportKit.getTBConversationFragmentClass();
        }
        return fragment;
    }


    /**
     * 获取联系人列表Fragment
     */
    public Class<? extends Fragment> getContactsFragmentClass() {
        IXSupportPluginKitFactory supportPluginKitFactory = SupportPluginKitFactoryMgr.getInstance().getPluginFactory();
        if (supportPluginKitFactory == null) {
            throw new IllegalStateException(SupportPluginKitFactoryMgr.getInstance().getPluginNotFoundHint());
        }
        IXSupportKit supportKit = supportPluginKitFactory.createSupportKit();
        Class<? extends Fragment> fragment;
        // Same rule as getConversationFragmentClass: only open gets the open class.
        if (mType == YWAccountType.open) {
            fragment = supportKit.getOpenContactsFragmentClass();
        } else {
            fragment = supportKit.getTBContactsFragmentClass();
        }
        return fragment;
    }


    /**
     * 设置通知栏图片资源
     *
     * @param resId 图片资源
     * @deprecated
     */
    @Deprecated
    public void setResId(int resId) {
        // Logs under the text "prepare" even though it only sets the resource.
        WxLog.i(TAG, "prepare");
        // Zero is ignored, so an earlier value, or the default chosen later by getResId, stays in
        // place.
        if (resId != 0) {
            mResId = resId;
        }
    }

    /**
     * 获取未读数
     *
     * @return
     */
    public int getUnreadCount() {
        // A missing conversation manager reports 0 unread rather than throwing.
        YWConversationManager manager = mAccount.getConversationManager();
        return null != manager ? manager.getAllUnreadCount() : 0;
    }

    /**
     * 注册监听类，当有新消息时，通过该监听器返回新消息
     *
     * @param l
     */
    public void registerPushListener(IYWUIPushListener l) {
        WxLog.i(TAG, "registerPushListener");
        // Null is ignored, and the set drops duplicates.
        if (l != null) {
            mPushListeners.add(l);
        }
    }

    public void unRegisterPushListener(IYWUIPushListener l) {
        WxLog.i(TAG, "unRegisterPushListener");
        if (l != null) {
            mPushListeners.remove(l);
        }
    }

    /**
     * 注册监听类，当会话条目点击时，通过该监听器返回该会话条目信息
     *
     * @param l
     * @deprecated 已废弃
     */
    @Deprecated
    public void registerConversationClickListener(IYWConversationItemClickListener l) {
        // Logs the same text as registerPushListener, so the log does not tell the two calls
        // apart.
        WxLog.i(TAG, "registerPushListener");
        if (l != null && !mConversationClickListeners.contains(l)) {
            mConversationClickListeners.add(l);
        }
    }

    /**
     * 取消注册会话条目点击时的监听器
     *
     * @param l
     * @deprecated 已废弃
     */
    @Deprecated
    public void unRegisterConversationClickListener(IYWConversationItemClickListener l) {
        WxLog.i(TAG, "unRegisterPushListener");
        if (l != null) {
            mConversationClickListeners.remove(l);
        }
    }

    /**
     * True when the channel's app id is 100. In that case both push handlers skip notifications,
     * and the tribe handler also skips the listener pings.
     */
    private boolean isTrip() {
        return YWChannel.getAppId() == 100;
    }

    /**
     * 获取用户自定义的用户详情界面的回调
     *
     * @return
     */
    public IYWContactProfileCallback getProfileCallback() {
        // This and the following getters delegate to the core's contact manager on each call;
        // nothing is cached here.
        return mAccount.getContactManager().getContactProfileCallback();
    }

    /**
     * 获取用户自定义的头像点击回调
     *
     * @return
     */
    public IYWContactHeadClickCallback getContactHeadClickCallback() {
        return mAccount.getContactManager().getContactHeadClickCallback();
    }

    /**
     * 获取头像点击监听器
     * @return
     */
    public IYWContactHeadClickListener getContactHeadClickListener() {
    	return mAccount.getContactManager().getContactHeadClickListener();
    }
    
    /**
     * 获取用户自定义的用户详情界面的回调
     *
     * @return
     */
    public IYWProfileCallbackEx getProfileCallbackEx() {
        return mAccount.getContactManager().getContactProfileCallbackEx();
    }

    /**
     * Returns the same object as getIMCore, typed as YWAccount.
     */
    @Deprecated
    public YWAccount getAccount() {
        return mAccount;

    }

    public YWIMCore getIMCore() {
        return mAccount;
    }

    /**
     * 设置是否启动notification,默认启动
     * @param enable
     */
    public void setEnableNotification(boolean enable){
    	// Read on each push, so a change affects the next incoming message.
    	mEnableNotification = enable;
    }
    /**
     * Lazily replaces 0 with the default notification drawable; after the first call mResId keeps
     * that value.
     */
    public int getResId() {
        if (mResId == 0) {
            mResId = com.alibaba.sdk.android.R.drawable.aliwx_notification_bg;
        }
        return mResId;
    }

    public String getAppName() {
        return mAppName;
    }

    /**
     * @deprecated 已废弃
     * @return
     */
    @Deprecated
    public Set<IYWConversationItemClickListener> getConversationItemClickListeners() {
        // Returns the live set, so callers that modify it change what this instance holds.
        return mConversationClickListeners;
    }

    /**
     * 通知栏提示时所需要的应用名称
     *
     * @param appName
     * @deprecated 该接口作废
     */
    @Deprecated
    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    /**
     * 设置点击通知栏信息时的跳转intent
     *
     * @param intent
     */
    public void setNotificationIntent(Intent intent) {
        // Only stored for later retrieval through getNotificationIntent.
        this.mNotificationIntent = intent;
    }

    public Intent getNotificationIntent() {
        return mNotificationIntent;
    }


    /**
     * Forwards the core's login-state callback to subclasses and the package.
     */
    protected IYWLoginStateCallback getLoginStateListner() {
        return mAccount.getLoginStateCallback();
    }

    /**
     * 打开哪个聊天窗口时，就不显示这个窗口的消息通知
     *
     * @param conversationId
     */
    public void setTopConversationId(String conversationId) {
        // Example: with "c1" set, a push for "c1" sets needShowNotification to false, while a push
        // for "c2" sets it to true.
        this.mTopConversationId = conversationId;
    }

    public String getTopConversationId() {
        return this.mTopConversationId;
    }

    /**
     * Registered on the conversation manager in the constructor. It handles single-chat and tribe
     * pushes with separate rules for when to notify and when to ping the UI listeners.
     */
    private IYWPushListener mPushListener = new IYWPushListener() {
        @Override
        public void onPushMessage(IYWContact acct, YWMessage msg) {
            WxLog.i(TAG, "onPushMessage:" + msg.getConversationId());
            // Transparent messages normally raise no notification; the next flag lets private
            // image messages through anyway.
            boolean isTransParentMsg = IMMessageUtil.isTransParentMessage(msg);
            //透传的私信图片消息不过滤
            boolean isPrivateImg =  IMMessageUtil.isPrivateImageMessage(msg);
            // isNotify weighs the message against the conversation's read timestamp; the negation
            // is kept as needNotNotify.
            boolean needNotNotify = !isNotify(msg);
            // Subtype 7 messages are skipped entirely: no notification and no listener ping.
            if (msg.getSubType() != 7) {
                // Example: a transparent private image has isTransParentMsg and isPrivateImg both
                // true, so (!true || true) is true and the message can still notify, provided
                // isTrip is false and notifications are enabled.
                if((!isTrip() && (!isTransParentMsg || isPrivateImg) && !needNotNotify && mEnableNotification)) {
                    // The show flag is set on the shared handler before showNotification, so a
                    // message in the top conversation is passed to the handler but marked not to
                    // display.
                    if (TextUtils.equals(mTopConversationId, msg.getConversationId())) {
                        IMPushNotificationHandler.getInstance(getUserContext()).setNeedShowNotification(false);
                    } else {
                        IMPushNotificationHandler.getInstance(getUserContext()).setNeedShowNotification(true);
                    }
                    // Messages authored by the logged-in user never call showNotification,
                    // although the show flag above has already been set.
                    if (!TextUtils.equals(msg.getAuthorUserId(), mAccount.getLoginUserId())) {
                        IMPushNotificationHandler.getInstance(getUserContext()).setMsgReceiverId(mAccount.getLongLoginUserId());
                        IMPushNotificationHandler.getInstance(getUserContext()).showNotification(msg, mAccount.getConversationService().getConversationByConversationId(msg.getConversationId()), mAccount.getConversationManager().getConversationList(), YWConversationType.P2P, mType);
                    }
                }
                // For single chats the listeners are pinged for every non-7 message, whatever the
                // notification decision.
                if (mPushListeners != null && mPushListeners.size() > 0) {
                    for (IYWUIPushListener listener : mPushListeners) {
                        listener.onMessageComing();
                    }
                }
            }
        }

        // Looks up the read timestamp for the message's conversation and lets IMMessageUtil decide
        // from that time and the long login id.
        private boolean isNotify(YWMessage msg) {
            long time = mAccount.getConversationService().getConversationReadTimeStamp(msg, msg.getConversationId());
            return IMMessageUtil.isNotify(msg, time, mAccount.getLongLoginUserId());
        }

        @Override
        public void onPushMessage(YWTribe wxTribe, YWMessage msg) {
            LogHelper.d("im@msgrecv", "[MsgRecv-onPushMessage]onPushMessage" + isTrip()+wxTribe.getTribeName());
            //特殊透明消息标记，不做提示
            boolean isTransParentMsg = (msg.getSubType() == 66
                    || msg.getSubType() == 17) && (msg.getMessageBody() instanceof YWCustomMessageBody)
                    && ((YWCustomMessageBody) msg.getMessageBody()).getTransparentFlag() == 1;

            if (msg.getSubType() != 7) {
                // Computed only for non-7 messages, unlike the P2P path, which reads the timestamp
                // first.
                boolean needNotNotify = !isNotify(msg);
                LogHelper.d("im@msgrecv", "[MsgRecv-onPushMessage]onPushMessage" + isTrip()+wxTribe.getTribeName());
                // Besides the P2P conditions, at-message acknowledgements and member-nick update
                // messages are excluded.
                if (!isTrip() && !isTransParentMsg && !needNotNotify && mEnableNotification && !msg.isAtMsgAck() && msg.getSubType() != WXType.WXTribeMsgType.updateMemberNick.getValue()) {
                    if (TextUtils.equals(mTopConversationId, msg.getConversationId())) {
                        IMPushNotificationHandler.getInstance(getUserContext()).setNeedShowNotification(false);
                    } else {
                        IMPushNotificationHandler.getInstance(getUserContext()).setNeedShowNotification(true);
                    }
                    if (!TextUtils.equals(msg.getAuthorUserId(), mAccount.getLoginUserId())) {
                        if (mEnableNotification && !msg.isAtMsgAck()) {
                            // Repeats the outer checks and adds the top-conversation test, so for
                            // tribes a message in the top conversation never reaches
                            // showNotification.
                            if (!TextUtils.equals(mTopConversationId, msg.getConversationId()) && !TextUtils.equals(msg.getAuthorUserId(), mAccount.getLoginUserId())) {
                                IMPushNotificationHandler.getInstance(getUserContext()).setMsgReceiverId(mAccount.getLongLoginUserId());
                                IMPushNotificationHandler.getInstance(getUserContext()).showNotification(msg, mAccount.getConversationService().getConversationByConversationId(msg.getConversationId()), mAccount.getConversationManager().getConversationList(), YWConversationType.Tribe, mType);
                            }
                        }
                    }
                    // Unlike the P2P path, listeners are pinged only when the notification
                    // condition above holds. A transparent or already-read tribe message therefore
                    // reaches no listener.
                    if (mPushListeners != null && mPushListeners.size() > 0) {
                        for (IYWUIPushListener listener : mPushListeners) {
                            // Logs the message content once per registered listener, at both info
                            // and debug level.
                            LogHelper.i("im@msgrecv", "[MsgRecv-onPushMessage]你设置的消息监听器收到消息 ：" + msg.getMessageBody().getContent());

                            LogHelper.d("im@msgrecv", "[MsgRecv-onPushMessage]notify user Listener message comming msg=" + msg.getMessageBody().getContent());
                            listener.onMessageComing();
                        }
                    }
                }
            }
        }
    };

    /**
     * 获取多账号模式下某一账号的跨账号profile回调
     * @return
     */
    public IYWCrossContactProfileCallback getCrossProfileCallback() {
        return mAccount.getContactManager().getCrossContactProfileCallback();
    }
    
    /**
     * 判断是否可以处理与目标用户的会话
     *
     * @return
     */
    public static boolean shouldHandleUrlForChatting(String url) {
        // Uses the same two handlers, in the same order, as getChattingActivityIntentFromUrl. True
        // here means that method would find a user id for the URL.
        return !TextUtils.isEmpty(new TbWwChatOverrideHandler().handle(url)) ||
                !TextUtils.isEmpty(new TmallWwChatOverrideHandler().handle(url));
    }

    /**
     * 清空通知栏
     */
    public void clearNotification() {
        // Cancels through the notification handler bound to this account's user context.
        IMPushNotificationHandler.getInstance(getUserContext()).syncCancelNotification();
    }


    /**
     * Called through DumpCenter after the constructor registers this instance; it writes build
     * identifiers, signature, ttid and utdid.
     */
    @Override
    public void dump(FileDescriptor fd, PrintWriter pw, String[] args) {
        pw.println("openIMKit Info:");
        pw.println("  branch:dev-wx-upgrade-cloudmessage-20170901");
        pw.println("  commit:d94b0b0d307ed9a135039c45d6bbf01d695c83d4");
        pw.println("OpenIM signature:");
        pw.println("  signature:" + SysUtil.sSignature);

        pw.println("  ttid:" + SysUtil.sTTID);
        // Any Throwable from the utdid lookup is swallowed, so the rest of the dump output is
        // unaffected and only that line is missing.
        try {

            pw.println("  utdid:" + UTDevice.getUtdid(IMChannel.getApplication()));
        } catch (Throwable e) {
            // ignore
        }
    }

    /**
     * 设置自定义ChatActivity返回回调
     * @param mCustomChatActivityListener
     */
    public void setCustomChatActivityListener(IYWCustomChatActivityListener mCustomChatActivityListener) {
        this.mCustomChatActivityListener = mCustomChatActivityListener;
    }

    /**
     * 建立自定义ChatActivity的单聊Intent
     * @param userId
     * @param appKey
     * @return
     */
    public Intent getP2PCustomChatActivityIntent(String userId, String appKey){
        // Without a registered listener this returns null; the listener may also return null, and
        // then no extras are added.
        if (mCustomChatActivityListener != null) {
            // The id handed to the listener is the prefix that AccountInfoTools returns for the
            // app key, followed by the user id unchanged.
            String fullUserId = AccountInfoTools.getPrefix(appKey)+userId;
            Intent intent = mCustomChatActivityListener.getCustomChatActivityIntent(getUserContext().getLongUserId(), fullUserId,YWConversationType.P2P);
            if (intent != null) {
                // Only the extra is lowercased; the id given to the listener keeps its original
                // case.
                intent.putExtra("extraUserId", userId.toLowerCase());
                intent.putExtra("extraAppKey", appKey);
                intent.putExtra("conversationType",
                        YWConversationType.P2P.getValue());
                if (mType == null) {
                    intent.putExtra(YWAccountType.class.getSimpleName(), YWAccountType.open.getValue());
                } else {
                    intent.putExtra(YWAccountType.class.getSimpleName(), mType.getValue());
                }
            }
           return intent;
        }
        return null;
    }

    /**
     * 建立自定义ChatActivity的群聊Intent
     * @param tribeId
     * @return
     */
    public Intent getTribeCustomChatActivityIntent(long tribeId) {
        // Same contract as the P2P variant: null when no listener is set or when the listener
        // returns null.
        if (mCustomChatActivityListener != null) {
            Intent intent = mCustomChatActivityListener.getCustomChatActivityIntent(getUserContext()
                    .getLongUserId(), String.valueOf(tribeId), YWConversationType.Tribe);
            if (intent != null) {
                intent.putExtra("extraTribeId", tribeId);
                intent.putExtra("extraAppKey", "");
                intent.putExtra("conversationType",
                        YWConversationType.Tribe.getValue());
                if (mType == null) {
                    intent.putExtra(YWAccountType.class.getSimpleName(),
                            YWAccountType.open.getValue());
                } else {
                    intent.putExtra(YWAccountType.class.getSimpleName(),
                            mType.getValue());
                }
            }
            return intent;
        }
        return null;
    }

}
