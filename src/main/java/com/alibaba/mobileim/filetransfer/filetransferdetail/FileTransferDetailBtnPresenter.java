/*
 * Presenter behind the file-transfer detail screen's buttons. It turns clicks into download,
 * pause, resume, cancel, open and forward actions, runs the matching use cases through
 * UseCaseHandler, and pushes button states with byte progress to the view. The handlers share
 * fileTransferMsg, which the constructor sets through initBtnView before any click can arrive.
 * They also share downloadingSet, which blocks duplicate download requests: an id is added when a
 * download starts and removed on pause, cancel, or a status 3 or 6 update. Forwarding takes two
 * steps: forward() stores msgToForward and opens a contact picker, then onActivityResultForwardMsg
 * reads the chosen target and sends the stored message.
 */
package com.alibaba.mobileim.filetransfer.filetransferdetail;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.aop.custom.YWFileTransferCustomizer;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.FileTransferMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.filetransfer.Injection;
import com.alibaba.mobileim.filetransfer.base.domain.model.request.RequestCancelDownload;
import com.alibaba.mobileim.filetransfer.base.domain.model.request.RequestDownloadFile;
import com.alibaba.mobileim.filetransfer.base.domain.model.request.RequestPauseDownload;
import com.alibaba.mobileim.filetransfer.base.domain.model.request.RequestReadOrSaveDownloadPosition;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.UseCaseHandler;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.filetransferdetail.CancelDownload;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.filetransferdetail.DownloadFile;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.filetransferdetail.PauseDownload;
import com.alibaba.mobileim.filetransfer.base.domain.usecase.filetransferdetail.SaveDownloadPosition;
import com.alibaba.mobileim.filetransfer.utils.FileTools;
import com.alibaba.mobileim.filetransfer.utils.FileTransferManager;
import com.alibaba.mobileim.filetransfer.utils.FileTransferUtils;
import com.alibaba.mobileim.filetransfer.utils.Utils;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.xplugin.support.SupportPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.support.interfacex.IXSupportPluginKitFactory;
import com.alibaba.sdk.android.filetransfer.R;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class FileTransferDetailBtnPresenter implements FileTransferDetailContract.IFileTransferBtnPresenter {
    private static final String TAG = "FileTransferBtnHandler";
    private final FileTransferDetailContract.View view;
    private Account account;
    private final YWConversation conversation;

    /**
     * Unique ids of messages whose download this presenter has started. downloadFile skips any id
     * already here, so repeated taps on download or resume send only one request.
     * getDownloadingSet returns this same set, so callers can change it.
     */
    private HashSet<String> downloadingSet = new HashSet<>();
    private FileTransferMsg fileTransferMsg;

    /**
     * Bound to the main looper, so forward callbacks always show their toasts on the UI thread,
     * whatever thread invokes them.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only by the picker branch of forward(), and read later when the activity result arrives.
     * If it is still null at that point, the result handler shows a failure toast instead of
     * sending.
     */
    private YWMessage msgToForward;

    public FileTransferDetailBtnPresenter(FileTransferDetailContract.View view,
                                          FileTransferMsg msg, Account account,
                                          YWConversation conversation) {
        this.view = view;
        this.account = account;
        this.conversation = conversation;
        // Must run before any click, because every handler reads fileTransferMsg. initBtnView also
        // calls account.getLid(), so account has to be non-null here, even though later handlers
        // test it for null.
        initBtnView(msg);
        view.setBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleOnClick(v);
            }
        });
    }

    private void handleOnClick (View v) {
        // library R ids are not constant, so no switch here
        int id = v.getId();
        if (id == R.id.aliwx_forward || id == R.id.aliwx_forward2) {
            forward();
        } else if (id == R.id.aliwx_download_rela) {
            downloadFile();
        } else if (id == R.id.aliwx_cancel || id == R.id.aliwx_cancel2) {
            cancel(fileTransferMsg);
        } else if (id == R.id.aliwx_pause) {
            pause(fileTransferMsg);
        } else if (id == R.id.aliwx_resume) {
            downloadFile();
        } else if (id == R.id.aliwx_open_file) {
            openFile();
        }
    }

    /**
     * Checks run in a fixed order: free storage, then network, then online state, then the
     * duplicate guard. When storage is short it returns silently here; any message comes from
     * noSpace itself.
     */
    private void downloadFile() {
        if (FileTransferUtils.noSpace(SysUtil.getApplication())) {
            return;
        }

        if (YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
            Utils.showShort(SysUtil.getApplication(), view.getFragment().getString(R.string.aliwx_net_null));
        } else if (account == null || account.getOnLineState() == WXType.WXOnlineState.offline) {
            view.showNotOnLine();
        } else if (!downloadingSet.contains(fileTransferMsg.getUnqId())) {
            //handle download
            downloadingSet.add(fileTransferMsg.getUnqId());
            // Passes updateStatus as false into the download request; the result is handled by
            // DownloadFileStaticCallback.
            download(fileTransferMsg, false);
        }
    }

    private void openFile() {
        // The local path comes from the unique name, the node id as text, and the user id stamped
        // on the message by initBtnView.
        String filePath = FileTransferUtils.getFileTransferFilePath(fileTransferMsg.getUnqName(), String.valueOf(fileTransferMsg.getNodeId()), fileTransferMsg.getLongUserId());
        if (filePath == null || !new File(filePath).exists()) {
            Utils.showShort(SysUtil.getApplication(), SysUtil.getApplication().getString(R.string.ft_file_lost_and_re_download));
            // The tag path is derived from filePath, which can be null on this branch; a null tag
            // path simply skips the deletion.
            String tagFilePath = FileTransferUtils.getDestFileDownloadSuccessTagFile(filePath);
            if (tagFilePath != null) {
                File tagFile = new File(tagFilePath);
                if (tagFile.exists()) {//文件被删除则表明它已损坏，下次再进来需要重新下载
                    tagFile.delete();
                }
            }
            // Shows the same button state that cancel and initBtnView's status-4 case use, with no
            // progress value.
            updateBtnVisibilityStatus(2, -1);
        } else {
            final Intent intent = FileTools.getOpenFileIntent(filePath);
            if (intent != null) {
                try {
                    // Starting an activity throws when no installed app handles the intent. The
                    // broad catch turns that, or any other failure, into the no-app message.
                    view.getFragment().getActivity().startActivity(intent);
                } catch (Exception e) {
                    Utils.showShort(SysUtil.getApplication(), SysUtil.getApplication().getString(R.string.ft_download_no_app_can_open_file));
                }
            } else {
                Utils.showShort(SysUtil.getApplication(), SysUtil.getApplication().getString(R.string.ft_file_can_not_open));
            }
        }
    }

    @Override
    public void initBtnView(FileTransferMsg msg) {
        // This is a reference comparison. A different message object is stored and stamped with
        // the account's id. Passing the same object again only refreshes the buttons.
        if (msg != fileTransferMsg) {
            fileTransferMsg = msg;
            msg.setLongUserId(account.getLid());
        }
        // The status lookup uses the stored message's user id, so the stamping above has to happen
        // first.
        int status = getFileTransferStatus(msg);
        // status 4 is shown the same way as status 2
        if (status == 4) {
            updateBtnVisibilityStatus(2, -1);
        } else {
            updateBtnVisibilityStatus(status, -1);
        }
    }

    @Override
    public FileTransferMsg getFileTransferMsg() {
        return fileTransferMsg;
    }

    @Override
    public HashSet<String> getDownloadingSet() {
        return downloadingSet;
    }

    @Override
    public void updateBtnVisibilityStatus(int status, int current) {
        // Statuses 3 and 6 release the id from downloadingSet, so a later tap on download or
        // resume can start a new request.
        boolean statusMayChange = (status == 3
                || status == 6);
        if (statusMayChange) {
            downloadingSet.remove(fileTransferMsg.getUnqId());
        }

        // current is a percentage, and the size is multiplied before dividing by 100. For
        // example, a 250-byte file at 50 gives 250 * 50 / 100 = 125.
        long tmpCurrent = (long) fileTransferMsg.getNodeSize() * current / 100L;
        long total = fileTransferMsg.getNodeSize();
        view.updateBtnVisibilityStatus(status, tmpCurrent, total);
    }

    @Override
    public int getFileTransferStatus(FileTransferMsg msg) {
        // Status is computed from the message's unique name and id plus the user id of the stored
        // fileTransferMsg.
        return FileTransferUtils.getFileDownloadStatus(msg.getUnqName(), msg.getUnqId(), fileTransferMsg.getLongUserId());
    }

    private void download(FileTransferMsg msg, boolean updateStatus) {
        RequestDownloadFile requestBean = new RequestDownloadFile(
                account.getWXContext(), msg, updateStatus);
        DownloadFile.RequestValues requestValues = new DownloadFile
                .RequestValues(requestBean);
        // Each call gets a fresh use case from Injection, and the request is carried by a new
        // RequestValues wrapper.
        DownloadFile useCase = Injection.provideDownloadFile();

        UseCaseHandler.getInstance().execute(useCase, requestValues,
                1, new DownloadFileStaticCallback());
    }

    /**
     * The id is removed from downloadingSet before the pause request is queued. A later resume tap
     * goes through downloadFile again and is not blocked by the duplicate guard. The request is
     * sent with no callback.
     */
    private void pause(FileTransferMsg msg) {
        RequestPauseDownload requestBean = new RequestPauseDownload(
                account.getWXContext(), msg.getUnqId(), msg.getLongUserId());
        PauseDownload.RequestValues requestValues = new PauseDownload.RequestValues(requestBean);
        PauseDownload useCase = Injection.providePauseDownload();

        downloadingSet.remove(msg.getUnqId());
        UseCaseHandler.getInstance().execute(useCase, requestValues, 1, null);
    }

    @Override
    public void cancel(FileTransferMsg msg) {
        RequestCancelDownload requestBean = new RequestCancelDownload(
                account.getWXContext(), msg.getUnqId(), msg.getLongUserId());
        CancelDownload.RequestValues requestValues = new CancelDownload.RequestValues(requestBean);
        CancelDownload useCase = Injection.provideCancelDownload();

        // Order matters: the cancel request is queued first, then the saved position is reset to
        // 0, and only then are the guard and buttons reset. A later download therefore reads
        // position 0 rather than an old offset.
        UseCaseHandler.getInstance().execute(useCase, requestValues, 1, null);
        asyncSavePos(0);

        downloadingSet.remove(msg.getUnqId());
        updateBtnVisibilityStatus(2, -1);
    }

    /**
     * Saves the given byte position under the stored fileTransferMsg's id, not under the id of any
     * message passed to the caller.
     */
    private void asyncSavePos(int pos) {
        RequestReadOrSaveDownloadPosition requestPipe = new RequestReadOrSaveDownloadPosition(account.getWXContext(),
                fileTransferMsg.getUnqId());
        requestPipe.setCurrentPosition(pos);
        SaveDownloadPosition saveDownloadPosition = Injection.provideSaveDownloadPosition();
        saveDownloadPosition.saveDownloadPosition(new SaveDownloadPosition.RequestValues(requestPipe));
    }

    /**
     * Uses the same network and online checks as downloadFile. The message to forward is rebuilt
     * from the activity's launch extras rather than from fileTransferMsg.
     */
    private void forward() {
        if (YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
            Utils.showShort(SysUtil.getApplication(), view.getFragment().getString(R.string.aliwx_net_null));
            return;
        } else if (account == null || account.getOnLineState() == WXType.WXOnlineState.offline) {
            view.showNotOnLine();
            return;
        }
            Intent intent = view.getFragment().getActivity().getIntent();
        if (intent != null) {
            // A missing extra yields 0 and a null author. The lookup then returns null, and the
            // code shows a short failure toast.
            long msgId = intent.getLongExtra("msgId", 0);
            String authorUserId = intent.getStringExtra("authorId");
            YWMessage msg = ((Conversation) conversation).getNormalMessage(msgId, authorUserId);
            if (msg == null) {
                WxLog.d(TAG, "normalMessageFromMsgDistinct == null");
                Utils.showShort(SysUtil.getApplication(), "转发失败");
                return;
            }
            // On this app-id branch the picker is opened by intent action with the message in its
            // extras. msgToForward is not set, so the result handler here has nothing stored to
            // send.
            if (view.getUserContext().getAppid() == 164738) {
                Intent forwardIntent = new Intent("com.taobao.qianniu.activity.SELECT");
                // 增加扩展标识，千牛进行处理
                forwardIntent.putExtra("type", "transfer");
                forwardIntent.putExtra("transfer_msg", msg);
                view.getFragment().startActivity(forwardIntent);
            } else {
                IXSupportPluginKitFactory kitFactory = SupportPluginKitFactoryMgr.getInstance().getPluginFactory();
                // With no plugin factory registered, this throws IllegalStateException carrying
                // the manager's hint text. The exception escapes through the click handler.
                if (kitFactory == null) {
                    throw new IllegalStateException(SupportPluginKitFactoryMgr.getInstance().getPluginNotFoundHint());
                }
                Intent forwardIntent = kitFactory.createSupportKit().getSelectFriendsActivityIntent(view.getFragment().getActivity());
                forwardIntent.putExtra("user_context", view.getUserContext());
                forwardIntent.putExtra("action_param_flag", "actionGetSelectedFriends");
                forwardIntent.putExtra("show_tribe", true);
                forwardIntent.putExtra("needMultiChoose", false);
                forwardIntent.putExtra("message", msg);
                forwardIntent.putExtra("conversation_type", conversation.getConversationType().getValue());
                forwardIntent.putExtra("conversation_id", conversation.getConversationId());
                // Stored before the picker starts so that onActivityResultForwardMsg can send it
                // once a target is chosen.
                msgToForward = msg;
                view.getFragment().startActivityForResult(forwardIntent, 1003);
            }
        }
    }

    private void delete() {
        YWFileTransferCustomizer customer = FileTransferManager.getInstance().getFileTransferCustomer();
        YWFileTransferCustomizer.Params params = new YWFileTransferCustomizer.Params();
        params.setFragment(view.getFragment());
        customer.showDeleteFileTransferMsgDialog(new YWFileTransferCustomizer.IDialogCb() {
            @Override
            public void onConfirm() {
                long msgId = 0;
                String authorUserId = null;
                Intent resultIntent = new Intent();
                Intent intent = view.getFragment().getActivity().getIntent();
                if (intent != null) {
                    msgId = intent.getLongExtra("msgId", 0);
                    authorUserId = intent.getStringExtra("authorId");
                    resultIntent.putExtra("msgId", msgId);
                    resultIntent.putExtra("authorId", authorUserId);
                }
                if (msgId == 0 || authorUserId == null) {
                    WxLog.d(TAG, "msgId== 0||authorId == null");
                    Utils.showShort(SysUtil.getApplication(), "删除失败");
                } else {
                    view.getFragment().getActivity().setResult(-1, resultIntent);
                    view.getFragment().getActivity().finish();
                }
            }
            @Override
            public void onCancel() {

            }
        }, params);
    }

    @Override
    public void onActivityResultForwardMsg(Intent data, boolean multiSelect) {
        // Null data does nothing. Only the first entry of a list is used, and the contact list
        // wins over the tribe list. For example, contactList ["a","b"] with any tribeList gives
        // target "a" with isTribe false. If both lists are empty, the target stays "" and
        // forwardMsgImpl returns without a toast.
        if(null != data){

            UTWrapper.controlClick(IMUtil.getActivityPageName(view.getFragment().getActivity()), "SendTransferMsg");
            final ArrayList<String> qntribeList = data.getStringArrayListExtra("contactList");
            final ArrayList<String> qnTribeList = data.getStringArrayListExtra("tribeList");
            String forwardWwID = "";
            boolean isTribe = false;
            if (qntribeList != null && !qntribeList.isEmpty()) {
                forwardWwID = qntribeList.get(0);
            } else if (qnTribeList != null && !qnTribeList.isEmpty()) {
                forwardWwID = qnTribeList.get(0);
                isTribe = true;
            }

            IWxCallback wxCallback = new IWxCallback() {

                @Override
                public void onSuccess(Object... result) {
                    // Both callbacks post to the main thread and check that the activity still
                    // exists and is not finishing, because the send can finish after the screen
                    // has closed.
                    mUIHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (view.getFragment().getActivity() != null && !view.getFragment().getActivity().isFinishing()) {
                                Utils.showShort(SysUtil.getApplication(), "转发成功");
                            }
                        }
                    });
                }

                @Override
                public void onProgress(int i) {

                }

                @Override
                public void onError(final int errCode, final String errMsg) {
                    mUIHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (view.getFragment().getActivity() != null && !view.getFragment().getActivity().isFinishing()) {
                                Utils.showShort(SysUtil.getApplication(), "转发失败");
                            }
                        }
                    });
                }
            };
                if (msgToForward != null) {
                    // The chosen id is converted with AccountUtils.getShortUserID before the
                    // contact lookup. For tribes, the converted value must still parse as a
                    // number.
                    forwardMsgImpl(AccountUtils.getShortUserID(forwardWwID), msgToForward, isTribe, wxCallback);
                } else {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (view.getFragment().getActivity() != null && !view.getFragment().getActivity().isFinishing()) {
                                Utils.showShort(SysUtil.getApplication(), "转发失败");
                            }
                        }
                    });
                }
            }

    }

    /**
     * The early returns on a null message or an empty target only log. They never call wxCallback,
     * so the user sees no toast in these cases.
     */
    private void forwardMsgImpl(String forwardWwId, YWMessage msg, boolean isTribe, IWxCallback wxCallback) {
        if (msg == null) {
            WxLog.e(TAG, "forward msg is null");
            return;
        }

        if (TextUtils.isEmpty(forwardWwId)) {
            WxLog.e(TAG, "forward msg target is null");
            return;
        }
        IYWConversationService convService = view.getUserContext().getIMCore().getConversationService();
        if (isTribe) {
            try {
                // The tribe target must parse as a long; for example, "12345" becomes 12345.
                // Non-numeric text is caught and logged, and the callback is not invoked.
                Long tribeId = Long.valueOf(forwardWwId);
                convService.forwardMsgToTribe(tribeId, msg, wxCallback);
            } catch (NumberFormatException e) {
                WxLog.e(TAG, "forward msg to tribe e=" + e.getMessage());
            }
        } else {
            // The contact is looked up twice by the same id. A missing contact is only logged and
            // gets no toast.
            if (view.getUserContext().getIMCore().getContactService().getWXIMContact(forwardWwId) != null) {
                convService.forwardMsgToContact(view.getUserContext().getIMCore().getContactService().getWXIMContact(forwardWwId), msg, wxCallback);
            } else {
                WxLog.e(TAG, "forward msg to p2p contact is null id=" + forwardWwId);
            }
        }
    }
}
