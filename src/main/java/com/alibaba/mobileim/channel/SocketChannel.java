/*
 * Builds the client's IM requests and sends them over the account's socket through WXServiceProxy.
 * They cover login and logout, status, tokens, contacts and blacklist, P2P and room messages, read
 * receipts, server-side apps and rooms, and tribe requests are forwarded to a plugin. Each request
 * object is filled, packed to bytes and sent asynchronously with a command id, a timeout and an
 * app id. WXServiceCallbackDefault unpacks the reply into the given response class before the
 * caller's IWxCallback sees it. The singleton reads static settings set by initStatic on every
 * call, so initStatic must run before any request. Message sends use a separate app id that
 * changeAppIdForIMMsg can switch.
 */
package com.alibaba.mobileim.channel;

import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsReqSendMsg;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsRspSendMsg;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.mimsc.CascReqSiteApp;
import com.alibaba.mobileim.channel.itf.mimsc.CascRspSiteApp;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqAddblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqDelblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntReqGetblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspAddblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspDelblack;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspGetblack;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqGetServerTime;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqSearchLatentContact;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqSetMsgReaded;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetServerTime;
import com.alibaba.mobileim.channel.itf.mimsc.MiscReqGetRequest;
import com.alibaba.mobileim.channel.itf.mimsc.MiscRspGetRequest;
import com.alibaba.mobileim.channel.itf.mpcsc.MpcsReqRoomidlist;
import com.alibaba.mobileim.channel.itf.mpcsc.MpcsRspRoomidlist;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.share.ISharePackerMsg;
import com.alibaba.mobileim.channel.message.share.ShareMsgPacker;
import com.alibaba.mobileim.channel.service.IEgoAccount;
import com.alibaba.mobileim.channel.service.IIChannelCallback;
import com.alibaba.mobileim.channel.service.WXServiceCallbackDefault;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.itfpack.MimscPacker.ChgContactInfo;
import com.alibaba.mobileim.itfpack.MimscPacker.CntReqChgContact;
import com.alibaba.mobileim.itfpack.MimscPacker.CntRspChgContact;
import com.alibaba.mobileim.itfpack.MimscPacker.ContactInfo;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqAddcntackNew;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqAddcontactNew;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqChgstatus;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqDelcontact;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqGetContactsFlag;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqGetToken;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqGetUnionContact;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqGetWwGroup;
import com.alibaba.mobileim.itfpack.MimscPacker.ImReqSendimmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspAddcntackNew;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspAddcontactNew;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspDelcontact;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetContactsFlag;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetToken;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetUnionContact;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspGetWwGroup;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspSearchLatentContact;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspSendimmessage;
import com.alibaba.mobileim.itfpack.MimscPacker.Inputstatus;
import com.alibaba.mobileim.itfpack.MimscPacker.MessageBody;
import com.alibaba.mobileim.itfpack.MimscPacker.MsgItem;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsReqExitroom;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsReqGetroominfo;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsReqInviteroom;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsRspExitroom;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsRspGetroominfo;
import com.alibaba.mobileim.itfpack.MpcscPacker.MpcsRspInviteroom;
import com.alibaba.mobileim.itfpack.MpcsstrcPacker.RoomUserInfo;
import com.alibaba.mobileim.xplugin.tribe.ITribePluginWxSdkFactory;
import com.alibaba.mobileim.xplugin.tribe.TribePluginWxSdkFactoryMgr;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeSocketChannel;
import com.alibaba.wxlib.track.SocketTrafficStatsUtil;
import com.alibaba.wxlib.util.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * The IM requests that go over the channel's socket: login, contacts, messages, tokens. Each one
 * is packed by its protocol class and answered through WXServiceCallbackDefault, which hands the
 * unpacked answer to the callback.
 */
public class SocketChannel {

    private static final String TAG = "SocketChannel";
    /**
     * One shared instance; its only instance state is the tribe channel, made lazily.
     */
    private static final SocketChannel sInstance = new SocketChannel();

    /**
     * Process-wide settings written by initStatic; until then the version is null and both app ids
     * are 0.
     */
    private static String sImVersion;
    private static WXType.WXEnvType sEnvType;
    private static byte sDevType;
    private static int sAppId;
    /**
     * App id used only for IM message sends. initStatic resets it to the login app id, so a
     * changeAppIdForIMMsg call only lasts if it comes after initStatic.
     */
    private static int sIMMsgAppId;

    private IXTribeSocketChannel mTribeChannel;

