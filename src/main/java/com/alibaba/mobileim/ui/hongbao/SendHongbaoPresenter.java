/*
 * Creates a red-packet order on the server, pays it through Alipay, then inserts the resulting
 * template message into the chat. handleSendHongbao pre-generates a hongbao id and a message id
 * and passes them to HongbaoManager.createHongbao. That create callback takes the order string
 * from the returned pay URL and pays either with the built-in PayTask or with a registered
 * HongbaoCustomOperation. After payment it reports the outcome with sendHongbaoNotify. Only the
 * notify result decides whether sendHongbaoMsg posts a local message marked received or failed on
 * the main-thread handler, and which of the view's callbacks fires.
 */
package com.alibaba.mobileim.ui.hongbao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.template.TemplateMsg;
import com.alibaba.mobileim.channel.message.template.TemplateMsgPacker;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.custom.HongbaoCustomManager;
import com.alibaba.mobileim.lib.custom.HongbaoCustomOperation;
import com.alibaba.mobileim.lib.model.hongbao.AlipayParam;
import com.alibaba.mobileim.lib.model.hongbao.CreateHongbaoResponse;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.lib.presenter.hongbao.HongbaoManager;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.alipay.android.app.pay.PayTask;

public class SendHongbaoPresenter implements SendHongbaoContract.Presenter {
    private static final String TAG = "SendHongbaoPresenter";
    public static final int ALIPAY_REQUEST_CODE = 1;
    /**
     * Payments run against this constructor-supplied activity, not the activity argument passed to
     * handleSendHongbao.
     */
    private Activity mActivity;
    private SendHongbaoContract.View mView;
    /**
     * Bound to the main looper, so message insertion and the scroll broadcast run on the UI thread
     * whatever thread the network or pay callbacks arrive on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public SendHongbaoPresenter(Activity activity, SendHongbaoContract.View view) {
        mActivity = activity;
        mView = view;
    }

    @Override
    public void start() {

    }

    /**
     * Contract entry point; delegates with groupType 0.
     */
    @Override
    public void handleSendHongbao(final Account account, final long subject, final int leaveWord, final int totalPrice, final String numbers, final String cvsId, final Activity activity) {
        handleSendHongbao(account, subject, leaveWord, totalPrice, numbers, cvsId, activity, 0);
    }

