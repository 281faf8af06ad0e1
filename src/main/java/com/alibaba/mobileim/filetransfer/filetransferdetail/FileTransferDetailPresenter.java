/*
 * Drives the detail screen for one transferred file: it fetches a preview URL through the
 * GetPreviewUrl use case and hands it to the view. It relays local download-status broadcasts to a
 * button presenter, or to a virus-scan dialog, and watches incoming P2P and tribe pushes for a
 * withdraw notice about the opened message. The constructor registers the broadcast receiver and
 * IM listeners, so onDestroy must run to undo them. start builds the button presenter and
 * subscribes to network changes; stop reverses the shared-state parts. Every dialog goes through
 * one OutsideUnclickableDialogManager, which is created only when an activity is supplied.
 */
package com.alibaba.mobileim.filetransfer.filetransferdetail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.itf.mimsc.FileTransferMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.callback.YWProfileCallbackParam;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.filetransfer.Injection;
import com.alibaba.mobileim.filetransfer.base.domain.model.request.RequestDownloadFile;
import com.alibaba.mobileim.filetransfer.base.domain.model.request.RequestGetPreviewUrl;
import com.alibaba.mobileim.filetransfer.base.domain.model.response.ResponseGetPreviewUrl;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.UseCase;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.filetransferdetail.DownloadFile;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.filetransferdetail.GetPreviewUrl;
import com.alibaba.mobileim.filetransfer.utils.ActivityUtils;
import com.alibaba.mobileim.filetransfer.utils.FileTransferManager;
import com.alibaba.mobileim.filetransfer.utils.Utils;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.presenter.contact.IContactProfileUpdateListener;
import com.alibaba.mobileim.gingko.presenter.contact.YWContactManagerImpl;
import com.alibaba.mobileim.kit.common.IMProfileUtil;
import com.alibaba.mobileim.gingko.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.ui.uicommon.OutsideUnclickableDialogManager;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.filetransfer.R;
import com.alibaba.wxlib.util.SysUtil;
import com.taobao.qui.component.CoAlertDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is shared between Activity callbacks, IM push listeners and the broadcast receiver,
 * all of which read the button presenter and the dialog fields.
 */
public class FileTransferDetailPresenter implements FileTransferDetailContract.Presenter {
    private UseCaseHandler mUseCaseHandler;

    private FileTransferDetailContract.View mView;

    private GetPreviewUrl mGetPreviewUrl;

    /**
     * Assigned only in the preview success callback, immediately before the view loads it.
     */
    private String mPreviewUrl;

    private UserContext mUserContext;

    private final FileTransferMsg mFileTransferMsg;

    /**
     * Taken from the IM core in the constructor; when it is null, start finishes the activity and
     * getFileTransferDetail reports the user as not online.
     */
    private Account account;
    private OutsideUnclickableDialogManager mOutsideUnclickableDialogManager = null;
    /**
     * Null until start succeeds; each later start replaces it with a fresh instance bound to the
     * same message, account and conversation.
     */
    private FileTransferDetailContract.IFileTransferBtnPresenter mFileTransferBtnViewPresenter;

    private final Activity activity;

    private CoAlertDialog scanDlg;

    private final YWIMKit imkit;

    private final YWConversationManager mConversationManager;

    private NetWorkState mNetWorkState;

    /**
     * Read from the launching intent (default 0) and compared as a decimal string with the "msgid"
     * field of withdraw notices.
     */
    private long msgId = 0;

    /**
     * Author id from the launching intent; a withdraw notice is honoured only when its normalised
     * fromid equals this value.
     */
    private String authorId = null;

    private final YWConversation conversation;

    /**
     * Re-entrancy guard for the preview request; it is cleared on early returns, onSuccess and
     * onError, but not by the other callbacks.
     */
    private boolean loading = false;