    public static SocketChannel getInstance() {
        return sInstance;
    }

    public static void initStatic(String imVersion, WXType.WXEnvType envType, byte devType, int appId) {
        sImVersion = imVersion;
        sEnvType = envType;
        sDevType = devType;
        sAppId = appId;
        sIMMsgAppId = appId;
    }

    public static void initDomain(WXType.WXEnvType envType) {
        // Replaces only the environment; version, device type and app ids stay as initStatic left
        // them.
        sEnvType = envType;
    }

    public static int getsAppId() {
        return sAppId;
    }

    /**
     * IM messages may be sent under another app id than the one the SDK logged in with.
     */
    public static void changeAppIdForIMMsg(int appId) {
        sIMMsgAppId = appId;
    }

    /**
     * True only for a non-null account that has a service interface and has finished logging in;
     * none of the request methods in this class call it themselves.
     */
    public boolean isValidReq(EgoAccount account) {
        return account != null && account.asInterface() != null && account.isLoginSuccess();
    }

    /**
     * Wraps the caller's callback so the reply is unpacked into rspClass, and always sends under
     * the login app id sAppId, never the IM-message app id.
     */
    private void call(EgoAccount account, int cmdId, ItfPacker req, Class<? extends ItfPacker> rspClass,
                      IWxCallback callback, int timeout) {
        call(account.asInterface(), cmdId, req, new WXServiceCallbackDefault(callback, cmdId, rspClass), timeout, sAppId);
    }

    /**
     * Sends the packed bytes asynchronously, tagged as Biz_WX_OTHER, then counts the command in
     * the traffic stats. The count is added when the request is handed off, whether or not a reply
     * ever comes.
     */
    private void call(IEgoAccount account, int cmdId, ItfPacker req, IIChannelCallback callback, int timeout, int appId) {
        WXServiceProxy.getInstance().asyncCall(account, cmdId, req.packData(), timeout, appId,
                WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, callback);
        SocketTrafficStatsUtil.add(cmdId);
    }

    // ---- login ----

    public void login(EgoAccount account, MessageDispatcher dispatcher, String serverAddress) {
        // Fills the account's own LoginParam in place from the static settings, so initStatic must
        // have run first. The dispatcher becomes its listener and so receives every channel event
        // for this account, and the server address is stored as the last IP.
        LoginParam param = account.getLoginParam();
        param.setListener(dispatcher);
        param.setAppId(sAppId);
        param.setWxVersion(sImVersion);
        param.setLastIp(serverAddress);
        WxLog.i(TAG, "login " + account.getAccount());
        WXServiceProxy.getInstance().login(account.asInterface(), param);
    }

    public void logout(EgoAccount account) {
        WxLog.i(TAG, "logout " + account.getAccount());
        WXServiceProxy.getInstance().logout(account, sAppId);
    }

    public void changeOnlineStatus(EgoAccount account, WXType.WXOnlineState state, int timeout) {
        ImReqChgstatus req = new ImReqChgstatus();
        req.setBasicStatus(state.getValue());
        // No reply callback is given, and the local online state is set right after sending,
        // without waiting for the server to confirm.
        call(account.asInterface(), ImReqChgstatus.CMD_ID, req, null, timeout, sAppId);
        account.setOnlineState(state);
    }

