/*
 * Drives one chat screen. initView resolves the conversation from the launch Bundle, and loadInfo
 * wires the list view and reads the first page of messages. onResume, onPause and onDestroy
 * register and release what it installs. Conversation events arrive through mModelListener and the
 * shared MyPresenterResult callback, which refresh the adapter, scroll the list and schedule
 * timeouts for messages stuck in sending. Taps, long-press menus, resend, forward, clear and pin
 * are turned into calls on the conversation and its manager, while sending also drives a
 * trade-focus message and a ticket lookup, and proximity readings move audio between speaker and
 * earpiece. The order is initView, then setAdapter, then loadInfo: the load callbacks use the
 * adapter and list view without null checks.
 */
package com.alibaba.mobileim.ui.chat.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.contact.TicketInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.template.ITemplateMsg;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.base.MulitImageVO;
import com.alibaba.mobileim.gingko.model.base.PicViewObject;
import com.alibaba.mobileim.gingko.model.conversation.ConversationType;
import com.alibaba.mobileim.gingko.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.gingko.model.message.IFileMessage;
import com.alibaba.mobileim.gingko.model.message.IGeoMessage;
import com.alibaba.mobileim.gingko.model.message.IImageMessage;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.MessageFactory;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.model.provider.WXMessagesConstract;
import com.alibaba.mobileim.gingko.model.ticket.AsyncTicketDatabaseOperator;
import com.alibaba.mobileim.gingko.model.ticket.TicketSyncDO;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversation;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.gingko.presenter.conversation.P2PConversation;
import com.alibaba.mobileim.gingko.presenter.conversation.PubConversation;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.presenter.conversation.CustomConversation;
import com.alibaba.mobileim.ui.chat.ChattingDetailAdapter;
import com.alibaba.mobileim.ui.chat.MultiImageActivity;
import com.alibaba.mobileim.ui.chat.PushNotificationHandler;
import com.alibaba.mobileim.ui.chat.view.IChattingDetailView;
import com.alibaba.mobileim.ui.chat.view.IListView;
import com.alibaba.mobileim.ui.chat.view.IMenuView;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.ChattingPlayer;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.ui.common.NotificationHelper;
import com.alibaba.mobileim.ui.common.lbs.LBSLocationNotify;
import com.alibaba.mobileim.ui.common.lbs.LBSManager;
import com.alibaba.mobileim.ui.contact.SelectFriendsActivity;
import com.alibaba.mobileim.ui.map.GoogleMapActivity;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.ShortVideoKitProcesser;
import com.alibaba.mobileim.utility.ShortVideoWxAndroidProcesser;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.utility.WxProximitySensorManager;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.amap.api.location.AMapLocation;
import com.taobao.qui.component.CoAlertDialog;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses pass the screen type to the constructor and may override protected hooks such as
 * initConversation, initClearMsgDialog and quiteChatting. As a WxSensorEventListener it receives
 * proximity readings only between onResume, which registers it, and onPause, which unregisters it.
 */
public abstract class ChattingDetailPresenter implements WxProximitySensorManager.WxSensorEventListener{

    /**
     * Set in loadInfo and null before that. onSensorChanged and the audio steps of onPause and
     * onResume skip their work while it is null, so they change no audio routing before loadInfo
     * has run.
     */
    private AudioManager audioManager = null;
    /**
     * 进入聊天前的音频模式
     */
    private int audioMode;
    /**
     * Copy of the boolean preference "earpiece_mode" read in initView. When true, audio goes to
     * MODE_IN_CALL on resume and whenever the proximity sensor reports the phone as away. When
     * false, those same points leave or return to normal mode.
     */
    private boolean earMode;
    private static final String TAG = "ChattingDetailPresenter";
    public static final String EXTRA_CVSID = "conversationId";
    public static final String EXTRA_CVS_TYPE = "conversationType";
    public static final String EXTRA_ENABLE_CHATHEAD = "enableChatHead";
    public static final String EXTRA_OPEN_SLIDE_MENU = "open_slide_menu";
    protected IWangXinAccount mAccount;
    protected EgoAccount mWxContext;
    protected IConversationManager mConversationManager;
    protected IConversation mConversation;
    protected IContactManager mContactManager;
    private NetWorkState mNetWork;
    /**
     * Bound to the main looper, so work posted from conversation, location and HTTP callbacks
     * touches views and the conversation on the UI thread, whatever thread the callback arrived
     * on.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 会話ID
     */
    protected volatile String conversationId = "";
    protected String receiveId;
    protected List<IMessage> chattingDetaiList;
    /**
     * Page size for every message read. It comes from the integer resource once_read_msg_size in
     * initView and is passed to getMessages, loadMoreMessage and loadMoreSyncContactMsg.
     */
    private int onceReadSize;
    /**
     * 云端数据密码弹出框
     */
    private AlertDialog pwdDialog;
    /**
     * 云端数据未设置弹出框
     */
    private AlertDialog settingDialog;
    private AlertDialog mPwdDialog;
    private AlertDialog mSettingDialog;
    protected View parentView;

    protected Activity context;
    protected Bundle bundle;
    protected IWwAsyncBaseAdapter adapter;



    /**
     * Pending trade-focus request recorded by setTradeFocusMsg. showTradeFocusMessage consumes it
     * once messages have loaded, and resetTradeFocusMsg clears it to the empty string and type 0,
     * which stops any further insertion.
     */
    private String tradeFocusItemId;
    private int tradeFocusMsgType;

    /**
     * The trade-focus message last inserted by showTradeFocusMessage. sendMsg asks
     * getTradeFocusMsgToSend whether it still has to go out ahead of the user's next message.
     */
    private Message mTradeFocusMsg;

