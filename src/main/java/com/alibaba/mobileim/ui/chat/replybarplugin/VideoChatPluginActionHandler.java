/*
 * Starts a video call from a chat. It checks the current network type, builds a custom invite
 * carrying a freshly made room id, sends it into the conversation and opens the plugin's
 * video-chat screen on that same room. With no network it shows only an alert; on commu_net or
 * commu_wap it asks first; on any other type it proceeds at once. The call needs the field
 * account's contact manager and a contact found for the conversation id, and if either is null the
 * tap ends silently. When no video-chat plugin factory is registered, a toast replaces the call
 * and no invite is sent.
 */
package com.alibaba.mobileim.ui.chat.replybarplugin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.replybar.YWReplyBarPluginItemHandler;
import com.alibaba.mobileim.xplugin.videochat.VideoChatPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.videochat.interfacex.IXVideoChatPluginKitFactory;
import com.alibaba.wxlib.util.ut.UTWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoChatPluginActionHandler implements YWReplyBarPluginItemHandler {
    private static final String TAG = "VideoChatPluginActionHa";
    private final ReplyBarItem replyBarItem;
    private final ChattingFragment fragment;
    /**
     * The contact manager used to find the receiver comes from this account. The sender's id, name
     * and avatar come instead from WangXinApi's current account.
     */
    private final IWangXinAccount account;
    private final YWConversation conversation;

    public VideoChatPluginActionHandler(ReplyBarItem replyBarItem, ChattingFragment fragment, IWangXinAccount account, YWConversation conversation) {
        this.replyBarItem = replyBarItem;
        this.fragment = fragment;
        this.account = account;
        this.conversation = conversation;
    }

    @Override
    public void execute() {
        UTWrapper.controlClick(ChattingFragment.extraUtPageName,"page_Chat_Button_点击视频通话");
        // The communication type read here selects one of three branches: no network, mobile data,
        // or any other type.
        WXType.WXCommuType commuType = HttpChannel.getInstance().getCommuType();
        // With no network, the dialog is non-cancelable and offers only a confirm button that
        // closes it, so no call is attempted.
        if(commuType == WXType.WXCommuType.commu_null){
            WxAlertDialog.Builder builder = new WxAlertDialog.Builder(fragment.getActivity());
            builder.setMessage("当前网络不可用，无法通话，请检查你的网络设置")
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            WxAlertDialog alert = builder.create();
            alert.show();
        }else if(commuType == WXType.WXCommuType.commu_net ||
                commuType == WXType.WXCommuType.commu_wap){
            WxAlertDialog.Builder builder = new WxAlertDialog.Builder(fragment.getActivity());
            builder.setMessage("当前处于移动流量中是否继续")
                    .setCancelable(false)
                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // The local account shadows the field, so the contact manager below is
                            // reached through VideoChatPluginActionHandler.this.account.
                            IWangXinAccount account = WangXinApi.getInstance().getAccount();
                            String senderId = WangXinApi.getInstance().getAccount().getAccount();
                            // The conversation id serves both as the receiver id and as the key
                            // for looking up the receiver contact.
                            String receiverId = conversation.getConversationId();
                            String senderNick = account.getShowName();
                            String senderAvatarUrl = account.getAvatarPath();
                            IContactManager contactManager = VideoChatPluginActionHandler.this.account.getContactManager();
                            if(contactManager != null){
                                AbstractContact contact = contactManager.getContact(conversation.getConversationId());
                                if(contact != null){
                                    // The introduction and title are fixed literals, identical for
                                    // every call. The receiver's nick and avatar come from the
                                    // contact that was found.
                                    startVideoChat(fragment.getActivity(), conversation, senderId, receiverId, senderNick, senderAvatarUrl, "特长：彩妆，测试1，测试2，测试3，测试4，测试5，测试6，测试", "高级美容", contact.getShowName(), contact.getAvatarPath());
                                }
                            }
                        }
                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            WxAlertDialog alert = builder.create();
            alert.show();
        }else{
            IWangXinAccount account = WangXinApi.getInstance().getAccount();
            String senderId = WangXinApi.getInstance().getAccount().getAccount();
            String receiverId = conversation.getConversationId();
            String senderNick = account.getShowName();
            String senderAvatarUrl = account.getAvatarPath();
            IContactManager contactManager = this.account.getContactManager();
            if(contactManager != null){
                AbstractContact contact = contactManager.getContact(conversation.getConversationId());
                if(contact != null){
                    startVideoChat(fragment.getActivity(), conversation, senderId, receiverId, senderNick, senderAvatarUrl,  "特长：彩妆，测试1，测试2，测试3，测试4，测试5，测试6，测试", "高级美容", contact.getShowName(), contact.getAvatarPath());
                }
            }

        }
    }

    /**
     * Builds the invite body, converts it into an internal custom message and checks for the
     * plugin factory. Only after those steps does it send the invite and launch the video screen,
     * passing the room id in both.
     */
    private void startVideoChat(Context context, YWConversation conversation, String senderId, String receiverId,
                                String senderNick, String senderAvatarUrl, String introduction, String title, String receiverNick, String receiverAvatarUrl) {
        YWCustomMessageBody body = new YWCustomMessageBody();
        JSONObject jObject = new JSONObject();
        // roomId starts as null and is only set if the MD5 call completes.
        String roomId = null;
        try {
            // The room id is the MD5 of shortSender_shortReceiver_millis. For short ids a and b at
            // time 1000, the MD5 input is "a_b_1000", so repeat calls between the same pair get
            // new rooms unless made in the same millisecond.
            roomId = WXUtil.getMD5Value(AccountUtils.getShortUserID(senderId) + "_" + AccountUtils.getShortUserID(receiverId) + "_" + System.currentTimeMillis());
            // The JSON carries a fixed customType and the room and sender fields. The receiver's
            // nick and avatar are not put in the message; they go only into the intent.
            jObject.put("customType", "10001");
            jObject.put("roomId", roomId);
            jObject.put("senderId", senderId);//发送发id
            jObject.put("receiverId", receiverId);//接收方id
            jObject.put("nick", senderNick);//昵称
            jObject.put("avatarUrl", senderAvatarUrl);//发送方头像
            jObject.put("introduction", introduction);
            jObject.put("title", title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body.setTransparentFlag(1);
        body.setContent(jObject.toString());
        // The summary is the text shown wherever only a short form of the message appears.
        body.setSummary("[视频消息]");
        YWMessage msg = YWMessageChannel.createInternalCustomMessage(body);
        IXVideoChatPluginKitFactory pluginFactory = VideoChatPluginKitFactoryMgr.getInstance().getPluginFactory();
        if (pluginFactory == null) {
            // A missing video-chat plugin ends the tap with a hint, before any invite is sent.
            Toast.makeText(context, VideoChatPluginKitFactoryMgr.getInstance().getPluginNotFoundHint(), Toast.LENGTH_SHORT).show();
            return;
        }
        // The invite goes out only once the plugin is known to be registered.
        conversation.getMessageSender().sendMessage(msg, 120L, null);
        // The intent pairs the room id with the sender and receiver ids, so the opened screen
        // targets the same room named in the invite.
        Intent intent = pluginFactory.createVideoChatKit().getVideoChatActivity(context);
        intent.putExtra("EXTRA_CALLING_TYPE", 256);
        intent.putExtra("EXTRA_CHANNEL_ID", roomId);
        intent.putExtra("EXTRA_OPEN_TYPE", 2);
        // The receiver's nick and avatar are passed under the VideoChat keys so the call screen
        // can show the other party.
        intent.putExtra("VideoChatNick", receiverNick);
        intent.putExtra("VideoChatAvatarUrl", receiverAvatarUrl);
        intent.putExtra("EXTRA_ACCOUNT", senderId);
        intent.putExtra("EXTRA_TARGET_ID", receiverId);
        // The context here is the fragment's activity, passed in by execute.
        context.startActivity(intent);
    }
}