    public FileTransferDetailPresenter(
            UseCaseHandler useCaseHandler, Activity activity, FileTransferDetailContract.View view,
            GetPreviewUrl getPreviewUrl, UserContext userContext, FileTransferMsg fileTransferMsg, YWConversation conversation) {

        mUseCaseHandler = ActivityUtils.checkNotNull(useCaseHandler, "usecaseHandler cannot be null");
        mView = ActivityUtils.checkNotNull(view, "mView cannot be null!");

        mGetPreviewUrl = ActivityUtils.checkNotNull(getPreviewUrl, "mGetPreviewUrl cannot be null!");

        // The view gets its back-reference before the remaining fields are set, so the view must
        // not call into the presenter from setPresenter.
        mView.setPresenter(this);

        this.mUserContext = userContext;

        this.mFileTransferMsg = ActivityUtils.checkNotNull(fileTransferMsg, "fileTransferMsg cannot be null!");

        // userContext is dereferenced here without a check, so it must be non-null even though it
        // is not validated like the other arguments.
        account = this.mUserContext.getIMCore().getWxAccount();

        // Uses the activity argument directly, because the activity field is not assigned until a
        // few lines later.
        registerBroadcastReceiver(activity);
        imkit = (YWIMKit) (YWAPI.getIMKitInstance(this.mUserContext.getShortUserId(), this.mUserContext.getAppkey()));
        mConversationManager = imkit.getAccount().getConversationManager();
        this.conversation = conversation;
        this.activity = activity;
        // A missing extra leaves msgId at 0 and authorId null; a null authorId causes every
        // withdraw notice to be skipped.
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (intent != null) {
                msgId = intent.getLongExtra("msgId", 0);
                authorId = intent.getStringExtra("authorId");
            }
        }