    /**
     * Runs the whole create, pay, notify and insert chain asynchronously; the method returns as
     * soon as the create request is issued.
     */
    public void handleSendHongbao(final Account account, final long subject, final int leaveWord, final int totalPrice, final String numbers, final String cvsId, final Activity activity, int groupType) {
        // A null account is only logged; no view callback fires, so the UI gets no error.
        if (account == null) {
            WxLog.w(TAG, "handleSendHongbao account null");
            return;
        }
        // Both ids are generated before the request so that every nested callback closes over the
        // same values. The message id is also sent to the server and reused as the local message's
        // id.
        final String hongbaoId = HongbaoManager.getInstance().createHongbaoId(account);
        final long msgId = WXUtil.getUUID();
        IWxCallback callback = new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                // If the result is not a CreateHongbaoResponse, the callback does nothing at all,
                // with no payment and no view notification.
                if (result != null && result.length > 0 && result[0] instanceof CreateHongbaoResponse) {
                    UTWrapper.controlClick("", "Hongbao_Pay");
                    CreateHongbaoResponse response = (CreateHongbaoResponse) result[0];
                    AlipayParam alipayParam = response.getAlipayParam();
                    final String templateData = response.getTemplateData();
                    String url = alipayParam.getUrl();
                    // Keeps only the query part of the pay URL as the order string. For example
                    // "pay?a=1&b=2" gives "a=1&b=2". With no '?', indexOf returns -1, so the
                    // substring starts at 0 and the whole URL is used.
                    final String orderInfo = url.substring(url.indexOf("?") + 1);
                    HongbaoCustomOperation hongbaoCustomOperation = HongbaoCustomManager.getInstance().getHongbaoCustomOperation();
                    // Without a registered custom operation the built-in PayTask pays. Otherwise
                    // payment is delegated to the custom alipay call, whose success and error
                    // branches behave the same as the PayTask listener.
                    if (hongbaoCustomOperation == null) {
                        PayTask payTask = new PayTask(mActivity, new PayTask.OnPayListener() {

                            @Override
                            public void onPaySuccess(Context context, final String resultStatus, String memo, String result) {
                                IWxCallback notifyCallback = new IWxCallback() {
                                    @Override
                                    public void onSuccess(Object... result) {
                                        sendHongbaoMsg(msgId, templateData, account, cvsId, hongbaoId, YWMessageType.SendState.received);
                                        if (mView != null) {
                                            mView.onPaySuccess();
                                        }
                                        UTWrapper.controlClick("SendHongbao", "Hongbao_SendPayed");
                                    }

                                    @Override
                                    public void onError(int code, String info) {
                                        sendHongbaoMsg(msgId, templateData, account, cvsId, hongbaoId, YWMessageType.SendState.failed);
                                        if (mView != null) {
                                            mView.onPayError(code, "");
                                        }
                                    }

                                    @Override
                                    public void onProgress(int progress) {

                                    }
                                };
                                // Payment success alone does not insert the message. The server is
                                // notified first, and the message is sent as received or failed
                                // depending on that notify's outcome.
                                HongbaoManager.getInstance().sendHongbaoNotify(account, hongbaoId, notifyCallback);
                                UTWrapper.controlClick("SendHongbao", "Hongbao_Pay");
                            }

                            @Override
                            public void onPayFailed(Context context, final String resultStatus, String memo, String result) {

                                // A status of "8000" is not treated as a plain failure; the server
                                // is still notified. If the notify succeeds, the message is
                                // inserted as received and the view sees success. If it fails, no
                                // local message is inserted, and the error code comes from
                                // resultStatus rather than from the notify error.
                                if (TextUtils.equals(resultStatus, "8000")) {
                                    IWxCallback notifyCallback = new IWxCallback() {
                                        @Override
                                        public void onSuccess(Object... result) {
                                            sendHongbaoMsg(msgId, templateData, account, cvsId, hongbaoId, YWMessageType.SendState.received);
                                            if (mView != null) {
                                                mView.onPaySuccess();
                                            }
                                        }

                                        @Override
                                        public void onError(int code, String info) {
                                            if (mView != null) {
                                                // The status string is parsed into the reported
                                                // code, falling back to -1 if it is not numeric. For
                                                // example, "1234" reports 1234 and "abc" reports -1.
                                                int resultCode = -1;
                                                try {
                                                    resultCode = Integer.parseInt(resultStatus);
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                                mView.onPayError(resultCode, "");
                                            }
                                        }

                                        @Override
                                        public void onProgress(int progress) {

                                        }
                                    };
                                    HongbaoManager.getInstance().sendHongbaoNotify(account, hongbaoId, notifyCallback);
                                } else {
                                    if (mView != null) {
                                        int resultCode = -1;
                                        try {
                                            resultCode = Integer.parseInt(resultStatus);
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                        mView.onPayError(resultCode, "");
                                    }
                                }
                            }

                        });
                        // The second argument is passed as an empty string; the order string alone
                        // describes the payment.
                        payTask.pay(orderInfo, "");
                    } else {
                        // Mirrors the PayTask listener. Here the error's info string plays the
                        // role of resultStatus in both the "8000" check and the parsed code.
                        IWxCallback alipayCallback = new IWxCallback() {
                            @Override
                            public void onSuccess(Object... result) {
                                IWxCallback notifyCallback = new IWxCallback() {
                                    @Override
                                    public void onSuccess(Object... result) {
                                        sendHongbaoMsg(msgId, templateData, account, cvsId, hongbaoId, YWMessageType.SendState.received);
                                        if (mView != null) {
                                            mView.onPaySuccess();
                                        }
                                        UTWrapper.controlClick("SendHongbao", "Hongbao_SendPayed");
                                    }

                                    @Override
                                    public void onError(int code, String info) {
                                        sendHongbaoMsg(msgId, templateData, account, cvsId, hongbaoId, YWMessageType.SendState.failed);
                                        if (mView != null) {
                                            mView.onPayError(code, "");
                                        }
                                    }

                                    @Override
                                    public void onProgress(int progress) {

                                    }
                                };
                                HongbaoManager.getInstance().sendHongbaoNotify(account, hongbaoId, notifyCallback);
                                UTWrapper.controlClick("SendHongbao", "Hongbao_Pay");
                            }

                            @Override
                            public void onError(int code, String info) {
                                // Same "8000" handling as the PayTask path, but the status is read
                                // from the info argument and the numeric code argument is ignored.
                                if (TextUtils.equals(info, "8000")) {
                                    IWxCallback notifyCallback = new IWxCallback() {
                                        @Override
                                        public void onSuccess(Object... result) {
                                            sendHongbaoMsg(msgId, templateData, account, cvsId, hongbaoId, YWMessageType.SendState.received);
                                            if (mView != null) {
                                                mView.onPaySuccess();
                                            }
                                        }

                                        @Override
                                        public void onError(int notifyCode, String notifyInfo) {
                                            if (mView != null) {
                                                int resultCode = -1;
                                                try {
                                                    // Parses the outer pay error's info, not the
                                                    // notify's notifyInfo, so the reported code reflects
                                                    // the payment status.
                                                    resultCode = Integer.parseInt(info);
                                                } catch (Throwable e) {
                                                    e.printStackTrace();
                                                }
                                                mView.onPayError(resultCode, "");
                                            }
                                        }

                                        @Override
                                        public void onProgress(int progress) {

                                        }
                                    };
                                    HongbaoManager.getInstance().sendHongbaoNotify(account, hongbaoId, notifyCallback);
                                } else {
                                    if (mView != null) {
                                        int resultCode = -1;
                                        try {
                                            resultCode = Integer.parseInt(info);
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                        mView.onPayError(resultCode, "");
                                    }
                                }
                            }

                            @Override
                            public void onProgress(int progress) {

                            }
                        };
                        // The custom operation receives the presenter's stored activity and the
                        // same extracted order string.
                        hongbaoCustomOperation.alipay(orderInfo, mActivity, alipayCallback);
                    }
                }
            }

            @Override
            public void onError(int code, String info) {
                if (mView != null) {
                    mView.onCreateHongbaoError(code, info);
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        };
        WxLog.d(TAG, hongbaoId + "  " + account.getLid() + " " + subject + " " + leaveWord + " " + totalPrice + " " + cvsId + " " + numbers + " " + groupType);
        // Starts the chain; every later step happens in the callback built above.
        HongbaoManager.getInstance().createHongbao(account, hongbaoId, subject, leaveWord, totalPrice, numbers, cvsId, msgId, callback, groupType);
    }

    /**
     * Builds a local template message from the server's template data and sends it into the
     * conversation named by cvsId. The sendState argument marks it received or failed.
     */
    private void sendHongbaoMsg(long msgId, String templateData, Account account, String cvsId, String hongbaoId, YWMessageType.SendState sendState) {
        // With empty template data nothing is inserted, although callers still report success or
        // error to the view.
        if (!TextUtils.isEmpty(templateData)) {
            TemplateMsg msg = new TemplateMsg(msgId);
            TemplateMsgPacker packer = new TemplateMsgPacker(msg);
            // Unpacking fills the TemplateMsg fields that are copied onto the chat message below.
            packer.unpackData(templateData);
            final TemplateMessage templateMessage = new TemplateMessage();
            // The author is the current account, converted by AccountUtils from its login id.
            templateMessage.setAuthorId(AccountUtils.tbIdToHupanId(account.getLid()));
            // a purely numeric id denotes a tribe
            if (TextUtils.isDigitsOnly(cvsId)) {
                // For example, "12345" becomes "tribe12345", and that string is used both for the
                // message and for the conversation lookup.
                cvsId = "tribe" + cvsId;
            }
            templateMessage.setConversationId(cvsId);
            // Stores the account's server time divided by 1000 using integer division, so a value
            // of 5999 becomes 5.
            templateMessage.setTime(account.getServerTime() / 1000);
            templateMessage.setSubType(65);
            templateMessage.setContent(templateData);
            templateMessage.setMsgId(msgId);

            // The block below copies every parsed template field so the local message renders like
            // one received from the server.
            templateMessage.setTmpid(msg.getTmpid());
            templateMessage.setTmp(msg.getTmp());
            templateMessage.setTitle(msg.getTitle());
            templateMessage.setSummary(msg.getSummary());
            templateMessage.setIcon(msg.getIcon());
            templateMessage.setGroupid(msg.getGroupid());
            templateMessage.setGroupType(msg.getGroupType());
            templateMessage.setDegreeText(msg.getDegreeText());
            templateMessage.setDegreeType(msg.getDegreeType());
            templateMessage.setExpiretime(msg.getExpiretime());
            templateMessage.setAction(msg.getAction());
            templateMessage.setUsertrackArgs(msg.getUsertrackArgs());
            templateMessage.setData(msg.getData());
            templateMessage.setLayout(msg.getLayout());
            templateMessage.setBgRight(msg.getBgRight());
            templateMessage.setBgLeft(msg.getBgLeft());
            templateMessage.setBgCenter(msg.getBgCenter());
            templateMessage.setWd(msg.getWd());
            // The message is flagged local, carries the caller's send state, and stores the
            // hongbao id under the "hongbao_id" extra key.
            templateMessage.setIsLocal(true);
            templateMessage.setHasSend(sendState);
            templateMessage.setExtraKeyValue("hongbao_id", hongbaoId);
            // A separate final copy is needed because cvsId may have been reassigned above, and a
            // reassigned parameter cannot be captured by the anonymous Runnable.
            final String userId = cvsId;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (account == null || account.getConversationManager() == null) {
                        WxLog.e(TAG, "account null or getConversationManager null");
                        return;
                    }
                    // Looks up the conversation by the possibly tribe-prefixed id; if none exists,
                    // the message is dropped and only an error is logged.
                    YWConversation conversation = (YWConversation) account.getConversationManager().getConversation(userId);
                    if (conversation != null) {
                        // The second argument, 120, is passed as given, and no send callback is
                        // supplied, so send results are not observed here.
                        conversation.getMessageSender().sendMessage(templateMessage, 120, null);
                        // The scroll request is delayed by 1000 ms and is sent as a local
                        // broadcast, so it reaches only receivers in this app process. It carries
                        // the conversation id so that receivers can check it.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent("ACTION_SCROLL_TO_BOTTOM");
                                intent.putExtra("cvsId", userId);
                                LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
                            }
                        }, 1000);
                    } else {
                        WxLog.e(TAG, "sendHongbaoMsg YWConversation null");
                    }

                }
            });
        }
    }


}