    /**
     * The callback gets the server time in milliseconds as a Long.
     */
    public void getServerTime(IEgoAccount account, final IWxCallback callback, int timeout) {
        // An inner callback sits between the reply and the caller, so the raw response object can
        // be turned into a plain long first; progress reports are dropped.
        call(account, ImReqGetServerTime.CMD_ID, new ImReqGetServerTime(), new WXServiceCallbackDefault(new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                // If there is no result, or the first slot is not an ImRspGetServerTime, the time
                // is 0, so a caller gets 0 when the reply could not be read.
                long time = result != null && result.length > 0 && result[0] instanceof ImRspGetServerTime
                        ? ((ImRspGetServerTime) result[0]).getServerTime() : 0L;
                callback.onSuccess(time);
            }

            @Override
            public void onError(int code, String info) {
                callback.onError(code, info);
            }

            @Override
            public void onProgress(int progress) {
            }
        }, ImReqGetServerTime.CMD_ID, ImRspGetServerTime.class), timeout, sAppId);
    }

    public void getAppToken(EgoAccount account, IWxCallback callback, WXType.WXAppTokenType type, int timeout,
                            String clientData) {
        ImReqGetToken req = new ImReqGetToken();
        // The token type's int value is narrowed to a byte for the request.
        req.setType((byte) type.getValue());
        req.setClientusedata(clientData);
        call(account, ImReqGetToken.CMD_ID, req, ImRspGetToken.class, callback, timeout);
    }

    public void verifyCheckCode(EgoAccount account, IWxCallback callback, String sessionId, String checkCode, int timeout) {
        MiscReqGetRequest req = new MiscReqGetRequest();
        req.setSessionId(sessionId);
        req.setCheckCode(checkCode);
        call(account, MiscReqGetRequest.CMD_ID, req, MiscRspGetRequest.class, callback, timeout);
    }

    // ---- contacts ----

    public void getAllDomainContactList(EgoAccount account, IWxCallback callback, int timestamp, int count, int timeout) {
        ImReqGetUnionContact req = new ImReqGetUnionContact();
        req.setTimestamp(timestamp);
        req.setCount(count);
        call(account, ImReqGetUnionContact.CMD_ID, req, ImRspGetUnionContact.class, callback, timeout);
    }

    public void getGroupList(EgoAccount account, IWxCallback callback, int timestamp, int timeout) {
        ImReqGetWwGroup req = new ImReqGetWwGroup();
        req.setTimestamp(timestamp);
        call(account, ImReqGetWwGroup.CMD_ID, req, ImRspGetWwGroup.class, callback, timeout);
    }

    public void getIsWXContact(EgoAccount account, IWxCallback callback, ArrayList<String> userIds, int timeout) {
        ImReqGetContactsFlag req = new ImReqGetContactsFlag();
        req.setContactList(userIds);
        call(account, ImReqGetContactsFlag.CMD_ID, req, ImRspGetContactsFlag.class, callback, timeout);
    }

    public void addContact(EgoAccount account, IWxCallback callback, String contactId, String nickName, String md5Phone,
                           WXType.WXAddContactType type, String verifyMsg, int timeout) {
        ContactInfo contact = new ContactInfo();
        contact.setContactId(contactId);
        contact.setNickName(nickName);
        contact.setMd5Phone(md5Phone);
        ImReqAddcontactNew req = new ImReqAddcontactNew();
        req.setContact(contact);
        req.setType((byte) type.getValue());
        req.setMessage(verifyMsg);
        call(account, ImReqAddcontactNew.CMD_ID, req, ImRspAddcontactNew.class, callback, timeout);
    }

    /**
     * Answers a request to be added: accept (2) or refuse (3).
     */
    public void ackAddContact(EgoAccount account, IWxCallback callback, boolean accept, String contactId, String nickName,
                              String message, int timeout) {
        ImReqAddcntackNew req = new ImReqAddcntackNew();
        req.setOpcode((byte) (accept ? 2 : 3));
        req.setContactId(contactId);
        req.setNickName(nickName);
        req.setMessage(message);
        call(account, ImReqAddcntackNew.CMD_ID, req, ImRspAddcntackNew.class, callback, timeout);
    }

    public void deleteContact(EgoAccount account, IWxCallback callback, ArrayList<String> contactIds, int timeout) {
        ImReqDelcontact req = new ImReqDelcontact();
        req.setContactList(contactIds);
        call(account, ImReqDelcontact.CMD_ID, req, ImRspDelcontact.class, callback, timeout);
    }

    public void chgContact(EgoAccount account, IWxCallback callback, String contactId, String nickName,
                           WXType.WxContactOperate operate, int timeout) {
        ChgContactInfo info = new ChgContactInfo();
        // The operate value goes into the mask field; each call changes one contact, wrapped in a
        // one-item list.
        info.setMask(operate.getValue());
        info.setContactId(contactId);
        info.setNickName(nickName);
        ArrayList<ChgContactInfo> list = new ArrayList<ChgContactInfo>();
        list.add(info);
        CntReqChgContact req = new CntReqChgContact();
        req.setContactList(list);
        call(account, CntReqChgContact.CMD_ID, req, CntRspChgContact.class, callback, timeout);
    }

    public void addBlack(EgoAccount account, IWxCallback callback, String blackId, byte type, String remark, int timeout) {
        CntReqAddblack req = new CntReqAddblack();
        req.setBlackId(blackId);
        req.setType(type);
        req.setRemark(remark);
        call(account, CntReqAddblack.CMD_ID, req, CntRspAddblack.class, callback, timeout);
    }

    public void delBlack(EgoAccount account, IWxCallback callback, String blackId, byte type, String remark, int timeout) {
        CntReqDelblack req = new CntReqDelblack();
        req.setBlackId(blackId);
        req.setType(type);
        req.setRemark(remark);
        call(account, CntReqDelblack.CMD_ID, req, CntRspDelblack.class, callback, timeout);
    }

    public void getBlackList(EgoAccount account, IWxCallback callback, int timestamp, int count, int flag, int timeout) {
        CntReqGetblack req = new CntReqGetblack();
        req.setTimestamp(timestamp);
        req.setCount(count);
        req.setFlag(flag);
        call(account, CntReqGetblack.CMD_ID, req, CntRspGetblack.class, callback, timeout);
    }

    public void searchLatentContact(EgoAccount account, IWxCallback callback, WXType.WXLatentContactType type,
                                    double longitude, double latitude, int timeout) {
        ImReqSearchLatentContact req = new ImReqSearchLatentContact();
        req.setType((byte) type.getValue());
        // Degrees are sent as integer micro-degrees, truncated toward zero: 120.1234567 becomes
        // 120123456 and -30.5 becomes -30500000.
        req.setLongitude((int) (longitude * 1000000));
        req.setLatitude((int) (latitude * 1000000));
        call(account, ImReqSearchLatentContact.CMD_ID, req, ImRspSearchLatentContact.class, callback, timeout);
    }

    public void searchLatentContact(EgoAccount account, IWxCallback callback, WXType.WXLatentContactType type,
                                    int longitude, int latitude, int timeout) {
        ImReqSearchLatentContact req = new ImReqSearchLatentContact();
        req.setType((byte) type.getValue());
        // This overload sends the values as given, so they must already be scaled to
        // micro-degrees.
        req.setLongitude(longitude);
        req.setLatitude(latitude);
        call(account, ImReqSearchLatentContact.CMD_ID, req, ImRspSearchLatentContact.class, callback, timeout);
    }

    // ---- messages ----

    /**
     * Packs a message as one message item: its type, its text (or binary body) and its media facts.
     */
    private static byte[] packMessage(IMsg msg) {
        MsgItem item = new MsgItem();
        item.setSubType((byte) msg.getSubType());
        // A binary blob, when present, is sent as is and the text content is ignored. The
        // content's UTF-8 bytes are used only when there is no blob, and if both are null the item
        // carries no data.
        byte[] data = msg.getBlob();
        // a shared card goes as its packed data, as the tribe channel sends it
        String content = msg instanceof ISharePackerMsg ? new ShareMsgPacker((ISharePackerMsg) msg).packData() : msg.getContent();
        if (data == null && content != null) {
            try {
                // Every Java platform must support UTF-8, so the default-charset branch only
                // answers the checked exception.
                data = content.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                data = content.getBytes();
            }
        }
        item.setData(data);
        // Image messages add their preview URL and file size, and audio messages add file size and
        // play time; other kinds carry only subtype and data.
        if (msg instanceof com.alibaba.mobileim.channel.message.IImageMsg) {
            item.setUrl(((com.alibaba.mobileim.channel.message.IImageMsg) msg).getImagePreUrl());
            item.setFileSize(((com.alibaba.mobileim.channel.message.IImageMsg) msg).getFileSize());
        } else if (msg instanceof com.alibaba.mobileim.channel.message.IAudioMsg) {
            item.setFileSize(((com.alibaba.mobileim.channel.message.IAudioMsg) msg).getFileSize());
            item.setPlayTime(((com.alibaba.mobileim.channel.message.IAudioMsg) msg).getPlayTime());
        }
        ArrayList<MsgItem> items = new ArrayList<MsgItem>();
        items.add(item);
        MessageBody body = new MessageBody();
        body.setMessageList(items);
        // Returns a packed MessageBody holding a one-item list; P2P, sync and room sends all use
        // this body.
        return body.packData();
    }

    private void sendMessage(EgoAccount account, IWxCallback callback, IMsg msg, String targetId, byte type, int timeout) {
        ImReqSendimmessage req = new ImReqSendimmessage();
        req.setTargetId(Base64Util.fetchEcodeLongUserId(targetId));
        // type is 0 from sendP2PMessage and 1 from sendSyncContactMessageFromAppId; every other
        // field is filled the same way.
        req.setType(type);
        // a chat message (0); its kind (text, image, voice...) is the subtype inside the body
        req.setMsgType((byte) 0);
        req.setMsgId(msg.getMsgId());
        req.setNickName(msg.getAuthorName());
        req.setMessage(packMessage(msg));
        // Sent under sIMMsgAppId rather than sAppId, so changeAppIdForIMMsg affects message sends
        // but not the other requests.
        call(account.asInterface(), ImReqSendimmessage.CMD_ID, req,
                new WXServiceCallbackDefault(callback, ImReqSendimmessage.CMD_ID, ImRspSendimmessage.class), timeout, sIMMsgAppId);
    }

    public void sendP2PMessage(EgoAccount account, IWxCallback callback, IMsg msg, String targetId, int timeout) {
        sendMessage(account, callback, msg, targetId, (byte) 0, timeout);
    }

    public void sendRoomMessage(EgoAccount account, IWxCallback callback, IMsg msg, String roomId, int timeout) {
        MpcsReqSendMsg req = new MpcsReqSendMsg();
        req.setRoomId(roomId);
        // Unlike the P2P send, the room request carries the message's subtype as its message type.
        req.setMsgType((byte) msg.getSubType());
        req.setMsgId(msg.getMsgId());
        req.setMessage(packMessage(msg));
        call(account.asInterface(), MpcsReqSendMsg.CMD_ID, req,
                new WXServiceCallbackDefault(callback, MpcsReqSendMsg.CMD_ID, MpcsRspSendMsg.class), timeout, sIMMsgAppId);
    }

    /**
     * A copy for the user's other devices: sent like a P2P message, marked as a sync.
     */
    public void sendSyncContactMessageFromAppId(EgoAccount account, IWxCallback callback, IMsg msg, String targetId,
                                                int timeout) {
        sendMessage(account, callback, msg, targetId, (byte) 1, timeout);
    }

    public void reqSetMsgReaded(EgoAccount account, List<IMsg> msgs, IWxCallback callback) {
        // A null or empty list sends nothing and never calls the callback.
        if (msgs == null || msgs.isEmpty()) {
            return;
        }
        ArrayList<Long> ids = new ArrayList<Long>();
        for (IMsg msg : msgs) {
            ids.add(msg.getMsgId());
        }
        ImReqSetMsgReaded req = new ImReqSetMsgReaded();
        // All ids are filed under the first message's author as the contact, so one call should
        // hold messages from a single contact. The timeout is fixed at 10 and no response class is
        // given.
        req.setContactId(Base64Util.fetchEcodeLongUserId(msgs.get(0).getAuthorId()));
        req.setMsgIds(ids);
        call(account, ImReqSetMsgReaded.CMD_ID, req, null, callback, 10);
    }

    // ---- server applications ----

    public void reqCascSiteApp(EgoAccount account, IWxCallback callback, String reqData, String serviceName, String site,
                               int timeout) {
        CascReqSiteApp req = new CascReqSiteApp();
        req.setReqData(reqData);
        req.setServiceName(serviceName);
        req.setSite(site);
        call(account, CascReqSiteApp.CMD_ID, req, CascRspSiteApp.class, callback, timeout);
    }

    public void reqCascSiteApp(EgoAccount account, IWxCallback callback, String reqData, String serviceName, int timeout) {
        // Uses the site cntaobao when none is given.
        reqCascSiteApp(account, callback, reqData, serviceName, "cntaobao", timeout);
    }

    public void reqAutoReply(EgoAccount account, IWxCallback callback, String type, JSONObject entries, String fromId,
                             String toId, int timeout) {
        JSONObject req = new JSONObject();
        // A JSONException is only logged; the request is still sent with whatever keys were put
        // before the failure.
        try {
            req.put("type", type);
            req.put("entries", entries);
            req.put("fromId", fromId);
            req.put("toId", toId);
        } catch (JSONException e) {
            WxLog.w(TAG, e);
        }
        // Sent as a site-app request to the service autoreply, on the default site.
        reqCascSiteApp(account, callback, req.toString(), "autoreply", timeout);
    }

    public void getASRTextAnalysis(EgoAccount account, IWxCallback callback, String content, long serverTime, int timeout) {
        JSONObject req = new JSONObject();
        try {
            req.put("content", content);
            // The given server time goes under the key time; the request goes to the service
            // asrtextanalysis on the default site.
            req.put("time", serverTime);
        } catch (JSONException e) {
            WxLog.w(TAG, e);
        }
        reqCascSiteApp(account, callback, req.toString(), "asrtextanalysis", timeout);
    }

    // ---- rooms ----

    public void getRoomChatList(EgoAccount account, IWxCallback callback, int timeout) {
        call(account, MpcsReqRoomidlist.CMD_ID, new MpcsReqRoomidlist(), MpcsRspRoomidlist.class, callback, timeout);
    }

    public void getRoomInfo(EgoAccount account, IWxCallback callback, String roomId, long msgTimes, int memberTimes,
                            int timeout) {
        MpcsReqGetroominfo req = new MpcsReqGetroominfo();
        req.setRoomId(roomId);
        req.setMsgTimes(msgTimes);
        req.setMemberTimes(memberTimes);
        call(account, MpcsReqGetroominfo.CMD_ID, req, MpcsRspGetroominfo.class, callback, timeout);
    }

    public void exitRoom(EgoAccount account, IWxCallback callback, String roomId, int timeout) {
        MpcsReqExitroom req = new MpcsReqExitroom();
        req.setRoomId(roomId);
        call(account, MpcsReqExitroom.CMD_ID, req, MpcsRspExitroom.class, callback, timeout);
    }

    public void inviteCnt2JoinInRoom(EgoAccount account, IWxCallback callback, String roomId,
                                     ArrayList<RoomUserInfo> users, int timeout) {
        MpcsReqInviteroom req = new MpcsReqInviteroom();
        req.setRoomId(roomId);
        req.setUserIds(users);
        call(account, MpcsReqInviteroom.CMD_ID, req, MpcsRspInviteroom.class, callback, timeout);
    }

    /**
     * Tells the contact that the user is typing, speaking or choosing a picture (or stopped); a
     * message of type 1 with no answer expected.
     */
    public void sendP2PInputStatus(EgoAccount account, IWxCallback callback, WXType.WXInpuState state, String targetId,
                                   int timeout) {
        Inputstatus status = new Inputstatus();
        status.setInputStatus((byte) state.getValue());
        // The body is the packed Inputstatus rather than a MessageBody, and the IM-message app id
        // is used both for the request and for the call.
        ImReqSendimmessage req = new ImReqSendimmessage(sIMMsgAppId);
        req.setTargetId(Base64Util.fetchEcodeLongUserId(targetId));
        req.setType((byte) 0);
        req.setMsgType((byte) 1);
        req.setMessage(status.packData());
        call(account.asInterface(), ImReqSendimmessage.CMD_ID, req,
                new WXServiceCallbackDefault(callback, ImReqSendimmessage.CMD_ID, null), timeout, sIMMsgAppId);
    }

    // ---- tribes, through the tribe plugin ----

    /** the tribe plugin's channel; null (and callback told) when the plugin is not in the build */
    private IXTribeSocketChannel tribeChannel(IWxCallback callback) {
        // Made once, on first use, from the plugin factory; while no factory is registered, every
        // call tries again.
        if (mTribeChannel == null) {
            ITribePluginWxSdkFactory factory = TribePluginWxSdkFactoryMgr.getInstance().getTribePluginWxSdkFactory();
            if (factory != null) {
                mTribeChannel = factory.createIXTribeSocketChannel();
            }
        }
        if (mTribeChannel == null && callback != null) {
            // The error is reported with code 0; with a null callback the miss is silent and the
            // caller only gets null back.
            callback.onError(0, "tribe plugin not available");
        }
        return mTribeChannel;
    }

    public void sendTribeMessage(EgoAccount account, IWxCallback callback, long tribeId, IMsg msg, int timeout) {
        IXTribeSocketChannel channel = tribeChannel(callback);
        // When the plugin is absent nothing is sent, and the callback has already had onError from
        // tribeChannel; the other tribe methods follow the same pattern.
        if (channel != null) {
            channel.sendTribeMessage(account, callback, tribeId, msg, timeout);
        }
    }

    public void onInvite2JoinInTribe(EgoAccount account, IWxCallback callback, long tribeId, String manager,
                                     String recommender, String validateCode, int type, int timeout) {
        IXTribeSocketChannel channel = tribeChannel(callback);
        if (channel != null) {
            channel.onInvite2JoinInTribe(account, callback, tribeId, manager, recommender, validateCode, type, timeout);
        }
    }

    public void examAskJoinTribe(EgoAccount account, long tribeId, String userId, int mode, String validateCode,
                                 IWxCallback callback) {
        IXTribeSocketChannel channel = tribeChannel(callback);
        if (channel != null) {
            channel.examAskJoinTribe(account, tribeId, userId, mode, validateCode, callback);
        }
    }
}