        // Without an activity no dialog manager exists, and the dialog paths would then have
        // nothing to show through.
        if (activity != null) {
            mOutsideUnclickableDialogManager = new OutsideUnclickableDialogManager(activity);
            mOutsideUnclickableDialogManager.init();
        }
        // Push and profile listeners stay registered until removeListeners runs from onDestroy.
        addListeners();
    }

    @Override
    public Account getAccount() {
        return null;
    }

    @Override
    public void result(int requestCode, int resultCode) {
    }

    @Override
    public void getFileTransferDetail() {
        // Drops overlapping calls, for example a network-change callback that arrives while a
        // request is still in flight.
        if (loading) {
            return;
        }
        loading = true;
        // Connectivity is checked before online state, so a device without network shows the
        // no-network view even if the account is offline.
        if (!SysUtil.checkNetAvailable()) {
            mView.showNoNetWork();
            loading = false;
            return;
        }
        if (account == null || account.getOnLineState() == WXType.WXOnlineState.offline) {
            mView.showNotOnLine();
            loading = false;
            return;
        }
        // The request is built entirely from the message's node metadata plus the account's WX
        // context.
        RequestGetPreviewUrl requestGetPreviewUrl = new RequestGetPreviewUrl(account.getWXContext(), mFileTransferMsg.getNodeId(), mFileTransferMsg.getParentId(),
                mFileTransferMsg.getNodeName(), mFileTransferMsg.getNodeSize(), mFileTransferMsg.getNodeType(), mFileTransferMsg.getMd5());
        GetPreviewUrl.RequestValues requestValues = new GetPreviewUrl.RequestValues(requestGetPreviewUrl);
        mUseCaseHandler.execute(mGetPreviewUrl, requestValues, 1, new UseCase.UseCaseCallback<GetPreviewUrl.ResponseValue>() {
            @Override
            public void onSuccess(GetPreviewUrl.ResponseValue response) {
                loading = false;
                ResponseGetPreviewUrl previewResponse = response.getResponse();
                // Kept in a field as well as being passed straight to the view.
                mPreviewUrl = previewResponse.getUrl();

                mView.loadPreview(mPreviewUrl);
            }

            @Override
            public void onError(GetPreviewUrl.ResponseValue response) {
                // On failure the server-supplied error tip is shown as a short toast on the
                // application context, and the view is left unchanged.
                ResponseGetPreviewUrl previewResponse = response.getResponse();
                Utils.showShort(SysUtil.getApplication(),
                        previewResponse.getErrorTip());
                loading = false;
            }

            // These callbacks leave loading untouched; if one of them were the final callback,
            // later fetches would return at the guard.
            @Override
            public void onWaiting(GetPreviewUrl.ResponseValue response) {

            }

            @Override
            public void onProgress(GetPreviewUrl.ResponseValue response) {

            }

            @Override
            public void onCancel(GetPreviewUrl.ResponseValue response) {

            }

            @Override
            public void onPaused(GetPreviewUrl.ResponseValue response) {

            }
        });
    }

    @Override
    public FileTransferMsg getFileTransferMsg() {
        return mFileTransferMsg;
    }

    @Override
    public void start() {
        // All three of message, account and conversation are required; otherwise the screen closes
        // itself, provided a view and an activity exist.
        if (mFileTransferMsg != null && account != null && conversation != null) {
            // Marks this file as the one currently open in detail, keyed by long user id
            // concatenated with unqId with no separator; stop clears it to "".
            FileTransferManager.getInstance().setTopFileTransferDownloadDetail(mFileTransferMsg.getLongUserId() + mFileTransferMsg.getUnqId());
            initFileTransferBtnViewPresenter(mFileTransferMsg, mView);
            // The listener registered here is removed in stop, so start and stop must stay paired.
            mNetWorkState = YWChannel.getInstance().getNetWorkState();
            if (mNetWorkState != null) {
                mNetWorkState.addNetWorkChangeListener(mNetWorkStateChangeListener);
            }
        } else if (mView != null && activity != null) {
            activity.finish();
        }
    }

    @Override
    public void stop() {
        if (mFileTransferMsg != null) {
            FileTransferManager.getInstance().setTopFileTransferDownloadDetail("");
        }
        if (mNetWorkState != null) {
            mNetWorkState.removeNetWorkChangeListener(mNetWorkStateChangeListener);
        }
    }

    /**
     * Refetches the preview whenever the network comes back; the loading guard absorbs bursts of
     * change events.
     */
    NetWorkState.INetWorkStateChangeListener mNetWorkStateChangeListener = new NetWorkState.INetWorkStateChangeListener() {
        @Override
        public void onNetWorkChange() {
            if (!YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
                getFileTransferDetail();
            }
        }
    };

    private void initFileTransferBtnViewPresenter(FileTransferMsg fileTransferMsg, FileTransferDetailContract.View fileTransferDetailView) {
        mFileTransferBtnViewPresenter = new FileTransferDetailBtnPresenter(fileTransferDetailView, fileTransferMsg, account, conversation);
    }

    private BroadcastReceiver UIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Extras default to -1 when absent; an update is applied only when unqId matches the
            // button presenter's message and the account's long id owns that message.
            if ("action_update_ft_download_status".equals(action)) {
                String unqId = intent.getStringExtra("ft_unqid");
                int progress = intent.getIntExtra("ft_progress", -1);
                int status = intent.getIntExtra("ft_download_status", -1);
                int errcode = intent.getIntExtra("ft_scan_virus_status", -1);
                if (mFileTransferBtnViewPresenter != null) {
                    FileTransferMsg msg = mFileTransferBtnViewPresenter.getFileTransferMsg();
                    if (msg.getUnqId().equals(unqId) && account.getLid().equals(msg.getLongUserId())) {
                        // status 7: the virus scan needs the user's decision
                        if (status == 7) {
                            displayDialog(errcode, msg);
                        } else {
                            mFileTransferBtnViewPresenter.updateBtnVisibilityStatus(status, progress);
                        }
                    }
                }
            }

        }
    };
    /**
     * Maps the scan error code to a message: -1006 gives ft_unknow_text, -1005 ft_virus_text,
     * -1004 ft_warn_text and -1003 ft_scanning_text, while any other code, such as -1, falls to
     * ft_other_text. The local msgId shadows the field.
     */
    private void displayDialog(int errcode, final FileTransferMsg fileTransferMsg) {
        if(activity != null) {
            int msgId = R.string.ft_unknow_text;
            int title_warn = R.string.ft_download_blank;
            int title_cancel = R.string.ft_download_cancle;

            switch (errcode) {
                case -1006:
                    msgId = R.string.ft_unknow_text;
                    break;
                case -1005:
                    msgId = R.string.ft_virus_text;
                    break;
                case -1004:
                    msgId = R.string.ft_warn_text;
                    break;
                case -1003:
                    msgId = R.string.ft_scanning_text;
                    break;
                default:
                    msgId = R.string.ft_other_text;
                    break;
            }

            String content = SysUtil.getApplication().getString(msgId);

            scanDlg = new WxAlertDialog.Builder(activity)
                    .setMessage(content)
                    .setCancelable(false)
                    .setPositiveButton(title_warn,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes the unqId from the downloading set, then starts a
                                    // new DownloadFile request with its boolean set to true
                                    // through the UseCaseHandler singleton rather than
                                    // mUseCaseHandler.
                                    mFileTransferBtnViewPresenter.getDownloadingSet().remove(fileTransferMsg.getUnqId());
                                    RequestDownloadFile requestDownloadFile = new RequestDownloadFile(account.getWXContext(), fileTransferMsg, true);
                                    DownloadFile.RequestValues requestValuesDownload = new DownloadFile.RequestValues(requestDownloadFile);
                                    DownloadFile mDownloadFile = Injection.provideDownloadFile();
                                    UseCaseHandler.getInstance().execute(mDownloadFile, requestValuesDownload, 1, new DownloadFileStaticCallback());
                                    mOutsideUnclickableDialogManager.dismissmPopupWindow();
                                }
                            })
                    .setNegativeButton(title_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining only clears the downloading mark and closes the
                                    // dialog; no download request is issued.
                                    mFileTransferBtnViewPresenter.getDownloadingSet().remove(fileTransferMsg.getUnqId());
                                    dialog.dismiss();
                                    mOutsideUnclickableDialogManager.dismissmPopupWindow();
                                }
                            }).create();
            // Stored in scanDlg so that onDestroy can dismiss it if the screen is closed while it
            // is still showing.
            mOutsideUnclickableDialogManager.showDialog(scanDlg);
        }else{
            WxLog.e("@ft","activity is null should't happen!");
        }
    }

    private void registerBroadcastReceiver(Activity activity) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_update_ft_download_status");
        // LocalBroadcastManager delivers only broadcasts sent within this process.
        LocalBroadcastManager.getInstance(activity).registerReceiver(UIReceiver, intentFilter);
    }

    private void unregisterBroadcastReceiver(Activity activity) {
        // UIReceiver is set by its field initializer, so this check passes whenever the presenter
        // is constructed.
        if (UIReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(UIReceiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        WxLog.v("@ft", "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);

        // RESULT_OK with request code 1003 passes the returned data to the button presenter's
        // forward handler with false.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == 1003){
                mFileTransferBtnViewPresenter.onActivityResultForwardMsg(data, false);
            }

        }else if(resultCode == 0) {
            if(data != null) {
                String type = data.getStringExtra("type");
                if (type != null && type.equals("withdrawed")){
                    if(activity != null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering needs the same activity context that was used when the receiver was
        // registered.
        if(mView != null) {
            if(activity != null) {
                unregisterBroadcastReceiver(activity);
            }
        }
        // Both possible dialogs and the popup are dismissed so that none outlives the activity.
        if(mOutsideUnclickableDialogManager != null) {
            mOutsideUnclickableDialogManager.dismissDialog(scanDlg);
            mOutsideUnclickableDialogManager.dismissDialog(handleWithDrawDialog);
            mOutsideUnclickableDialogManager.dismissmPopupWindow();
        }
        removeListeners();
    }

    /**
     * Both push listeners feed the same withdraw handler, so P2P and tribe conversations are
     * treated alike.
     */
    private IYWP2PPushListener mP2PPushListener = new IYWP2PPushListener() {
        @Override
        public void onPushMessage(IYWContact iywContact, List<YWMessage> list) {
            handleWithDrawMsg(list);
        }
    };

    private IYWTribePushListener mTribePushListener = new IYWTribePushListener() {
        @Override
        public void onPushMessage(YWTribe ywTribe, List<YWMessage> list) {
            handleWithDrawMsg(list);
        }
    };

    /**
     * When the withdrawing author's profile arrives after the dialog is shown, the dialog text is
     * rebuilt with the resolved display name.
     */
    private IContactProfileUpdateListener mContactProfileUpdateListener = new IContactProfileUpdateListener() {

        @Override
        public void onProfileUpdate(String userId, String appKey) {
            if (handleWithDrawDialog != null && cachedWithdrawMsg != null && handleWithDrawDialog.isShowing() && userId != null) {
                if (AccountInfoTools.getLongUserId(appKey, userId).equals(cachedWithdrawMsg.getAuthorId())) {
                    String msgText = getShowText(cachedWithdrawMsg);
                    if (!TextUtils.isEmpty(msgText)) {
                        handleWithDrawDialog.setMessage(msgText);
                    }
                }
            }
        }
    };

    /**
     * Assumes the contact service is a YWContactManagerImpl, since the cast is unchecked.
     */
    public void addListeners() {
        if (imkit != null) {
            ((YWContactManagerImpl) imkit.getIMCore().getContactService()).addProfileUpdateListener(mContactProfileUpdateListener);
            imkit.getIMCore().getConversationService().addP2PPushListener(mP2PPushListener);
            imkit.getIMCore().getConversationService().addTribePushListener(mTribePushListener);
        }
    }

    public void removeListeners() {
        if (imkit != null) {
            imkit.getIMCore().getConversationService().removeP2PPushListener(mP2PPushListener);
            imkit.getIMCore().getConversationService().removeTribePushListener(mTribePushListener);
            ((YWContactManagerImpl) imkit.getIMCore().getContactService()).removeProfileUpdateListener(mContactProfileUpdateListener);
        }
    }

    private CoAlertDialog handleWithDrawDialog = null;

    /**
     * Scans pushed messages for a withdraw notice that targets the message opened on this screen.
     * At most one dialog is shown per batch.
     */
    private void handleWithDrawMsg(List<YWMessage> list) {
        for (YWMessage message : list) {
            if (message == null || message.getSubType() != 0xFF50) {
                continue;
            }
            try {
                // A missing fromid, toid or msgid key throws JSONException, so that message is
                // skipped and the loop moves on.
                JSONObject jsonObject = new JSONObject(message.getContent());
                String fromId = jsonObject.getString("fromid");
                String toId = jsonObject.getString("toid");
                String msgId = jsonObject.getString("msgid");

                fromId = AccountUtils.tbIdToHupanId(fromId);
                toId = AccountUtils.tbIdToHupanId(toId);
                // An all-digit toId is treated as a tribe id and prefixed to match conversation
                // ids; for example, "12345" becomes "tribe12345".
                if (toId != null && TextUtils.isDigitsOnly(toId)) {
                    toId = "tribe" + toId;
                } else {
                    // For P2P notices, the conversation id is the peer: toId stays as it is when
                    // the current user sent the notice, and becomes fromId when the current user
                    // received it.
                    if (mUserContext.getLongUserId().equals(fromId)) {
                    } else if (mUserContext.getLongUserId().equals(toId)) {
                        // the message was sent to me, so the conversation is keyed by the other side
                        toId = fromId;
                    }else {
                        // This is return rather than continue, so a notice that involves neither
                        // side stops processing of the rest of the batch.
                        return;
                    }
                }

                // The notice must name this msgId, belong to this conversation and come from the
                // recorded author; any mismatch skips it.
                if (msgId.equals(String.valueOf(this.msgId))&&conversation.getConversationId().equals(toId)) {
                    if (!fromId.equals(authorId)) {
                        continue;
                    }
                } else {
                    continue;
                }
                // Cached so that the profile listener can refresh the dialog text for this author
                // later.
                cachedWithdrawMsg = message;
                WxAlertDialog.Builder builder = new WxAlertDialog.Builder(activity);
                int closeId = R.string.aliwx_iknow;
                int titleid = R.string.aliwx_ft_withdraw_title;

                builder.setMessage(getShowText(message))
                        .setTitle(titleid)
                        .setCancelable(false)
                        .setPositiveButton(closeId,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // Acknowledging the notice closes the whole detail screen.
                                        activity.finish();
                                    }
                                });

                handleWithDrawDialog = builder.create();
                mOutsideUnclickableDialogManager.showDialog(handleWithDrawDialog);
                // The transfer in progress for this file is cancelled through the button presenter
                // once the notice is shown.
                FileTransferMsg fileTransferMsg = mFileTransferBtnViewPresenter.getFileTransferMsg();
                if (fileTransferMsg != null) {
                    mFileTransferBtnViewPresenter.cancel(fileTransferMsg);
                }
                // Stops after the first matching notice so that only one dialog is shown.
                break;
            } catch (JSONException ex) {
                // malformed withdraw notification, skip it
            }
        }
    }

    private YWMessage cachedWithdrawMsg;

    /**
     * Resolves a display name in order: the custom profile show name, then the author user name,
     * then the short form of the author id. The withdraw description text is then appended to it.
     */
    private String getShowText(YWMessage message) {

        // Both Tribe and HJTribe conversations use the tribe-chat profile lookup; every other type
        // uses the P2P lookup.
        boolean isTribe = conversation.getConversationType() == YWConversationType.Tribe || conversation.getConversationType() == YWConversationType.HJTribe;
        IYWContact cacheContacter = IMProfileUtil.getCustomProfileInfo(mUserContext, message, isTribe ? YWProfileCallbackParam.ProfileType.TribeChat : YWProfileCallbackParam.ProfileType.P2pChat);

        String contacterId = message.getAuthorUserName();
        if (cacheContacter != null) {
            contacterId = cacheContacter.getShowName();
        }

        if (TextUtils.isEmpty(contacterId)) {
            contacterId = message.getAuthorUserName();
            if (TextUtils.isEmpty(contacterId)) {
                contacterId = AccountUtils.getShortUserID(message.getAuthorId());
            }
        }
        Resources resources = SysUtil.getApplication().getResources();
        return contacterId + resources.getString(R.string.aliwx_ft_withdraw_preview_desc);
    }
}