    //is mutil chatting
    protected boolean isMutilChatting;
    protected String conversationName;
    private IListView mListView;
    /**
     * Registered in initConversation and removed in onDestroy. Every change event refreshes the
     * adapter with its async load. onItemComing also scrolls to the end, but only when the view
     * has reported through setLastVisible that the last row is on screen, so someone reading older
     * messages stays where they are.
     */
    private IConversation.IConversationListener mModelListener = new IConversation.IConversationListener(){
        @Override
        public void onItemComing() {
            adapter.notifyDataSetChangedWithAsyncLoad();
            if (isLastVisible) {
                mListView.scollListToPosition(chattingDetaiList.size());
            }
        }

        @Override
        public void onInputStatus(byte status) {
            adapter.notifyDataSetChangedWithAsyncLoad();
        }

        @Override
        public void onItemUpdated() {
            adapter.notifyDataSetChangedWithAsyncLoad();
        }

        @Override
        public void onItemChanged() {
            adapter.notifyDataSetChangedWithAsyncLoad();
        }

        @Override
        public void onItemError(int errorCode) {

        }

        @Override
        public void onNoMoreMessage() {
            mListView.onNoMoreMsg();
        }

        @Override
        public void onNeedAuthCheck(final long msgId, final String cvsId, final String sessionId) {
            // Auth-check requests are handled on the main thread. Each message id is appended to
            // checkCodeList, but only the first request after a reset asks the view to show the
            // check, because checkCodeFlag stays true until resendCheckcodeMsgs or
            // resetCheckcodeFlag clears it. Three requests in a row thus give one prompt and three
            // queued ids.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    checkCodeList.add(msgId);
                    if(!checkCodeFlag){
                        view.onNeedAuthCheck(msgId,cvsId,sessionId);
                        checkCodeFlag = true;
                    }
                }
            });
        }
    };
    protected boolean hasNewMsgCome;
    /**
     * Passed to setSyncState by setSyncCloudState when the caller does not force the state. A
     * successful state change then starts loadMoreMsg.
     */
    protected setCloudStateResult mCloudStateResult = new setCloudStateResult();
    /**
     * Timeout runnables armed by MyPresenterResult.onSuccess. Each one removes itself when it
     * runs, and onDestroy cancels any still pending so none fire after the screen is gone.
     */
    private List<ResetMsgRunnable> mRunnaleList = new ArrayList<ResetMsgRunnable>();
    /**
     * One callback instance serves the first page, every loadMoreMsg and loadMoreSyncContactMsg
     * call and cancelLoadMessage. Its fields preSize, isShowCloudView and isCloud therefore carry
     * over from one load to the next.
     */
    protected MyPresenterResult mPresenterResult = new MyPresenterResult();
    /**
     * Set by loadMoreSyncContactMsg and cleared by the next MyPresenterResult success. While set,
     * that success scrolls to the end and calls onSyncContactMsg instead of keeping the reader's
     * position.
     */
    private boolean mIsLoadSyncContactMsg = false;
    /**
     * Used by onSetConversationTop for both pin and unpin. Only a failure is reported, as a short
     * toast.
     */
    protected IWxCallback setTopResult = new IWxCallback() {

        @Override
        public void onSuccess(Object... result) {
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(int errCode, String description) {
            Toast.makeText(context, context.getResources().getString(R.string.conversation_top_fail_tip), Toast.LENGTH_SHORT).show();
        }
    };
    public static final int AUTO_CLOUD_MESSAGE_REQUEST = 71;

    public static final String ASYNC_REANDER_FRAGMENT = "async_render_fragment";
    /**
     * Updated by the view through setLastVisible. It gates the auto-scroll in onItemComing and in
     * scollListToPosition.
     */
    private boolean isLastVisible;
    protected String mPageName;
    /**
     * Only stores references; no account or conversation lookup happens until initView. The screen
     * type is turned into the page name used by the statistics calls in the menus.
     */
    public ChattingDetailPresenter(Activity context, Bundle bundle, View parentView, IChattingDetailView view, int type){
        this.context = context;
        this.parentView = parentView;
        this.bundle = bundle;
        this.view = view;
        mPageName = Util.getPageName(type);
    }

    /**
     * Reads the conversation id from the Bundle. A missing or empty id finishes the activity and
     * returns false, so callers must stop setup on false. Otherwise it pulls the account, network
     * state and managers from the API singleton and pushes the earpiece preference to the view. If
     * the manager holds no conversation for the id, it creates a temporary one of the type in
     * EXTRA_CVS_TYPE, defaulting to P2P.
     */
    public boolean initView(){
        conversationId = bundle.getString(EXTRA_CVSID);
        if (TextUtils.isEmpty(conversationId)) {
            conversationId="";
            context.finish();
            return false;
        }else {
            receiveId = conversationId;
            mAccount = WangXinApi.getInstance().getAccount();
            mNetWork = WangXinApi.getInstance().getNetWorkState();
            mWxContext = mAccount.getWXContext();
            mConversationManager = mAccount.getConversationManager();
            mContactManager = mAccount.getContactManager();
            mConversation = mConversationManager.getConversation(conversationId);
            onceReadSize = context.getResources().getInteger(R.integer.once_read_msg_size);
            earMode = IMPrefsTools.getBooleanPrefs(context,
                    "earpiece_mode");
            if(earMode){
                view.showEarmode(true);
            }else {
                view.showEarmode(false);
            }
            // Opening the slide menu is posted, so it runs after the current main-thread pass,
            // including the rest of setup, has finished.
            if(bundle != null && bundle.getBoolean(EXTRA_OPEN_SLIDE_MENU)){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showMenu();
                    }
                });
            }

            if(mConversation == null){
                int conversationType = bundle.getInt(EXTRA_CVS_TYPE, ConversationType.WxConversationType.P2P.getValue());
                this.mConversation = mConversationManager.createTempConversation(conversationId, conversationType);
            }

            return true;
        }
    }
    /**
     * Takes the unread count before reading messages, adding the public unread count for a
     * PubConversation; 3 plus 2 gives 5. The listener is added before getMessages, so events
     * raised while the first page loads already reach mModelListener. When anything was unread,
     * the conversation is marked read and the push notification is cancelled.
     */
    protected void initConversation() {
        int unReadCount = mConversation.getUnreadCount();
        if (mConversation instanceof PubConversation) {
            unReadCount += ((PubConversation) mConversation).getPubUnreadCount();
        }
        mConversation.addListener(mModelListener);
        chattingDetaiList = mConversation.getMessages(onceReadSize,
                mPresenterResult);
        if (unReadCount > 0) {
            mConversationManager.markAllRead(mConversation);
            PushNotificationHandler.getInstance().cancelNotification();
        }
    }

    /**
     * Must follow a successful initView and setAdapter. It stores the list view that every later
     * callback uses, reads the first page and starts the loading indicator through onLoadMsg. It
     * also records the current audio mode so onPause can restore it. It returns the list from
     * getMessages, the same object this presenter indexes in its click and callback handlers.
     */
    public List<IMessage> loadInfo(IListView listview){

        mListView = listview;
        if(mConversation != null){
            initConversation();
        }
        onLoadMsg();

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioMode = audioManager.getMode();
        return chattingDetaiList;
    }

    public IConversation getConversation(){
        return mConversation;
    }

    /**
     * Only records the request. The message itself is built later by showTradeFocusMessage, once
     * messages have loaded.
     */
    public void setTradeFocusMsg(String itemId, int type) {
        tradeFocusItemId = itemId;
        tradeFocusMsgType = type;
    }

    public void resetTradeFocusMsg() {
        tradeFocusItemId = "";
        tradeFocusMsgType = 0;
    }

    /**
     * Decides whether the trade-focus message must be sent before the user's message. It returns
     * null when there is none, when its subtype is 56, or when the list is empty. Otherwise it
     * scans from newest to oldest for the first sent message of subtype 9: matching content gives
     * null, different content gives the focus message. If no sent subtype-9 message exists, the
     * focus message is returned. For example, a last sent content "A" with focus "A" gives null,
     * while focus "B" gives the message.
     */
    private IMessage getTradeFocusMsgToSend() {
        if (mTradeFocusMsg == null) {
            return null;
        } else if (mTradeFocusMsg.getSubType() == 56) {
            return null;
        }

        if (chattingDetaiList.size() > 0) {
            for (int i = chattingDetaiList.size() - 1; i >= 0; --i) {
                IMessage msg = chattingDetaiList.get(i);
                int subType = msg.getSubType();
                if (subType == 9) {
                    if (msg.getHasSend() == MessageType.SendState.sended) {
                        return msg.getContent().equals(mTradeFocusMsg.getContent()) ? null : mTradeFocusMsg;
                    }
                }
            }

            return mTradeFocusMsg;
        }

        return null;
    }

    private boolean checkCodeFlag = false;
    protected List<Long> checkCodeList = new ArrayList<>();
    /**
     * For every queued id, the matching list messages are marked sending and handed to
     * resendMsgInternal. That method may only show a toast when offline or logged out. Clearing
     * the flag lets the next auth request prompt again.
     */
    public void resendCheckcodeMsgs(){
        for(long msgId:checkCodeList){
            for (IMessage message : chattingDetaiList) {
                if (message.getMsgId() == msgId) {
                    WxLog.d(TAG,"resend msg:"+msgId);
                    message.setHasSend(MessageType.SendState.sending);
                    resendMsgInternal(message);
                }
            }
        }
        checkCodeFlag = false;
    }

    /**
     * Drops the queued auth checks. Matching messages go back to SendState.init and are written to
     * the database for P2P conversations, the queue is emptied, and the adapter is redrawn when
     * one is set.
     */
    public void resetCheckcodeFlag(){
        checkCodeFlag = false;
        for(long msgId:checkCodeList){
            for (IMessage message : chattingDetaiList) {
                if (message.getMsgId() == msgId) {
                    message.setHasSend(MessageType.SendState.init);
                    if(mConversation instanceof P2PConversation){
                        ((P2PConversation) mConversation).updateToDB((Message) message);
                    }
                }
            }
        }
        checkCodeList.clear();
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }
    private void showPsdDialog() {
        if (IMChannel.DEBUG) {
            throw new WXRuntimeException("can not be called");
        }
    }
    private void showSettingDialog() {
        view.showSettingDialog();
    }
    /**
     * Runs from the delayed runnable in MyPresenterResult.onSuccess, so it is skipped until a load
     * succeeds. Insertion is skipped when the newest message already has the requested type and
     * content; if the newest has subtype -3 and at least two exist, the one before it is checked
     * instead. Otherwise it builds the message and clears the request, so a later load does not
     * insert it twice, then inserts it when a conversation exists.
     */
    private void showTradeFocusMessage() {
        if (!TextUtils.isEmpty(tradeFocusItemId)) {

            if (!chattingDetaiList.isEmpty()) {
                IMessage msg = chattingDetaiList.get(chattingDetaiList.size() - 1);
                if (msg.getSubType() == -3
                        && chattingDetaiList.size() > 1)
                    msg = chattingDetaiList.get(chattingDetaiList.size() - 2);

                if (msg.getSubType() == tradeFocusMsgType && msg.getContent().equals(tradeFocusItemId)) {
                    return;
                }
            }
            mTradeFocusMsg = MessageFactory.createTradeFocusMessage(tradeFocusItemId, mAccount, conversationId, tradeFocusMsgType);
            resetTradeFocusMsg();

            if (mConversation != null)
                mConversation.insertTradeFocusMessage(mTradeFocusMsg);
        }
    }
    /**
     * Clears msgLoad and posts the loading indicator. If MyPresenterResult.onSuccess runs before
     * the posted runnable, msgLoad is already true and the indicator is never shown.
     */
    protected void onLoadMsg(){

        msgLoad = false;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!msgLoad){
                    mListView.onLoadMsg();
                }
            }
        });
    }
    private boolean msgLoad;
    /**
     * Dispatches a tap by message subtype after a bounds check and a null check. Subtypes 1 and 4
     * start the gallery task, subtype 3 goes to the short-video handler, subtype 8 goes to
     * showGeo, and every other subtype is ignored.
     */
    public void onItemClick(int position, View view) {
        if ((position < 0) || (position >= chattingDetaiList.size()))
            return;

        // 数据错误容错
        IMessage msg = chattingDetaiList.get(position);
        if (msg == null) {
            return;
        }
        switch (msg.getSubType()) {
            case 1:
            case 4:
                // The lookup tries right_gif, then left_gif when the first is missing or gone,
                // then right_image. The gallery opens whenever the last view tried exists, whether
                // or not it is visible.
                View view2 = view
                        .findViewById(R.id.right_gif);
                if (view2 == null || view2.getVisibility() == View.GONE)
                    view2 = view.findViewById(R.id.left_gif);

                View right = view2;
                if (right == null || right.getVisibility() == View.GONE) {
                    right = view.findViewById(R.id.right_image);
                }
                if (right != null) {
                    this.view.hidKeyBoard();
                    new AsyncLoadImageMessageTask(context,mConversation.getConversationId()).execute((Message)msg);
                }
                break;
            case 3:
                // The static mHasClickedIMVideo flag keeps repeated taps from opening the video
                // twice; onPause sets it back to false.
                if (!ShortVideoKitProcesser.mHasClickedIMVideo) {
                    ShortVideoKitProcesser.mHasClickedIMVideo = true;
                    ShortVideoWxAndroidProcesser.onClickShortVideoItem(
                            (Message) msg, this.view, context);
                }
                break;
            case 8:
                showGeo((IGeoMessage) msg);
                break;
            default:
                break;
        }
    }
    /**
     * Opens the in-app map at the message's coordinates unless both are 2000, in which case the
     * tap does nothing beyond the statistics call. If starting the map activity throws,
     * openGeoWhenNoGoogleMap is tried, with the message content as the label.
     */
    private void showGeo(IGeoMessage msg) {

        final double latitude = msg.getLatitude();
        final double longitude = msg.getLongitude();
        String title = msg.getContent();
        TBS.Adv.ctrlClicked("旺信聊天窗", CT.Button, "点查看旺信地理位置");
        if (latitude != 2000 || longitude != 2000) {
            try {
                Intent myIntent = new Intent(context,
                        GoogleMapActivity.class);
                myIntent.putExtra("latitude", latitude);
                myIntent.putExtra("longitude", longitude);
                myIntent.setAction("viewAction");
                context.startActivity(myIntent);

            } catch (Exception e) {
                openGeoWhenNoGoogleMap(latitude, longitude, title);
            }
        }
    }
    /**
     * Marks the shared callback as a cloud load, so its success keeps the reader's position
     * instead of jumping to the end. It then tells the list a load began and asks for one more
     * page of onceReadSize messages.
     */
    public void loadMoreMsg(){

        mPresenterResult.setCloud(true);
        mListView.onloadMoreMsg();
        mConversation
                .loadMoreMessage(onceReadSize, mPresenterResult);
    }
    /**
     * Also marks a cloud load, but the flag set first makes the success handler scroll to the end
     * and call onSyncContactMsg. The list view is not told that a load started.
     */
    public void loadMoreSyncContactMsg(){
        mIsLoadSyncContactMsg = true;
        mPresenterResult.setCloud(true);
        mConversation.loadMoreSyncContactMsg(onceReadSize, mPresenterResult);
    }
    /**
     * Builds the long-press menu for one row; subtype 55 rows get none. Items are plain strings,
     * and the click handler matches the chosen one back by comparing text with the string
     * resources. Delete is always offered.
     */
    protected void showOnItemLongClickDialog(final int position, String name, View view) {
        if ((position < 0) || (position >= chattingDetaiList.size()))
            return;
        final Message message = (Message) chattingDetaiList
                .get(position);
        if (message == null)
            return;
        if (message.getSubType() == 55) {
            return;
        }

        // Forward is offered for subtypes 0, 1, 4, 8 and 13. Subtype 65 is cast to TemplateMessage
        // and gets forward only when its tmpid is not 20014.
        List<String> showItems = new ArrayList<String>();
        // 转发
        if (message.getSubType() == 0
                || message.getSubType() == 65
                || message.getSubType() == 1
                || message.getSubType() == 4
                || message.getSubType() == 8
                || message.getSubType() == 13) {
            if (message.getSubType() != 65)
                showItems.add(context.getString(R.string.forward));
            else {
                TemplateMessage pluginMsg = (TemplateMessage) message;
                if (pluginMsg.getTmpid() != 20014)
                    showItems.add(context.getString(R.string.forward));
            }

        }
        showItems.add(context.getResources().getString(
                R.string.del_message));
        // Resend appears only for the account's own messages still in SendState.init.
        if (message.getHasSend() == MessageType.SendState.init
                && mAccount.getLid().equals(
                message.getAuthorId()))
            showItems.add(context.getResources().getString(R.string.re_send));

        if (message.getSubType() == 0)
            showItems.add(context.getResources().getString(R.string.copy));
        if (message instanceof TemplateMessage) {
            if (((TemplateMessage) message).getTmpid() == 20003) {
                showItems.add(context.getResources().getString(R.string.copy));
            }
        }
        // Copy is offered for text, for templates with tmpid 20003, and for images with subtype 1
        // or 4 whose download succeeded and whose MD5-named file exists under
        // Constants.imageRootPath.
        if (message.getSubType() == 1
                || message.getSubType() == 4) {
            if (message.getDownloadState() == MessageType.DownloadState.success) {
                File f = new File(Constants.imageRootPath, WXUtil
                        .getMD5FileName(message.getContent()));
                if (f.exists()) {
                    showItems.add(context.getResources().getString(
                            R.string.copy));
                }
            }
        }
        // Receive-again is offered only for messages from others with subtype 1, 2, 4 or 20 whose
        // download state is fail.
        if ((message.getSubType() == 1
                || message.getSubType() == 2
                || message.getSubType() == 4 || message
                .getSubType() == 20)
                && message.getDownloadState() == MessageType.DownloadState.fail
                && !mAccount.getLid().equals(
                message.getAuthorId())) {
            showItems.add(context.getResources().getString(
                    R.string.receiver_again));
        }

        // The array fixes the item order. position2 indexes into it, and the length test keeps an
        // index past its end from matching anything.
        final String[] strs = new String[showItems.size()];
        showItems.toArray(strs);
        WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context);

        builder.setTitle(name)
                .setItems(strs, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position2) {
                        if (position2 < strs.length) {
                            if (context.getString(R.string.forward).equals(strs[position2])){
                                forwardMsg(message);
                                // WXOp打点
                                switch (message.getSubType()) {
                                case 0:
                                    TBS.Adv.ctrlClicked(mPageName,
                                            CT.Button,"ForwardText");
                                    break;
                                case 1:
                                case 4:
                                    TBS.Adv.ctrlClicked(mPageName,
                                            CT.Button,"ForwardPicture");
                                    break;
                                }

                            } else if (context.getResources().getString(
                                    R.string.del_message).equals(strs[position2])) {
                                TBS.Adv.ctrlClicked(mPageName,
                                        CT.Button, "DeleteMessage");

                                // If the deleted row is the one whose audio is playing in a
                                // ChattingDetailAdapter, playback stops first. The comparison uses
                                // the list position captured when the menu opened.
                                if(adapter instanceof  ChattingDetailAdapter){
                                    ChattingDetailAdapter mchattingAdapter = (ChattingDetailAdapter) adapter;
                                    if(mchattingAdapter.getCurrentAudioPosition() == position){
                                        mchattingAdapter.stopAudio();
                                    }
                                }
                                mConversation.delMessage(message);

                            } else if (context.getResources().getString(
                                    R.string.re_send).equals(strs[position2])) {
                                resendMsgInternal(message);
                            } else if (context.getResources().getString(
                                    R.string.copy).equals(strs[position2])) {
                                // Copy puts text on the clipboard. For subtypes 1 and 4 that text
                                // is a file path: the content itself when it already starts with
                                // Constants.imageRootPath, otherwise imageRootPath plus the MD5
                                // file name of the content, set whether or not that file exists.
                                // Other messages copy getMsgContent. Nothing is copied when the
                                // content is empty.
                                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                String content = getMsgContent(message);
                                //copy打点
                                switch (message.getSubType()) {
                                    case 0:
                                        TBS.Adv.ctrlClicked(mPageName,
                                                CT.Button, "CopyText");
                                        break;
                                    case 1:
                                    case 4:
                                        TBS.Adv.ctrlClicked(mPageName,
                                                CT.Button, "CopyPicture");
                                        break;
                                }
                                if (!TextUtils.isEmpty(content)) {

                                    if (message.getSubType() == 1
                                            || message.getSubType() == 4) {
                                        String path = "";
                                        if (content.startsWith(Constants.imageRootPath)) {
                                            path = content;
                                            cmb.setText(path);
                                        } else {
                                            String md5Name = WXUtil
                                                    .getMD5FileName(content);
                                            path = Constants.imageRootPath
                                                    + File.separator + md5Name;
                                            File file = new File(path);
                                            if (file.exists()) {
                                                cmb.setText(path);
                                            } else {
                                                try {
                                                    cmb.setText(path);
                                                } catch (NullPointerException e) {
                                                    e.printStackTrace();
                                                } catch (IllegalStateException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else {
                                        try {
                                            cmb.setText(content);
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        } catch (IllegalStateException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else if (context.getResources().getString(
                                    R.string.receiver_again).equals(strs[position2])
                                    || context.getResources().getString(
                                    R.string.reload_again).equals(strs[position2])) {
                                // Receive-again resets the download state to init and refreshes
                                // the adapter through its async load.
                                message.setHasDownload(MessageType.DownloadState.init);
                                adapter.notifyDataSetChangedWithAsyncLoad();
                            }
                        }

                    }
                })
                .setNegativeButton(
                        context.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface mdlg, int witch) {
                                mdlg.cancel();
                            }
                        }).create().show();
    }
    public void delMessage(IMessage msg) {
        mConversation.delMessage(msg);
    }

    /**
     * Returns the message content, except for an ITemplateMsg whose template JSON has a "text"
     * member, which is returned instead. A template of {"text":"hi"} yields "hi". Unparsable JSON
     * is logged and the plain content returned.
     */
    public String getMsgContent(IMessage msg){
        String content = msg.getContent();
        if (msg instanceof ITemplateMsg) {
            try {
                String tmp = ((ITemplateMsg) msg).getTmp();
                JSONObject text = new JSONObject(tmp);
                if (text != null && text.has("text")) {
                    content = text.getString("text");
                }
            } catch (JSONException e) {
                WxLog.e(TAG, e.getMessage(), e);
            }
        }
        return content;
    }

    /**
     * Null is ignored. For subtypes 1, 4 and 3, content that does not start with http must name an
     * existing local file, or a toast is shown and nothing is forwarded. Otherwise
     * SelectFriendsActivity starts with the FORWARD_MSG action and the message as the "message"
     * extra, and subtype 65 also sets show_tribe to false.
     */
    public void forwardMsg(IMessage msg) {

        if (msg != null) {
            if ((msg.getSubType() == 1 || msg
                    .getSubType() == 4)
                    && !msg.getContent().startsWith("http")) {
                if (!new File(msg.getContent()).exists()) {
                    Toast.makeText(context, "文件已经不存在", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (msg.getSubType() == 3) {
                if (!msg.getContent().startsWith("http")
                        && !(new File(msg.getContent()).exists())) {
                    Toast.makeText(context, "文件已经不存在", Toast.LENGTH_SHORT).show();

                    return;
                }

            }
            Intent intent = new Intent();
            intent.setClass(context,
                    SelectFriendsActivity.class);
            BaseActivity.setMyAction(intent, "FORWARD_MSG");
            if (msg.getSubType() == 65) {
                intent.putExtra("show_tribe", false);
            }
            intent.putExtra("message", msg);
            context.startActivity(intent);
        }
    }
    /**
     * Clears the notification helper's current conversation and marks anything still unread as
     * read. If the audio mode differs from the one saved in loadInfo, it restores that mode 500 ms
     * later, ignoring a SecurityException. Unregistering the proximity listener stops
     * onSensorChanged until the next onResume.
     */
    public void onPause(){
        ShortVideoKitProcesser.mHasClickedIMVideo = false;
        NotificationHelper.setCurrentConversationId("");
        if(mConversation != null && mConversationManager != null){

            int unReadCount = mConversation.getUnreadCount();
            if (mConversation instanceof PubConversation) {
                unReadCount += ((PubConversation) mConversation).getPubUnreadCount();
            }
            if (unReadCount >0){
                mConversationManager.markAllRead(mConversation);
            }
        }
        if(audioManager!=null&&audioManager.getMode()!=audioMode){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        audioManager.setMode(audioMode);
                    } catch (SecurityException e) {
                    }
                }
            },500);

        }
        WxProximitySensorManager.getInstance().unregisterListener(this);

    }
    /**
     * The string resource id doubles as the menu item id, which is what onOptionsItemSelected
     * switches on.
     */
    public void onCreateOptionsMenu(Menu menu){
        menu.add(0, R.string.clear_chatting_msg, 0,
                R.string.clear_chatting_msg).setIcon(R.drawable.aliwx_menu_del_msg);
    }
    public void onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()) {
        case R.string.clear_chatting_msg:
            TBS.Adv.ctrlClicked(mPageName, CT.Button, "MenuClearMessage");
            initClearMsgDialog();
            break;
        default:
            break;
    }
    }
    /**
     * Room conversations get their own confirmation text, and the dialog cannot be dismissed with
     * the back key. Confirming deletes every message of this conversation. If the IM core also has
     * a custom conversation under the same id, all of its messages are deleted too.
     */
    protected void initClearMsgDialog() {
        String msg = context.getResources().getString(
                R.string.clear_chatting_msg_confirm);
        if (mConversation.getConversationType() == ConversationType.WxConversationType.Room) {
            msg = context.getResources().getString(
                    R.string.clear_roomchatting_msg_confirm);
        }

        WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context);
        builder.setMessage(msg).setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mConversation.delMessage();
                        YWConversation conv = WangXinApi.getInstance().getAccount().getYWIMCore().getConversationManager().getCustomConversation(mConversation.getConversationId());
                        if(conv != null) {
                            ((CustomConversation) conv).deleteAllMessage();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Non-cancelable confirmation; only the positive button reaches quiteChatting.
     */
    protected void initQuitDialog() {
        WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context);
        builder.setMessage(
                context.getResources().getString(R.string.quit_chating_confirm))
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        quiteChatting();

                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Removes the conversation from the manager before finishing the activity; subclasses may
     * override this.
     */
    protected void quiteChatting() {
        mConversationManager.removeConversation(mConversation);
        context.finish();
    }
    /**
     * Confirms downloading a file message again. Confirming resets its download state to init and
     * refreshes the adapter with its async load. The dialog is shown only while the activity is
     * not finishing.
     */
    public void regetMsg(final IFileMessage msg) {
        WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context);
        builder.setTitle(R.string.receiver_again)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        msg.setHasDownload(MessageType.DownloadState.init);
                        adapter.notifyDataSetChangedWithAsyncLoad();
                    }
                });
        CoAlertDialog dlg = builder.create();
        if(!(context.isFinishing())){
            if(!dlg.isShowing()){
                dlg.show();
            }
        }

    }

    /**
     * The title and the confirm action cover the same two cases. A message in SendState.init is
     * resent through resendMsgInternal, and a file message whose download failed has its download
     * state reset. The state is checked again on confirm, so a message that changed meanwhile is
     * left alone. Null or other messages get an untitled dialog whose confirm does nothing.
     */
    public void resendMsg(final IMessage message) {
        WxAlertDialog.Builder builder = new WxAlertDialog.Builder(context);
        if (message != null
                && message.getHasSend() == MessageType.SendState.init) {
            builder.setTitle(R.string.re_send_msg);
        } else if (message instanceof IFileMessage
                && ((IFileMessage) message).getDownloadState() == MessageType.DownloadState.fail) {
            builder.setTitle(R.string.re_sync_msg);
        }
        builder.setCancelable(false)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        if (message != null
                                && message.getHasSend() == MessageType.SendState.init) {
                            resendMsgInternal(message);
                        } else if (message instanceof IFileMessage
                                && ((IFileMessage) message).getDownloadState() == MessageType.DownloadState.fail) {
                            ((IFileMessage) message).setHasDownload(MessageType.DownloadState.init);
                            adapter.notifyDataSetChangedWithAsyncLoad();
                        }
                    }
                });
        CoAlertDialog alt = builder.create();
        if(!alt.isShowing()) {
            alt.show();
        }

    }
    /**
     * Sends any pending trade-focus message first, then the given one. Subtypes 1 and 3 are cast
     * to IImageMessage, and their preview URL goes to SendMessageResult so the cached preview
     * bitmap follows the image to its final URL. For P2P and SHOP conversations, a send also
     * starts the ticket lookup when no lookup is running or done.
     */
    public void sendMsg(IMessage msg){
        // 旺旺交易助手
        IMessage tradeFocusMsg = getTradeFocusMsgToSend();
        if (tradeFocusMsg != null) {
            // The focus message gets its own callback holding it, so a failed send of a subtype-9
            // message is removed from the conversation in onError.
            SendMessageResult result = new SendMessageResult(tradeFocusMsg);
            mConversation.sendMessage(tradeFocusMsg, result);
        }

        SendMessageResult callback;
        if (msg.getSubType() == 1) {
            callback = new SendMessageResult(((IImageMessage) msg)
                    .getImagePreUrl(), msg);
        } else if (msg.getSubType() == 3) {
            callback = new SendMessageResult(((IImageMessage) msg)
                    .getImagePreUrl(), msg);
        } else {
            callback = new SendMessageResult();
        }
        // 用于裁剪图片后及图片预览图片
        mConversation.sendMessage(msg, callback);
        // ticketFetching is set before any async work and cleared on each path that ends without a
        // result, so a later send can try again. A missing contact or a non-seller ends the
        // attempt. When getUserIdentity() returns 0, the contact is fetched first and the seller
        // check runs in its callback.
        if ((mConversation.getConversationType() == ConversationType.WxConversationType.P2P ||
                mConversation.getConversationType() == ConversationType.WxConversationType.SHOP)
                && !ticketFetched && !ticketFetching) {
            ticketFetching = true;
            IWxContact contact = mContactManager
                    .getContact(conversationId);
            if (contact == null) {
                ticketFetching = false;
            } else if (contact
                    .getUserIdentity() == 0) {
                mContactManager.getContact(conversationId,
                        new IWxCallback() {

                            @Override
                            public void onSuccess(Object... result) {
                                Contact c = (Contact) result[0];
                                if (!c.isSeller()) {
                                    ticketFetching = false;
                                } else {
                                    fetchTicketInfo();
                                }
                            }

                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onError(int errCode,
                                                String description) {
                                ticketFetching = false;
                            }
                        });
            } else if (!contact.isSeller()) {
                ticketFetching = false;
            } else {
                fetchTicketInfo();
            }
        }
    }
    /**
     * True while a lookup runs and after createTicketMessage completes one. It is reset to false
     * wherever a lookup ends without writing a ticket record.
     */
    private boolean ticketFetching;
    /**
     * Set once today's record already exists or a record has been written. While true, sendMsg
     * starts no further lookups for this presenter.
     */
    private boolean ticketFetched;
    /**
     * Returns at once when the IM core has a self-help menu for this conversation; ticketFetching
     * then stays true, so later sends do not start a lookup. Otherwise it reads the stored ticket
     * record for this sender and conversation. No record leads to a new record and a new message,
     * an older record to an update, and a record from today to ticketFetched.
     */
    private void fetchTicketInfo() {
        final String senderId = mAccount.getLid();
        if(WangXinApi.getInstance().getAccount().getYWIMCore().getSelfHelpMenuManager().getMenuForShop(conversationId) != null){
            return;
        }
        final AsyncTicketDatabaseOperator operator = new AsyncTicketDatabaseOperator(
                context, senderId);
        operator.fetchTicketSync(conversationId,
                new IWxCallback() {

                    @Override
                    public void onSuccess(Object... result) {
                        boolean canCreate = true;
                        long currentTime = System.currentTimeMillis();
                        if (result != null && result.length > 0
                                && result[0] != null) {
                            if (!(result[0] instanceof TicketSyncDO)) {
                                ticketFetching = false;
                            } else {
                                TicketSyncDO syncDO = (TicketSyncDO) result[0];
                                long time = syncDO.createDate;
                                // canCreate compares the record's createDate with local midnight
                                // today. At 15:00, a record stamped 10:00 yesterday lies before
                                // midnight, so it is refreshed with the current time. A record
                                // stamped 09:00 today lies after midnight, so ticketFetched is set
                                // and nothing is created.
                                Calendar calendar = Calendar.getInstance();
                                Date date = new Date(currentTime);
                                calendar.setTime(date);
                                calendar.set(Calendar.HOUR_OF_DAY, 0);
                                calendar.set(Calendar.MINUTE, 0);
                                calendar.set(Calendar.SECOND, 0);
                                calendar.set(Calendar.MILLISECOND, 0);
                                canCreate = calendar.getTime().getTime() > time;
                                if (!canCreate) {
                                    ticketFetched = true;
                                } else {
                                    syncDO.createDate = currentTime;
                                    createTicketMessage(operator, syncDO,
                                            true);
                                }
                            }
                        } else {
                            // With no stored record, a new one for this account and conversation
                            // is stamped with the current time and passed on as an insert.
                            TicketSyncDO syncDO = new TicketSyncDO();
                            syncDO.createDate = currentTime;
                            syncDO.senderId = senderId;
                            syncDO.receiverId = conversationId;
                            createTicketMessage(operator, syncDO, false);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onError(int errCode, String description) {
                        ticketFetching = false;
                        ticketFetched = false;
                    }
                });
    }
    /**
     * Fetches bonus info over HTTP and turns it into a subtype -4 message whose content is JSON
     * with drawed_num and has_drawable_ticket. New records, and updates without a stored msgId,
     * get a fresh UUID and an inserted message; updates with a msgId overwrite that message. An
     * empty result or a non-TicketInfo result resets both flags so a later send retries.
     */
    private void createTicketMessage(
            final AsyncTicketDatabaseOperator operator,
            final TicketSyncDO syncDO, final boolean isUpdate) {
        HttpChannel.getInstance().asyncGetBonusInfo(mAccount.getWXContext(), conversationId,new IWxCallback(){
            @Override
            public void onSuccess(Object... result) {
                if (result == null || result.length == 0
                        || result[0] == null) {
                    ticketFetching = false;
                    ticketFetched = false;
                } else {
                    if(!(result[0] instanceof TicketInfo)){
                        ticketFetching = false;
                        ticketFetched = false;
                    }else{
                        TicketInfo info = (TicketInfo)result[0];
                        int drawNum = info.drawedNum;
                        int ticketNum = info.ticketNum;
                        // The message is written whenever either count is positive. For example,
                        // drawedNum 2 and ticketNum 0 give drawed_num 2 and has_drawable_ticket
                        // false.
                        if (drawNum > 0 || ticketNum > 0) {
                            JSONObject HasSystemMessage = new JSONObject();
                            try {
                                HasSystemMessage.put(
                                        "drawed_num", drawNum);
                                HasSystemMessage.put(
                                        "has_drawable_ticket",
                                        ticketNum > 0);
                            } catch (JSONException e) {
                            }
                            final Message msg = new Message();
                            long msgId = syncDO.msgId;
                            //创建红包hybrid窗口打点
                            TBS.Adv.ctrlClicked("WangXin_Chat",
                                    CT.Button, "CouponShow");
                            // The new msgId is stored back into the record, so a refresh on a
                            // later day overwrites this message instead of adding another.
                            if (!isUpdate || msgId <= 0) {
                                msgId = WXUtil.getUUID();
                                msg.setMsgId(msgId);
                                msg.setContent(HasSystemMessage.toString());
                                msg.setAuthorId(mAccount.getLid());
                                msg.setConversationId(conversationId);
                                msg.setSubType(-4);
                                // Server time is in milliseconds and message time in seconds;
                                // 90061500 becomes 90061.
                                msg.setTime(mAccount.getWXContext()
                                        .getServerTime() / 1000);
                                // Conversation changes are posted to the main-looper handler, so
                                // they and the mModelListener refresh they trigger run on the UI
                                // thread whatever thread delivers this HTTP result.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mConversation.insertMessage(msg);
                                    }
                                });
                                syncDO.msgId = msgId;
                            } else {
                                msg.setMsgId(syncDO.msgId);
                                msg.setContent(HasSystemMessage.toString());
                                msg.setAuthorId(mAccount.getLid());
                                msg.setConversationId(conversationId);
                                msg.setSubType(-4);
                                msg.setTime(mAccount.getWXContext()
                                        .getServerTime() / 1000);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mConversation.updateMessage(msg);
                                    }
                                });
                            }
                        }else if (isUpdate && syncDO.msgId > 0) {
                            // Both counts are zero on an existing ticket message, so that message
                            // is overwritten with zero counts through the two-argument
                            // updateMessage.
                            JSONObject HasSystemMessage = new JSONObject();
                            try {
                                HasSystemMessage.put(
                                        "drawed_num", 0);
                                HasSystemMessage.put(
                                        "has_drawable_ticket",
                                        false);
                            } catch (JSONException e) {
                            }
                            final Message msg = new Message();
                            msg.setMsgId(syncDO.msgId);
                            msg.setSubType(-4);
                            msg.setContent(HasSystemMessage.toString());
                            msg.setAuthorId(mAccount.getLid());
                            msg.setConversationId(conversationId);
                            msg.setTime(mAccount.getWXContext()
                                    .getServerTime() / 1000);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mConversation.updateMessage(msg, true);
                                }
                            });
                        }
                        // The ticket record is written whatever the counts were: an insert for a
                        // new record, an update otherwise. Both flags are then set, so this
                        // presenter makes no further lookups.
                        if (!isUpdate) {
                            operator.insertTicketSync(syncDO);
                        } else {
                            operator.updateTicketSync(syncDO);
                        }
                        ticketFetching = true;
                        ticketFetched = true;
                    }
                }
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int errCode, String description) {
                WxLog.i(TAG,"ayncGetBouns cause error:code:" + errCode + " info:" + description);
                ticketFetching = false;
                ticketFetched = false;
            }
        } );
    }

    /**
     * Sends with a null callback, bypassing sendMsg, so neither the trade-focus message nor the
     * ticket lookup is involved.
     */
    public void sendGoodsUrlMessage(String url) {
        Message message = MessageFactory.createGoodsUrlMessage(url, mAccount,
                conversationId);
        if (mConversation != null) {
            mConversation.sendMessage(message, null);
        }
    }

    /**
     * Refuses with a toast when there is no network or the account is not logged in. A geo message
     * whose coordinates are both 2000 is set to 1000/1000 while a fresh location is requested. The
     * fix, or 2000/2000 with null content when there is none, is then sent straight on the
     * conversation. Other messages go through sendMsg after a redraw, so the trade-focus and
     * ticket steps can run again.
     */
    public void resendMsgInternal(final IMessage message){
        if (mNetWork.isNetWorkNull()) {
            Toast.makeText(context, R.string.net_null,
                    Toast.LENGTH_SHORT).show();
        } else if (mAccount.getLoginState() != WXType.WXLoginState.success) {
            Toast.makeText(context,
                    R.string.server_unconnected,
                    Toast.LENGTH_SHORT).show();
        } else {
            if (message.getSubType() == 8) {
                final IGeoMessage geoMsg = (IGeoMessage) message;
                if (geoMsg.getLatitude() == 2000
                        && geoMsg.getLongitude() == 2000) {
                    geoMsg.setLatitude(1000);
                    geoMsg.setLongitude(1000);
                    adapter.notifyDataSetChanged();
                    LBSManager.getInstance().requestLocationUpdates(
                            new LBSLocationNotify() {
                                @Override
                                public void onLocationFind(AMapLocation location) {
                                    if (location != null) {
                                        LBSManager.getInstance()
                                                .setCurrentLocation(
                                                        location);
                                        geoMsg.setLatitude(location
                                                .getLatitude());
                                        geoMsg.setLongitude(location
                                                .getLongitude());
                                        geoMsg.setContent(location
                                                .getAddress());
                                    } else {
                                        geoMsg.setContent(null);
                                        geoMsg.setLongitude(2000);
                                        geoMsg.setLatitude(2000);
                                    }
                                    mConversation.sendMessage(
                                            geoMsg, new SendMessageResult());
                                }
                            });
                    return;
                }
            }
            adapter.notifyDataSetChanged();
            sendMsg(message);
        }
    }
    public void setAdapter(IWwAsyncBaseAdapter adapter){
        this.adapter = adapter;
    }
    private IChattingDetailView view;
    /**
     * Detaches mModelListener and cancels every pending ResetMsgRunnable, so no reset reaches the
     * adapter after the screen is destroyed.
     */
    public void onDestroy() {
        if (mConversation != null)
            mConversation.removeListener(mModelListener);

        if (handler != null) {
            for (ResetMsgRunnable runnable : mRunnaleList) {
                handler.removeCallbacks(runnable);
            }
        }
    }

    /**
     * Nearest distance recorded while audio was playing. It starts at Float.MAX_VALUE so no
     * reading exceeds it before one is recorded, and it is never reset afterwards.
     */
    private float minDistance = Float.MAX_VALUE;
    /**
     * Acts only on proximity readings, and only when audioManager exists and the adapter is a
     * ChattingDetailAdapter. A reading at or beyond the sensor's maximum range, or farther than
     * minDistance, counts as away: the mode follows earMode and the earpiece background is hidden.
     * A nearer reading during playback switches to MODE_IN_CALL, shows the background and records
     * the distance. With range 5, reading 0 during playback selects the earpiece and a later 5
     * reverts. A SecurityException from setMode is logged.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (audioManager == null || event == null) {
            return;
        }
        if (IMChannel.DEBUG) {
            WxLog.d(TAG, String.valueOf(event.values[0]));
        }

        if (!(adapter instanceof ChattingDetailAdapter) || event.sensor.getType() != Sensor.TYPE_PROXIMITY) return;

        float distance = event.values[0];
        try {
            if (distance >= event.sensor.getMaximumRange() || distance > minDistance) {
                if (distance > minDistance) {
                    if (earMode) {
                        if (audioManager.getMode() != AudioManager.MODE_IN_CALL) {
                            audioManager.setMode(AudioManager.MODE_IN_CALL);
                        }
                        doEarModeCompatible(true);
                    }else{
                        if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                        }
                        doEarModeCompatible(false);
                    }
                    WxLog.d(TAG, "showEarpieceBackground false");
                    view.showEarpieceBackground(false);
                }else{
                    if (earMode) {
                        if (audioManager.getMode() != AudioManager.MODE_IN_CALL) {
                            audioManager.setMode(AudioManager.MODE_IN_CALL);
                        }
                        doEarModeCompatible(true);
                    }else{
                        if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                        }
                        doEarModeCompatible(false);
                    }
                    WxLog.d(TAG, "showEarpieceBackground false");
                    view.showEarpieceBackground(false);
                }
            } else {
                // A near reading while nothing plays changes neither the audio mode nor the
                // background.
                if (!((ChattingDetailAdapter) adapter).isPlaying()){
                    if(IMChannel.DEBUG) {
                        WxLog.d(TAG, "not playing");
                    }
                }else {
                    if (audioManager.getMode() != AudioManager.MODE_IN_CALL) {
                        audioManager.setMode(AudioManager.MODE_IN_CALL);
                    }
                    doEarModeCompatible(true);
                    view.showEarpieceBackground(true);
                    WxLog.d(TAG, "showEarpieceBackground true");
                    minDistance = distance;
                }
            }
        } catch (SecurityException e) {
            WxLog.w(TAG, e);
        }
    }
    /**
     * Marks this conversation as current for the notification helper and re-applies the earpiece
     * preference to the view. If the audio mode differs from that preference, it switches the mode
     * 500 ms later and logs a SecurityException. It registers the proximity listener that onPause
     * removes. Before loadInfo, audioManager is null and only the notification and sensor steps
     * run.
     */
    public void onResume() {

        NotificationHelper.setCurrentConversationId(conversationId);

        if (audioManager != null) {
            view.showEarmode(earMode);
            if (earMode) {
                if (audioManager.getMode() != AudioManager.MODE_IN_CALL) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                audioManager.setMode(AudioManager.MODE_IN_CALL);
                            } catch (SecurityException e) {
                                WxLog.w(TAG, e);
                            }
                        }
                    }, 500);
                }
            }else{
                if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                audioManager.setMode(AudioManager.MODE_NORMAL);
                            } catch (SecurityException e) {
                                WxLog.w(TAG, e);
                            }
                        }
                    }, 500);
                }
            }
        }
        WxProximitySensorManager.getInstance().registerListener(this);
    }

    public void setLastVisible(boolean lastVisible) {
        isLastVisible = lastVisible;
    }

    /**
     * Builds a maps query URL of the form q=loc:latitude,longitude(title); 30.1, 120.2 and the
     * title Shop give loc:30.1,120.2(Shop). It first targets the named maps activity explicitly.
     * If that activity is not found, any app handling the URL is tried, and when both fail a toast
     * says location is not supported.
     */
    private void openGeoWhenNoGoogleMap(double toLatitude, double toLongitude,
                                        String messageTitle) {
        StringBuilder builder = new StringBuilder();
        try {
            builder.append("http://ditu.google.cn/maps?q=loc:");
            builder.append(toLatitude);
            builder.append(",");
            builder.append(toLongitude);
            builder.append("(");
            builder.append(messageTitle);
            builder.append(")");
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
                    .parse(builder.toString()));
            intent.setClassName("com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // can't invoke google map by uri
            try {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(builder.toString()));
                context.startActivity(intent);
            } catch (ActivityNotFoundException e1) {
                NotificationUtils.showToast(
                        R.string.location_not_support,
                        context);
            }
        }
    }

    /**
     * Loads every non-deleted message of mimeType 4, 6 or 1 in this conversation from the content
     * provider, in time order. It then opens MultiImageActivity with request code 24 at the tapped
     * image. Its own context and conversationId fields shadow the presenter's.
     */
    class AsyncLoadImageMessageTask extends AsyncTask<IMessage,Void,List<PicViewObject>>{
        private Activity context;
        private String conversationId;
        private int currentPage;

        public AsyncLoadImageMessageTask(Activity context,String conversationId) {
            this.context = context;
            this.conversationId = conversationId;
        }
        @Override
        protected List<PicViewObject> doInBackground(IMessage... params) {
            IMessage currentMessage = params[0];
            // The conversation id is bound as a query argument. Rows sort by time and then _id, so
            // the collected list matches the gallery order.
            String where = "deleted=0" + " and conversationId=?"
                    + " and mimeType in (4,6,1)";
            String lid = mAccount.getLid();
            List<IMessage> msgs = null;
            if (conversationId != null && lid != null) {
                Cursor cs = context.getContentResolver().query(
                        Uri.withAppendedPath(
                                WXMessagesConstract.Messages.CONTENT_URI, lid),
                        null, where, new String[]{conversationId},
                        "time asc, _id asc");
                if (cs != null) {
                    msgs = new ArrayList<IMessage>();
                    // currentPage becomes the index of the row matching the tapped message by both
                    // id and time, and stays 0 when none matches. A null tapped message skips the
                    // cursor, giving an empty list.
                    if (currentMessage != null) {
                        cs.moveToFirst();
                        while (!cs.isAfterLast()) {
                            IMessage msg = new Message(cs);
                            msgs.add(msg);
                            if (msg.getMsgId() == currentMessage.getMsgId()) {
                                if (msg.getTime() == currentMessage.getTime()) {
                                    currentPage = msgs.size() - 1;
                                }
                            }
                            cs.moveToNext();
                        }
                    }else {
                        currentPage = 0;
                    }
                    cs.close();
                }
            }
            List<PicViewObject> objList = null;
            if(msgs !=null ){
                objList = new ArrayList<PicViewObject>();
                if(msgs != null && msgs.size() > 0){
                    for(IMessage msg: msgs){
                        PicViewObject obj = new PicViewObject();
                        obj.setPicId(msg.getMsgId());
                        obj.setPicType(msg.getSubType());
                        obj.setPicUrl(msg.getContent());
                        // Only Message instances supply a preview URL and size. extData packs them
                        // as width===height===mimeType, for example 640===480===1.
                        if(Message.class.isAssignableFrom(msg.getClass())){
                            Message baseMsg = (Message)msg;
                            obj.setPicPreViewUrl(baseMsg.getImagePreUrl());
                            obj.setExtData(baseMsg.getWidth()+"==="+baseMsg.getHeight()+"==="+baseMsg.getMimeType());
                        }
                        objList.add(obj);
                    }
                }
            }
            return objList;
        }

        @Override
        protected void onPostExecute(List<PicViewObject> param) {
            super.onPostExecute(param);
            try {
                // A null list, from a missing account id or a null cursor, is passed to
                // MulitImageVO unchanged. Any exception while starting the activity is logged.
                MulitImageVO vo = new MulitImageVO(currentPage,param);
                Intent intent = new Intent(context,MultiImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("mulit_image_vo",vo);
                intent.putExtra("mulit_image_vo", bundle);
                intent.putExtra("user_context", new UserContext(WangXinApi.getInstance().getAccount().getYWIMCore().getLoginUserId(),WangXinApi.getInstance().getAccount().getYWIMCore().getAppKey()));
                context.startActivityForResult(intent,24);
            } catch (Exception e) {
                WxLog.e(TAG, e.getMessage(), e);
            }
        }
    }
    /**
     * Callback for one send. The two-argument form keeps an image message and its preview URL so
     * its cached bitmap can be re-keyed. The one-argument form keeps the message only for onError,
     * and the empty form just redraws the adapter.
     */
    protected class SendMessageResult implements IWxCallback {
        private String preViewContent;
        private IMessage mImageMessage;
        private IMessage mMessage;

        protected SendMessageResult() {

        }

        protected SendMessageResult(IMessage messgae) {
            mMessage = messgae;
        }

        protected SendMessageResult(String preViewContent,
                                    IMessage mImageMessage) {
            this.preViewContent = preViewContent;
            this.mImageMessage = mImageMessage;
            this.mMessage = mImageMessage;
        }

        /**
         * Copies the bitmap cached under the preview URL to the key from getPicUrl, so the sent
         * image is found in the cache under its new address. Nothing happens when no image message
         * was given or the preview is not cached.
         */
        private void updateBitmapCache() {
            if (mImageMessage != null) {
                BitmapCache bitmapCache = BitmapCache
                        .getInstance(2);
                if (bitmapCache != null) {
                    Bitmap bitmap = bitmapCache.get(preViewContent);
                    WxLog.d(TAG, "get bitmapCache pre"
                            + preViewContent);
                    if (bitmap != null) {
                        bitmapCache.save(getPicUrl(), bitmap);
                        WxLog.d(TAG,
                                "get bitmapCache after"
                                        + getPicUrl());
                    }
                }

            }
        }

        /**
         * Subtype 1 uses the content and subtype 3 the image preview URL; every other message
         * gives null.
         */
        private String getPicUrl() {
            if (mMessage != null) {
                if (mMessage.getSubType() == 1) {
                    return mMessage.getContent();
                } else if (mMessage.getSubType() == 3) {
                    return ((IImageMessage) mMessage).getImagePreUrl();
                }
            }
            return null;
        }

        @Override
        public void onSuccess(Object... result) {
            updateBitmapCache();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * A failed send of a subtype-9 message removes it from the conversation. Error 101 shows
         * the blacklist toast and 102 the public-platform toast, and every error redraws the
         * adapter.
         */
        @Override
        public void onError(int errCode, String description) {
            if (mMessage != null
                    && mMessage.getSubType() == 9) {
                if (mConversation != null) {
                    mConversation.removeMessage(mMessage);
                }
            }
            if (errCode == 101) {
                NotificationUtils.showToast(R.string.blacklist_send_msg_toast, context);
            } else if (errCode == 102) {
                Toast.makeText(context, R.string.public_platform_send_unavailable_toast, Toast.LENGTH_SHORT).show();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Re-keys the cached bitmap only once the final URL exists and differs from the preview
         * one, then redraws.
         */
        @Override
        public void onProgress(int progress) {
            if (mImageMessage != null && getPicUrl() != null
                    && !getPicUrl().equals(preViewContent)) {
                updateBitmapCache();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Shared result of every page load. onProgress records the list size before new rows arrive
     * and shows the cloud view at progress 50. onSuccess picks the scroll behaviour from how much
     * the list grew, arms resend timeouts and schedules the trade-focus check.
     */
    private class MyPresenterResult implements IWxCallback {
        /**
         * Only ever set to true, by loadMoreMsg and loadMoreSyncContactMsg, so every later success
         * treats its load as a cloud load.
         */
        private volatile boolean isCloud = false;

        private boolean isShowCloudView = false;
        private int oldTop = 0;

        /**
         * List size captured at the latest onProgress. If a load reports no progress, the size
         * from an earlier load is used.
         */
        private int preSize = 0;

        @Override
        public void onError(final int errCode, final String description) {

            if (!context.isFinishing()) {
                // Error 5 goes to showPsdDialog and 4 to showSettingDialog, and only while the
                // activity is not finishing.
                if (errCode == 5) {
                    showPsdDialog();
                } else if (errCode == 4) {
                    showSettingDialog();
                }
            }
        }

        @Override
        public void onProgress(int progress) {
            if (chattingDetaiList != null) {//cloud拉取前的list大小

                preSize = chattingDetaiList.size();
            }
            // At progress 50 the normal loading indicator is finished and the cloud view shown.
            // isShowCloudView lets onSuccess hide it again.
            if (progress == 50) {
                mListView.finishLoadMsg();
                mListView.showCloudView();
                isShowCloudView = true;
            }

        }

        public void setCloud(boolean isCloud) {
            this.isCloud = isCloud;
        }

        /**
         * Auto-scroll is enabled when the list did not grow and disabled otherwise. msgLoad is set
         * so an onLoadMsg runnable still pending shows no loader.
         */
        @Override
        public void onSuccess(Object... object) {
            if (preSize == chattingDetaiList.size()) {
                mListView.setListAutoScroll(true);
            } else {
                mListView.setListAutoScroll(false);
            }

            msgLoad = true;
            if (isShowCloudView) {
                mListView.hideCloudView();
                isShowCloudView = false;
            }
            adapter.notifyDataSetChanged();

            // Each message still in SendState.sending gets a ResetMsgRunnable after 2 * 60 * 1000
            // = 120000 ms. Every success arms new ones, so a message stuck across several loads
            // can have more than one.
            for (IMessage msg : chattingDetaiList) {
                if (msg.getHasSend() == MessageType.SendState.sending) {
                    ResetMsgRunnable runnable = new ResetMsgRunnable(msg);
                    handler.postDelayed(runnable, 2 * 60 * 1000);
                    mRunnaleList.add(runnable);
                }
            }
            // 滚动到某一Item

            if (isCloud && !mIsLoadSyncContactMsg) {
                // A cloud load keeps the reader's place by moving to the number of added rows plus
                // one: 20 rows before and 35 after give position 16. Otherwise the list scrolls to
                // the end, onSyncContactMsg follows 100 ms later, and mIsLoadSyncContactMsg is
                // cleared.
                mListView.setListToPosition(chattingDetaiList.size()
                        - preSize + 1);
            } else {
                mIsLoadSyncContactMsg = false;


                mListView.scollListToPosition(chattingDetaiList.size());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.onSyncContactMsg();
                    }
                }, 100);
            }

            // After 100 ms, a further main-thread post inserts any pending trade-focus message and
            // starts the adapter's async loading, so both come after the scroll changes above.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showTradeFocusMessage();
                            adapter.loadAsyncTask();
                        }
                    });
                }
            }, 100);
            mListView.finishLoadMsg();
        }

    }

    /**
     * With isMustCloud, the state is set without a callback. Otherwise a successful state change
     * triggers loadMoreMsg through mCloudStateResult.
     */
    public void setSyncCloudState(boolean state, boolean isMustCloud) {
        if (isMustCloud) {
            mConversation.setSyncState(state, null);
        } else {
            mConversation.setSyncState(state, mCloudStateResult);
        }

    }

    // 重置等待时间过长的消息
    private class ResetMsgRunnable implements Runnable {
        private IMessage message;

        ResetMsgRunnable(IMessage message) {
            this.message = message;
        }

        @Override
        public void run() {
            // After the delay, a message still in SendState.sending is reset through the
            // conversation, and the adapter is refreshed unless the activity is finishing. The
            // runnable removes itself from mRunnaleList in every case.
            if (message.getHasSend() == MessageType.SendState.sending) {
                mConversation.resetMessage(message);

                if (!context.isFinishing()) {
                    adapter.notifyDataSetChangedWithAsyncLoad();
                }
            }
            mRunnaleList.remove(this);
        }
    }
    /**
     * Only success matters; errors and progress are ignored.
     */
    private class setCloudStateResult implements IWxCallback {

        @Override
        public void onSuccess(Object... object) {
            loadMoreMsg();
        }

        @Override
        public void onError(int code, String info) {
        }

        @Override
        public void onProgress(int progress) {
        }

    }
    /**
     * Passes the shared mPresenterResult, so its callbacks and counters apply to this call as to a
     * normal load.
     */
    public void cancelLoadMessage(String conversationId, Object message) {
        mConversation.cancelLoadMessage(conversationId, message,
                mPresenterResult);
    }
    private void postHideCloudView() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                mListView.hideCloudView();
            }
        });
    }
    /**
     * Keeps the menu view for later pin toggles and sets its pin state from the conversation. A
     * null view is stored but not updated.
     */
    public void showMenuInfo(IMenuView mMenuView) {
        this.mMenuView = mMenuView;
        if(this.mMenuView != null){
            if (mConversation != null && mConversation.isTop()) {
                this.mMenuView.setConversationTopState(true);
            } else {
                this.mMenuView.setConversationTopState(false);
            }
        }
    }

    /**
     * Flips the pinned state through the manager, with setTopResult reporting failure. It sends a
     * TopChat or UnTopChat statistics event under a page name chosen by conversation type, then
     * sets the menu from isTop() as read right after the setTop call.
     */
    public void onSetConversationTop() {
        ConversationType.WxConversationType con = null;
        if(mConversation != null){
            con = mConversation.getConversationType();
            if(mConversation.isTop()){
                mConversationManager.setTop(mConversation, false, setTopResult);
                if(con == ConversationType.WxConversationType.P2P || con == ConversationType.WxConversationType.SHOP){
                    TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "UnTopChat");
                }else if(con == ConversationType.WxConversationType.Room){
                    TBS.Adv.ctrlClicked("WangXin_MultiChat", CT.Button, "UnTopChat");
                }else if(con == ConversationType.WxConversationType.Public){
                    TBS.Adv.ctrlClicked("WangXin_AllspartChat", CT.Button, "UnTopChat");
                }else if(con == ConversationType.WxConversationType.Tribe){
                    TBS.Adv.ctrlClicked("WangXin_GroupChat", CT.Button, "UnTopChat");
                }
            }else{
                mConversationManager.setTop(mConversation, true, setTopResult);
                if(con == ConversationType.WxConversationType.P2P || con == ConversationType.WxConversationType.SHOP){
                    TBS.Adv.ctrlClicked("WangXin_Chat", CT.Button, "TopChat");
                }else if(con == ConversationType.WxConversationType.Room){
                    TBS.Adv.ctrlClicked("WangXin_MultiChat", CT.Button, "TopChat");
                }else if(con == ConversationType.WxConversationType.Public){
                    TBS.Adv.ctrlClicked("WangXin_AllspartChat", CT.Button, "TopChat");
                }else if(con == ConversationType.WxConversationType.Tribe){
                    TBS.Adv.ctrlClicked("WangXin_GroupChat", CT.Button, "TopChat");
                }
            }
            if(mMenuView != null){
                mMenuView.setConversationTopState(mConversation.isTop());
            }
        }
    }
    private IMenuView mMenuView;

    /**
     * Returns false unless the adapter is a ChattingDetailAdapter, in which case it returns that
     * adapter's hideTicketLayout result.
     */
    public boolean hideTicket() {
        if (adapter instanceof ChattingDetailAdapter) {
            return ((ChattingDetailAdapter)adapter).hideTicketLayout();
        }
        return false;
    }

    /**
     * Acts only when Util's device check passes and the adapter is a ChattingDetailAdapter with a
     * player. It sets the player's stream type to EAR_MODE_AUDIO_STREAM_TYPE or
     * UNKNOWN_AUDIO_STREAM_TYPE. On a change, a playing clip restarts through resetAndPlay;
     * otherwise the current path is cleared.
     */
    private void doEarModeCompatible(boolean earMode) {
        if (Util.isXiaoMiMobile() && adapter instanceof ChattingDetailAdapter) {
            ChattingDetailAdapter chattingAdapter = (ChattingDetailAdapter) adapter;
            ChattingPlayer player = chattingAdapter.getChattingPlayer();
            if (null != player) {
                int streamType = earMode ? ChattingPlayer.EAR_MODE_AUDIO_STREAM_TYPE : ChattingPlayer.UNKNOWN_AUDIO_STREAM_TYPE;
                if (streamType != player.getAudioStreamType()) {
                    player.setAudioStreamType(streamType);
                    if (player.isPlaying()) {
                        player.resetAndPlay();
                    }else {
                        player.setCurrPath("");
                    }
                }
            }
        }
    }

    /**
     * Scrolls to the end only while the last row is visible, the same rule onItemComing uses.
     */
    public void scollListToPosition() {
        if (isLastVisible) {
            mListView.scollListToPosition(chattingDetaiList.size());
        }
    }
}
