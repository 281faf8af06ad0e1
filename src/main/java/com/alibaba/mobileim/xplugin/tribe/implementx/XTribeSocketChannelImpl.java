/*
 * Builds and sends tribe (group chat) requests over the socket channel, and turns outgoing tribe
 * messages into their wire content. Each public method fills one packer for a
 * WXType.WXTribeOperation and serializes it with packData. The resulting string goes down one of
 * two send paths. doTribeOperation checks the account, callback and data, then wraps the string in
 * an ImReqTribe for doAsyncCall. internalReqTribe takes a caller-chosen timeout and also sends
 * when the callback is null. Both paths use command 16777473 and decode replies as ImRspTribe.
 * Message sends first run getTribeMessageSubType and packTribeMessage to choose the wire type and
 * content.
 */
package com.alibaba.mobileim.xplugin.tribe.implementx;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.Injection;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.WXServiceProxy;
import com.alibaba.mobileim.channel.callback.GetMyTribeInfoCallback;
import com.alibaba.mobileim.channel.callback.UpdateTribeInfoCallback;
import com.alibaba.mobileim.channel.cloud.message.ModifyTribeUserNickCallback;
import com.alibaba.mobileim.channel.cloud.message.SendTribeAtMsgAckCallback;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.ItfPacker;
import com.alibaba.mobileim.channel.itf.mimsc.ImReqTribe;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspTribe;
import com.alibaba.mobileim.channel.itf.tribe.CloseTribePacker;
import com.alibaba.mobileim.channel.itf.tribe.CreateTribePacker;
import com.alibaba.mobileim.channel.itf.tribe.ExamAskJoinTribePacker;
import com.alibaba.mobileim.channel.itf.tribe.ExpelTribeMemberPacker;
import com.alibaba.mobileim.channel.itf.tribe.GetMySelfInfoInTribePacker;
import com.alibaba.mobileim.channel.itf.tribe.GetTribeMemberNickPacker;
import com.alibaba.mobileim.channel.itf.tribe.InviteTribePacker;
import com.alibaba.mobileim.channel.itf.tribe.JoinTribePacker;
import com.alibaba.mobileim.channel.itf.tribe.MemberLevelSettingPacker;
import com.alibaba.mobileim.channel.itf.tribe.ModifyTribeInfoPacker;
import com.alibaba.mobileim.channel.itf.tribe.ModifyTribeUserNickPacker;
import com.alibaba.mobileim.itfpack.Tribe.OnInviteTribePacker;
import com.alibaba.mobileim.channel.itf.tribe.QuitTribePacker;
import com.alibaba.mobileim.channel.itf.tribe.SendTribeAtAckPacker;
import com.alibaba.mobileim.channel.itf.tribe.SendTribeMsgPacker;
import com.alibaba.mobileim.itfpack.Tribe.Tribe;
import com.alibaba.mobileim.itfpack.Tribe.TribeInfoPacker;
import com.alibaba.mobileim.channel.itf.tribe.TribeInvitePacker;
import com.alibaba.mobileim.itfpack.Tribe.TribeListPacker;
import com.alibaba.mobileim.itfpack.Tribe.TribeMembersPacker;
import com.alibaba.mobileim.channel.itf.tribe.UpdateTribeInfoPacker;
import com.alibaba.mobileim.channel.message.IAudioMsg;
import com.alibaba.mobileim.channel.message.IGeoMsg;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.ITribeImageMsg;
import com.alibaba.mobileim.channel.message.profilecard.IProfileCardPackerMessage;
import com.alibaba.mobileim.channel.message.profilecard.TribeProfileCardMessagePacker;
import com.alibaba.mobileim.channel.message.share.ISharePackerMsg;
import com.alibaba.mobileim.channel.message.share.ShareMsgPacker;
import com.alibaba.mobileim.channel.service.WXServiceCallbackDefault;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeSocketChannel;
import com.alibaba.util.FileTransferWxSdkProcesser;
import com.alibaba.util.ShortVideoProtocalProcesser;
import com.alibaba.wxlib.track.SocketTrafficStatsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the TAG constant, the class keeps no fields, so each call builds its own packer and
 * request and nothing carries over between calls.
 */
public class XTribeSocketChannelImpl implements IXTribeSocketChannel {
    /**
     * Log tag for most messages here; doAsyncCall appends its own name to it, while the api trace
     * lines use the separate tag XTribeSocketChannelImpl.api.
     */
    private static final String TAG = "XTribeSocketChannelImpl";

    @Override
    public void getTribeList(EgoAccount egoAccount, IWxCallback callback, int lastModified, int[] tribeTypes) {
        // Checked up front so an invalid account fails with code 2 and an empty message;
        // doTribeOperation would report code 0 for the same case.
        if (!isValidReq(egoAccount)) {
            if (callback != null) {
                callback.onError(2, "");
            }
            WxLog.d(TAG, "getTribeList invalid");
            return;
        }
        TribeListPacker packer = new TribeListPacker();
        packer.setLastModified(lastModified);
        packer.setTribeType(tribeTypes);

        // Goes through doTribeOperation, so a null callback means no request is sent at all (an
        // exception in DEBUG builds), and the timeout is the fixed 10 from doAsyncCall rather than
        // a caller value.
        this.doTribeOperation(egoAccount, callback, WXType.WXTribeOperation.getTribeList.name(), packer.packData(), null);
        WxLog.i("XTribeSocketChannelImpl.api", "reqGetTribeList");
    }


    @Override
    public void getTribeInfo(EgoAccount egoAccount, IWxCallback callback, long tribeId, int lastModified, int type) {

        if (!isValidReq(egoAccount)) {
            if (callback != null) {
                callback.onError(2, "");
            }
            WxLog.d(TAG, "getTribeInfo invalid");
            return;
        }

        TribeInfoPacker packer = new TribeInfoPacker();
        // The tribe id and info timestamp travel inside a Tribe object set on the packer, not as
        // packer fields.
        Tribe tribe = new Tribe();
        tribe.setTid(tribeId);
        tribe.setInfolastModified(lastModified);
        packer.setTribe(tribe);
        // The parameter named type is what internalReqTribe receives as timeoutSeconds; unlike
        // getTribeList, a null callback still sends the request, just without a reply handler.
        this.internalReqTribe(egoAccount, callback, WXType.WXTribeOperation.getTribeInfo, packer.packData(), type);
        WxLog.i("XTribeSocketChannelImpl.api", "reqGetTribeInfo");
    }

    @Override
    public void getTribeMemberList(EgoAccount egoAccount, IWxCallback callback, long tribeId, int lastModified, int type) {

        if (!isValidReq(egoAccount)) {
            if (callback != null) {
                callback.onError(2, "");
            }
            WxLog.d(TAG, "getTribeMemberList invalid");
            return;
        }
        TribeMembersPacker packer = new TribeMembersPacker();
        packer.setLastModified(lastModified);
        packer.setTid(tribeId);

        // Same path as getTribeInfo, again passing type as the timeout.
        this.internalReqTribe(egoAccount, callback, WXType.WXTribeOperation.getMembers, packer.packData(), type);
        WxLog.i("XTribeSocketChannelImpl.api", "reqGetTribeMemberList");
    }


    @Override
    public void sendTribeMessage(final EgoAccount egoAccount, IWxCallback callback, final long tribeId, final IMsg msg, int timeoutSeconds) {
        // Neither this method nor internalReqTribe validates the account; msg must be non-null
        // because its fields are read at once, and a null account only fails inside
        // internalReqTribe's try block, which reports code 0 to a non-null callback.
        SendTribeMsgPacker packer = new SendTribeMsgPacker();
        packer.setTid(tribeId);
        packer.setMsgid(msg.getMsgId());
        // Only subtype 113 is remapped by getTribeMessageSubType; every other subtype is sent as
        // is.
        packer.setMsgType(getTribeMessageSubType(msg));
        packer.setMsgTime(msg.getTime());
        // The @ flag, id list and id/nick pairs all come from the message itself, unlike the @
        // variants below, which take them as arguments.
        packer.setAtFlag(msg.getAtFlag());
        packer.setAtUserList(msg.getAtUserList());
        packer.setAtUserPairList(msg.getAtMemberList());
        String extdata = getClientData(msg);
        // extData stays unset when the injected packer returns null or an empty string.
        if (!TextUtils.isEmpty(extdata)) {
            packer.setExtData(extdata);
        }

        // packTribeMessage throws when the message object does not implement the interface its
        // subtype branch casts to (RuntimeException for 55, ClassCastException for the others),
        // and then nothing is sent.
        packer.setMsgContent(packTribeMessage(msg));
        String data = packer.packData();
        this.internalReqTribe(egoAccount, callback, WXType.WXTribeOperation.sendTribeMsg, data, timeoutSeconds);
        WxLog.i("XTribeSocketChannelImpl.api", "reqSendTribeMsg");
    }


    @Override
    public void sendTribeWithdrawMessage(final EgoAccount egoAccount, IWxCallback callback, final long tribeId, final IMsg msg, int timeoutSeconds) {
        SendTribeMsgPacker packer = new SendTribeMsgPacker();
        packer.setTid(tribeId);
        packer.setMsgid(msg.getMsgId());
        // A withdrawal reuses the sendTribeMsg operation; only this msgType marks it, forced to
        // the withdraw value whatever the message's subtype, and no @ fields are set.
        packer.setMsgType(WXType.WXTribeMsgType.withdraw.getValue());
        packer.setMsgTime(msg.getTime());
        String extdata = getClientData(msg);
        if (!TextUtils.isEmpty(extdata)) {
            packer.setExtData(extdata);
        }
        // Content is still packed by the message's own subtype, so a withdrawn image is sent with
        // its image JSON.
        packer.setMsgContent(packTribeMessage(msg));
        String data = packer.packData();
        this.internalReqTribe(egoAccount, callback, WXType.WXTribeOperation.sendTribeMsg, data, timeoutSeconds);
        WxLog.i("XTribeSocketChannelImpl.api", "reqSendTribeMsg");
    }


    @Override
    public void sendTribeAtMessage(final EgoAccount egoAccount, IWxCallback callback, final long tribeId, final IMsg msg, int atType, List<String> userIdList, int timeoutSeconds) {
        SendTribeMsgPacker packer = new SendTribeMsgPacker();
        packer.setTid(tribeId);
        packer.setMsgid(msg.getMsgId());
        packer.setMsgType(getTribeMessageSubType(msg));
        packer.setMsgTime(msg.getTime());
        // The caller supplies the @ type and targets instead of reading them from msg; any atType
        // other than 1 sends the flag alone and ignores userIdList, so a null list is harmless
        // then.
        packer.setAtFlag(atType);
        if (atType == 1) {//AT部分人
            packer.setAtUserList(userIdList);
        }
        String extdata = getClientData(msg);
        if (!TextUtils.isEmpty(extdata)) {
            packer.setExtData(extdata);
        }
        packer.setMsgContent(packTribeMessage(msg));
        String data = packer.packData();
        this.internalReqTribe(egoAccount, callback, WXType.WXTribeOperation.sendTribeMsg, data, timeoutSeconds);
        WxLog.i("XTribeSocketChannelImpl.api", "reqSendTribeAtMsg");
    }


    /**
     * Same as sendTribeAtMessage, except that the targets are id/nick maps set through
     * setAtUserPairList, again only when atType is 1.
     */
    @Override
    public void sendTribeAtMessageWithNick(final EgoAccount egoAccount, IWxCallback callback, final long tribeId, final IMsg msg, int atType, List<HashMap<String, String>> userNickList, int timeoutSeconds) {
        SendTribeMsgPacker packer = new SendTribeMsgPacker();
        packer.setTid(tribeId);
        packer.setMsgid(msg.getMsgId());
        packer.setMsgType(getTribeMessageSubType(msg));
        packer.setMsgTime(msg.getTime());
        packer.setAtFlag(atType);
        if (atType == 1) {//AT部分人
            packer.setAtUserPairList(userNickList);
        }
        String extdata = getClientData(msg);
        if (!TextUtils.isEmpty(extdata)) {
            packer.setExtData(extdata);
        }
        packer.setMsgContent(packTribeMessage(msg));
        String data = packer.packData();
        this.internalReqTribe(egoAccount, callback, WXType.WXTribeOperation.sendTribeMsg, data, timeoutSeconds);
        WxLog.i("XTribeSocketChannelImpl.api", "reqSendTribeAtMsg");
    }


    @Override
    public void sendTribeAtAck(EgoAccount egoAccount, IWxCallback callback, long tribeId, List<IMsg> ackList, int timeoutSeconds) {
        SendTribeAtAckPacker packer = new SendTribeAtAckPacker();
        packer.setTribeId(tribeId);
        packer.setAckList(ackList);
        // The SendTribeAtMsgAckCallback wrapper is a new non-null object, so doTribeOperation's
        // callback check passes even when the caller gave null.
        doTribeOperation(egoAccount, new SendTribeAtMsgAckCallback(callback), WXType.WXTribeOperation.atReadAck.name(), packer.packData(), null);

        WxLog.i("XTribeSocketChannelImpl.api", "sendTribeAtAck");
    }


    /**
     * 应答加入部落的邀请
     */
    @Override
    public void onInvite2JoinInTribe(EgoAccount ego, IWxCallback callback,
                                     long tribeId, String manager, String recommender, String validatecode, int type, int timeout) {
        // The type argument becomes the packed result of the reply to the invitation.
        OnInviteTribePacker packer = new OnInviteTribePacker();
        packer.setTid(tribeId);
        // Both ids are run through AccountUtils.hupanIdToTbId before packing; agreeTribeInvite
        // sends the same operation but packs its ids unconverted.
        packer.setManager(AccountUtils.hupanIdToTbId(manager));
        packer.setRecommender(AccountUtils.hupanIdToTbId(recommender));
        packer.setValidatecode(validatecode);
        packer.setResult(type);
        // Caller timeout via internalReqTribe, so there is no isValidReq check and a null callback
        // still sends.
        this.internalReqTribe(ego, callback, WXType.WXTribeOperation.onInviteTribe, packer.packData(), timeout);
        WxLog.i("XTribeSocketChannelImpl.api", "reqOnInviteTribe tid=" + tribeId);
    }

    @Override
    public void joinTribe(EgoAccount egoAccount, IWxCallback callback, long tribeId) {

        // Shorthand for the five-argument joinTribe with empty vinfo and checkMode 0, but without
        // its null-account guard: a null account is caught only by doTribeOperation, which throws
        // in DEBUG builds and otherwise returns without calling the callback.
        JoinTribePacker packer = new JoinTribePacker();
        packer.setTid(tribeId);
        packer.setVinfo("");
        packer.setCheckMode(0);

        this.doTribeOperation(egoAccount, callback, WXType.WXTribeOperation.join.name(), packer.packData(), null);

    }

    @Override
    public void inviteTribeUsers(EgoAccount egoAccount, IWxCallback callback, long tribeId, List<String> userIdList) {
        // A null or empty list is rejected with code 0 before anything is built; tribe type is
        // fixed at 1, whereas the overload taking tribeType sends whatever list it is given.
        if (userIdList != null && userIdList.isEmpty() == false) {
            InviteTribePacker packer = new InviteTribePacker();
            packer.setTribeId(tribeId);
            packer.setTribeMembers(userIdList);
            packer.setTribeType(1);
            this.doTribeOperation(egoAccount, callback, WXType.WXTribeOperation.invite.name(), packer.packData(), null);
        } else {
            if (callback != null) {
                callback.onError(0, "user must not be null");
            }
        }
    }

    @Override
    public void expelTribeMember(EgoAccount egoAccount, IWxCallback callback, long tribeId, String userId) {

        // The null-account guard repeated by most methods below: DEBUG builds throw
        // IllegalArgumentException, others report code 6 to a non-null callback and send nothing.
        if (egoAccount == null) {
            if (IMChannel.DEBUG) {
                throw new IllegalArgumentException("egoAccount object is null.");
            } else {
                if (callback != null)
                    callback.onError(6, "egoAccount object is null.");
            }
        } else {
            ExpelTribeMemberPacker packer = new ExpelTribeMemberPacker();
            packer.setTid(tribeId);
            // A single user id is handed to setUsers.
            packer.setUsers(userId);

            doTribeOperation(egoAccount, callback, WXType.WXTribeOperation.expel.name(), packer.packData(), null);
        }
    }

    @Override
    public void quiteTribe(EgoAccount egoAccount, IWxCallback callback, long tribeId) {
        // Builds the same request as quitTribe, minus the explicit null-account guard, which
        // leaves that case to doTribeOperation.
        QuitTribePacker packer = new QuitTribePacker();
        packer.setTid(tribeId);
        doTribeOperation(egoAccount, callback, WXType.WXTribeOperation.quitTribe.name(), packer.packData(), null);
    }

    /**
     * 开启@所有人功能
     */
    @Override
    public void enableAtAllForAllTribeMember(EgoAccount egoAccount, long tribeId, IWxCallback callback) {
        UpdateTribeInfoPacker packer = new UpdateTribeInfoPacker();
        // Only the tid and the at-all value 1 are packed, so this updateInfo request changes that
        // one setting; the callback is wrapped in UpdateTribeInfoCallback.
        packer.setAtAll(1);
        packer.setTid(tribeId);
        doTribeOperation(egoAccount, new UpdateTribeInfoCallback(callback), WXType.WXTribeOperation.updateInfo.name(), packer.packData(), null);
    }

    /**
     * 关闭@所有人功能
     */
    @Override
    public void disableAtAllForAllTribeMember(EgoAccount egoAccount, long tribeId, IWxCallback callback) {
        UpdateTribeInfoPacker packer = new UpdateTribeInfoPacker();
        packer.setTid(tribeId);
        // The value 0 is the only difference from enableAtAllForAllTribeMember.
        packer.setAtAll(0);
        doTribeOperation(egoAccount, new UpdateTribeInfoCallback(callback), WXType.WXTribeOperation.updateInfo.name(), packer.packData(), null);
    }

    @Override
    public void getAtAllSettingsForAllTribeMember(EgoAccount egoAccount, long tribeId, IWxCallback callback) {
        // Sends exactly the getMySelfInfoInTribe request; it differs from getMySelfInfoInTribe
        // only by wrapping the callback in GetMyTribeInfoCallback and by lacking the explicit
        // null-account guard.
        GetMySelfInfoInTribePacker packer = new GetMySelfInfoInTribePacker();
        packer.setTid(tribeId);
        doTribeOperation(egoAccount, new GetMyTribeInfoCallback(callback), WXType.WXTribeOperation.getMySelfInfoInTribe.name(), packer.packData(), null);
    }

    @Override
    public void modifyTribeUserNick(EgoAccount egoAccount, long tribeId, String userId, String userNickName, IWxCallback callback) {
        // The target user id goes through setLongUserId together with the new nick, and the
        // callback is wrapped in ModifyTribeUserNickCallback.
        ModifyTribeUserNickPacker packer = new ModifyTribeUserNickPacker();
        packer.setTid(tribeId);
        packer.setUserNick(userNickName);
        packer.setLongUserId(userId);
        doTribeOperation(egoAccount, new ModifyTribeUserNickCallback(callback), WXType.WXTribeOperation.updateMemberNick.name(), packer.packData(), null);
        // Runs after doTribeOperation returns, whether or not the request was sent.
        WxLog.d(TAG, " modifyTribeUserNick: tid: " + tribeId + " longUserId:" + userId + "  userNick: " + userNickName);
    }

    @Override
    public void examAskJoinTribe(EgoAccount egoAccount, long tid, String userId, int mode, String validtecode, IWxCallback callback) {
        // mode is packed as the packer's type and validtecode as its info field, both passed
        // unchecked.
        ExamAskJoinTribePacker packer = new ExamAskJoinTribePacker();
        packer.setTid(tid);
        packer.setLongUserId(userId);
        packer.setType(mode);
        packer.setInfo(validtecode);
        doTribeOperation(egoAccount, callback, WXType.WXTribeOperation.examAskJoinTribe.name(), packer.packData(), null);
    }

    @Override
    public void createTribe(EgoAccount egoAccount, IWxCallback callback, String tribeName, List<String> members, int tribeType, Map<String, String> properties) {

        if (egoAccount == null) {
            if (IMChannel.DEBUG) {
                throw new IllegalArgumentException("egoAccount object is null.");
            } else {
                if (callback != null)
                    callback.onError(6, "egoAccount object is null.");
            }
        } else {
            // Types 11 and 14 need a non-empty QN_OUTER_ID property, and for them properties must
            // not be null because get is called on it directly. Example: type 14 with a map
            // lacking the key throws IllegalArgumentException in DEBUG builds and otherwise
            // reports code 6; type 1 skips this check entirely.
            if ((tribeType == 11 || tribeType == 14) && TextUtils.isEmpty(properties.get("QN_OUTER_ID"))) {
                if (IMChannel.DEBUG) {
                    throw new IllegalArgumentException("qnOuterId is empty.");
                } else {
                    if (callback != null)
                        callback.onError(6, "qnOuterId  is empty.");
                }
            } else {
                // Members, name, type and the whole properties map go into the create request; the
                // member list is not checked here.
                CreateTribePacker packer = new CreateTribePacker();
                packer.setMembers(members);
                packer.setName(tribeName);
                packer.setTribeType(tribeType);
                packer.setTribeProperties(properties);

                doTribeOperation(egoAccount, callback, WXType.WXTribeOperation.create.name(), packer.packData(), null);
            }
        }
    }

    @Override
    public void agreeTribeInvite(EgoAccount egoAccount, long tid, String managerId, String recommender, String vtify, IWxCallback callback) {
        if (egoAccount == null) {
            if (IMChannel.DEBUG) {
                throw new IllegalArgumentException("egoAccount object is null.");
            } else {
                if (callback != null)
                    callback.onError(6, "egoAccount object is null.");
            }
        } else {
            // Uses TribeInvitePacker with the ids as given and the onInviteTribe operation,
            // through doTribeOperation's fixed timeout rather than a caller timeout.
            TribeInvitePacker packer = new TribeInvitePacker();
            packer.setTid(tid);
            packer.setManagerId(managerId);
            packer.setRecommender(recommender);
            packer.setValidtecode(vtify);
            doTribeOperation(egoAccount, callback, WXType.WXTribeOperation.onInviteTribe.name(), packer.packData(), null);
        }
    }

    @Override
    public void modifyTribeInfo(EgoAccount egoAccount, IWxCallback callback, long tribeId, Map<String, String> infoData) {
        if (egoAccount == null) {
            if (IMChannel.DEBUG) {
                throw new IllegalArgumentException("egoAccount object is null.");
            } else {
                if (callback != null)
                    callback.onError(6, "egoAccount object is null.");
            }
        } else {
            // The caller's map is sent as the updateInfo properties with the raw callback, whereas
            // the at-all and head setters use the same operation through UpdateTribeInfoCallback.
            ModifyTribeInfoPacker packer = new ModifyTribeInfoPacker();
            packer.setTid(tribeId);
            packer.setProperties(infoData);

            doTribeOperation(egoAccount, callback, WXType.WXTribeOperation.updateInfo.name(), packer.packData(), null);
        }
    }

    @Override
    public void closeTribe(EgoAccount egoAccount, IWxCallback callback, long tribeId) {
        if (egoAccount == null) {
            if (IMChannel.DEBUG) {
                throw new IllegalArgumentException("egoAccount object is null.");
            } else {
                if (callback != null)
                    callback.onError(6, "egoAccount object is null.");
            }
        } else {
            CloseTribePacker packer = new CloseTribePacker();
            // Only the tid is packed for closeTribe.
            packer.setTid(tribeId);
            doTribeOperation(egoAccount, callback, WXType.WXTribeOperation.closeTribe.name(), packer.packData(), null);
        }
    }

    @Override
    public void setMemberLevel(EgoAccount egoAccount, long tribeId, String userId, int level, IWxCallback callback) {
        if (egoAccount == null) {
            if (IMChannel.DEBUG) {
                throw new IllegalArgumentException("egoAccount object is null.");
            } else {
                if (callback != null)
                    callback.onError(6, "egoAccount object is null.");
            }
        } else {
            MemberLevelSettingPacker packer = new MemberLevelSettingPacker();
            // level, tid and user id are packed without range checks.
            packer.setLevel(level);
            packer.setTid(tribeId);
            packer.setUserId(userId);
            doTribeOperation(egoAccount, callback, WXType.WXTribeOperation.setMemberLevel.name(), packer.packData(), null);
        }
    }

    @Override
    public void getMySelfInfoInTribe(EgoAccount egoAccount, long tribeId, IWxCallback callback) {
        if (egoAccount == null) {
            if (IMChannel.DEBUG) {
                throw new IllegalArgumentException("egoAccount object is null.");
            } else {
                if (callback != null)
                    callback.onError(6, "egoAccount object is null.");
            }
        } else {
            GetMySelfInfoInTribePacker packer = new GetMySelfInfoInTribePacker();
            packer.setTid(tribeId);
            // The raw callback receives the decoded ImRspTribe reply; compare
            // getAtAllSettingsForAllTribeMember, which sends the same request.
            doTribeOperation(egoAccount, callback, WXType.WXTribeOperation.getMySelfInfoInTribe.name(), packer.packData(), null);
        }
    }

    @Override
    public void getTribeMemberNickFromServer(EgoAccount egoAccount, long tribeId, List<String> userIds, IWxCallback callback) {
        if (egoAccount == null) {
            if (IMChannel.DEBUG) {
                throw new IllegalArgumentException("egoAccount object is null.");
            } else {
                if (callback != null)
                    callback.onError(6, "egoAccount object is null.");
            }
        } else {
            GetTribeMemberNickPacker packer = new GetTribeMemberNickPacker();
            packer.setTid(tribeId);
            // userIds is passed to setMemberList as given; null or empty lists are not checked
            // here.
            packer.setMemberList(userIds);
            doTribeOperation(egoAccount, callback, WXType.WXTribeOperation.getMemberNick.name(), packer.packData(), null);
        }
    }

    @Override
    public void joinTribe(EgoAccount egoAccount, IWxCallback callback, long tribeId, int checkMode, String vinfo) {
        if (egoAccount == null) {
            if (IMChannel.DEBUG) {
                throw new IllegalArgumentException("egoAccount object is null.");
            } else {
                if (callback != null)
                    callback.onError(6, "egoAccount object is null.");
            }
        } else {
            // Full form of joinTribe; the two-argument version sends empty vinfo with checkMode 0.
            JoinTribePacker packer = new JoinTribePacker();
            packer.setTid(tribeId);
            packer.setVinfo(vinfo);
            packer.setCheckMode(checkMode);

            this.doTribeOperation(egoAccount, callback, WXType.WXTribeOperation.join.name(), packer.packData(), null);
        }
    }

    @Override
    public void inviteTribeUsers(EgoAccount egoAccount, IWxCallback callback, int tribeType, long tribeId, List<String> userIdList) {
        if (egoAccount == null) {
            if (IMChannel.DEBUG) {
                throw new IllegalArgumentException("egoAccount object is null.");
            } else {
                if (callback != null)
                    callback.onError(6, "egoAccount object is null.");
            }
        } else {
            // Unlike the four-argument overload, this one neither rejects an empty or null list
            // nor fixes the tribe type.
            InviteTribePacker packer = new InviteTribePacker();
            packer.setTribeId(tribeId);
            packer.setTribeMembers(userIdList);
            packer.setTribeType(tribeType);
            this.doTribeOperation(egoAccount, callback, WXType.WXTribeOperation.invite.name(), packer.packData(), null);
        }
    }

    @Override
    public void quitTribe(EgoAccount egoAccount, IWxCallback callback, long tribeId) {
        if (egoAccount == null) {
            if (IMChannel.DEBUG) {
                throw new IllegalArgumentException("egoAccount object is null.");
            } else {
                if (callback != null)
                    callback.onError(6, "egoAccount object is null.");
            }
        } else {
            // Same request as quiteTribe, with the null-account guard in front.
            QuitTribePacker packer = new QuitTribePacker();
            packer.setTid(tribeId);
            doTribeOperation(egoAccount, callback, WXType.WXTribeOperation.quitTribe.name(), packer.packData(), null);
        }
    }


    @Override
    public void modifyTribeHead(EgoAccount egoAccount, long tribeId, String newHeadUrl, IWxCallback callback) {
        // The null-account branch here uses code -1 and its own message instead of code 6.
        if (egoAccount == null) {
            if (IMChannel.DEBUG) {
                throw new NullPointerException("这么大胆！！");
            } else {
                if (callback != null)
                    callback.onError(-1, "egoAccount is null!");
            }
        }

        UpdateTribeInfoPacker packer = new UpdateTribeInfoPacker();
        packer.setTid(tribeId);
        // Only tid and head URL are packed, so the updateInfo request touches just the tribe head.
        packer.setHeadUrl(newHeadUrl);
        doTribeOperation(egoAccount, new UpdateTribeInfoCallback(callback), WXType.WXTribeOperation.updateInfo.name(), packer.packData(), null);
    }

    private String getClientData(IMsg msg) {
        // Delegates to the injected socket message packer with 1 as the second argument; the
        // result is used as extData only when non-empty.
        return Injection.provideSocketMsgPacker().getClientData(msg, 1);
    }

    public void doTribeOperation(final EgoAccount egoAccount,
                                 final IWxCallback callback, final String action,
                                 final String reqData, final String cliData) {
        // Both account and callback must be non-null; otherwise DEBUG builds throw
        // NullPointerException and release builds return without sending or notifying anyone.
        if (egoAccount != null && callback != null) {
            // Empty action or reqData is rejected with code 0 before the account is checked.
            if (TextUtils.isEmpty(action) || TextUtils.isEmpty(reqData)) {
                WxLog.e(TAG, "IllegalArgumentException doTribeOperation operation=" + action
                        + " reqData=" + reqData);
                callback.onError(0,
                        "IllegalArgumentException");
            } else {
                // An invalid account also yields code 0 here, unlike the code 2 of the getTribe*
                // pre-checks.
                if (!isValidReq(egoAccount)) {
                    WxLog.d(TAG, "doTribeOperation ego is invalid");
                    callback.onError(0, "doTribeOperation ego is invalid");
                } else {
                    ImReqTribe req = new ImReqTribe();
                    req.setOperation(action);
                    // String.getBytes encodes with the platform default charset.
                    req.setReqData(reqData.getBytes());
                    // Every caller in this class passes null for cliData.
                    req.setCliData(cliData);
                    WxLog.d(TAG, "doTribeOperation:::reqData:"
                            + reqData);
                    // Failures from the async call are logged; doAsyncCall reports send errors to the callback.
                    try {
                        // Same command id 16777473 as internalReqTribe, with replies decoded as
                        // ImRspTribe.
                        doAsyncCall(egoAccount, callback,
                                16777473,
                                req.packData(), ImRspTribe.class);

                    } catch (Throwable e) {
                        WxLog.e(TAG, e.getMessage());
                    }
                }
            }
        } else {
            if (IMChannel.DEBUG) {
                throw new NullPointerException("这么大胆！！");
            }
        }
    }

    /**
     * Every doTribeOperation request goes through here with a fixed timeout of 10 and
     * SocketChannel's app id. WXServiceCallbackDefault decodes the reply with packerClass before
     * passing it to the callback. Exceptions are printed and reported to the callback as an error.
     */
    private void doAsyncCall(EgoAccount egoAccount, IWxCallback callback,
                             int reqProtoCmdId, byte[] reqData, Class<? extends ItfPacker> packerClass) {
        WXServiceCallbackDefault serviceCallback = new WXServiceCallbackDefault(
                callback, reqProtoCmdId, packerClass);
        try {
            WXServiceProxy.getInstance().asyncCall(
                    egoAccount.asInterface(),
                    reqProtoCmdId,
                    reqData,
                    10,
                    SocketChannel.getsAppId(),
                    WXType.MsgCollectionType.Biz_WX_OTHER.getValue(),
                    0,
                    serviceCallback);
            // Counted only when asyncCall returned without throwing.
            SocketTrafficStatsUtil.add(reqProtoCmdId);
            WxLog.d(TAG + "doAsyncCall", "reqCmdId:" + reqProtoCmdId
                    + " reqData:" + reqData +
                    " sAppId:" + SocketChannel.getsAppId());
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(0, "doAsyncCall exception");
        }
    }

    private boolean isValidReq(EgoAccount egoAccount) {
        // Delegates to the SocketChannel singleton; used by the getTribe* methods and by
        // doTribeOperation, not by internalReqTribe.
        return SocketChannel.getInstance().isValidReq(egoAccount);
    }

    /**
     * Second send path: caller-chosen timeout, IMChannel.sAppId instead of
     * SocketChannel.getsAppId, and no validation of account or data. reqData.getBytes runs before
     * any try block, so a null reqData throws to the caller.
     */
    private void internalReqTribe(final EgoAccount egoAccount, IWxCallback callback,
                                  WXType.WXTribeOperation operation,
                                  String reqData, int timeoutSeconds) {

        ImReqTribe req = new ImReqTribe();
        req.setOperation(operation.name());
        req.setReqData(reqData.getBytes());


        WXServiceCallbackDefault serviceCallback;
        // With no callback, null is passed as the service callback, so any reply is dropped and
        // failures are only logged.
        if (callback == null) {
            WxLog.d(TAG, "internalReqTribe cb null");
            try {
                // A null account surfaces here as an exception from asInterface, which the catch
                // below only logs.
                WXServiceProxy.getInstance().asyncCall(egoAccount.asInterface(),
                        16777473,
                        req.packData(), timeoutSeconds, IMChannel.sAppId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, null);
                SocketTrafficStatsUtil.add(16777473);
            } catch (Throwable e) {
                WxLog.w(TAG, e);
                WxLog.e("WxException", e.getMessage(), e);
            }
        } else {
            WxLog.d(TAG, "internalReqTribe cb unnull");
            // With a callback, the reply is decoded as ImRspTribe, and any Throwable, including a
            // null-account NullPointerException, becomes onError with code 0.
            serviceCallback = new WXServiceCallbackDefault(callback, 16777473,
                    ImRspTribe.class);
            try {
                WXServiceProxy.getInstance().asyncCall(egoAccount.asInterface(),
                        16777473,
                        req.packData(), timeoutSeconds, IMChannel.sAppId, WXType.MsgCollectionType.Biz_WX_OTHER.getValue(), 0, serviceCallback);
                SocketTrafficStatsUtil.add(16777473);
            } catch (Throwable e) {
                WxLog.e(TAG, e.getMessage(), e);
                callback.onError(0, "internalReqTribe exception");
            }
        }
        WxLog.i("XTribeSocketChannelImpl.api", "internalReqTribe");
    }


    /**
     * Supplies msgType for normal and @ sends; withdraw sends override it. packTribeMessage still
     * tests the original subtype, so a 113 message is packed by FileTransferWxSdkProcesser even
     * though its wire type is Oxd7.
     */
    private int getTribeMessageSubType(IMsg wangmsg) {
        int subtype = wangmsg.getSubType();
        // file transfer messages travel under the tribe's Oxd7 type
        if (subtype == 113) {
            subtype = WXType.WXTribeMsgType.Oxd7.getValue();
        }
        return subtype;
    }

    private String packTribeMessage(IMsg wangmsg) {
        // Starts from the raw content, which is returned unchanged for any subtype not matched
        // below.
        String str = wangmsg.getContent();
        // Subtype 6 nests the content in a two-level array, e.g. content hi becomes [["P","hi"]].
        if (wangmsg.getSubType() == 6) {
            JSONArray tt = new JSONArray();
            JSONArray msg = (new JSONArray()).put("P").put(wangmsg.getContent());
            tt.put(msg);
            str = tt.toString();
        } else if (wangmsg.getSubType() == 1 || wangmsg.getSubType() == 4) {
            ITribeImageMsg imgmsg = (ITribeImageMsg) wangmsg;
            JSONObject jsonobj = new JSONObject();

            try {
                jsonobj.put("filelen", imgmsg.getFileSize());
                String extendName = imgmsg.getMimeType();
                // When no mime type is set, subtype 1 falls back to jpg and 4 to gif; a set value
                // such as png is used as is, giving fileextend .png.
                if (TextUtils.isEmpty(extendName)) {
                    if (wangmsg.getSubType() == 1) {
                        extendName = "jpg";
                    } else if (wangmsg.getSubType() == 4) {
                        extendName = "gif";
                    }
                }

                jsonobj.put("fileextend", "." + extendName);
                jsonobj.put("ssession", imgmsg.getSsession());
                // csession carries the message id as a string.
                jsonobj.put("csession", String.valueOf(imgmsg.getMsgId()));
                jsonobj.put("ftsip", imgmsg.getFtsip());
                jsonobj.put("filehash", imgmsg.getFileHash());
                jsonobj.put("ftsport", imgmsg.getFtsport());
                jsonobj.put("width", imgmsg.getWidth());
                jsonobj.put("height", imgmsg.getHeight());
            } catch (JSONException e) {
                WxLog.e(TAG, e.getMessage(), e);
            }

            // Outside the try, so after a logged JSONException the fields already put are still
            // sent as a partial object.
            str = jsonobj.toString();
        } else if (wangmsg.getSubType() == 8) {
            IGeoMsg jsonobj = (IGeoMsg) wangmsg;
            // Subtype 8 produces longitude, latitude and content joined by commas, e.g. 120.1,
            // 30.2 and X give 120.1,30.2,X.
            String content = "" + jsonobj.getLongitude();
            String alt = "" + jsonobj.getLatitude();

            str = content + "," + alt + "," + wangmsg.getContent();
        } else if (wangmsg.getSubType() == 55) {
            ISharePackerMsg msg = null;
            // Subtype 55 must implement ISharePackerMsg; otherwise a RuntimeException carrying the
            // message's toString is thrown.
            if (wangmsg instanceof ISharePackerMsg) {
                msg = (ISharePackerMsg) wangmsg;
            } else {
                throw new RuntimeException(wangmsg.toString());
            }
            ShareMsgPacker packer = new ShareMsgPacker(msg);
            JSONObject jsonobj = new JSONObject();
            try {
                jsonobj.put("type", wangmsg.getSubType());
                jsonobj.put("content", packer.packData());
                // Assigned inside the try, so on JSONException str keeps the raw content, unlike
                // the image branch.
                str = jsonobj.toString();
            } catch (JSONException e) {
                WxLog.e(TAG, e.getMessage(), e);
            }
        } else if (wangmsg.getSubType() == 52) {
            // Subtype 52 is cast to IProfileCardPackerMessage and wrapped as type plus packed
            // content, like subtype 55.
            IProfileCardPackerMessage msg = (IProfileCardPackerMessage) wangmsg;
            TribeProfileCardMessagePacker packer = new TribeProfileCardMessagePacker(msg);
            JSONObject jsonobj = new JSONObject();
            try {
                jsonobj.put("type", wangmsg.getSubType());
                jsonobj.put("content", packer.packData());
                str = jsonobj.toString();
            } catch (JSONException e) {
                WxLog.e(TAG, e.getMessage(), e);
            }
        } else if (wangmsg.getSubType() == 2) {
            JSONObject jsonobj = new JSONObject();
            try {
                // Subtype 2 takes the url from the content and the duration from the play time; as
                // in the image branch, a partial object survives a JSONException.
                IAudioMsg msg = (IAudioMsg) wangmsg;
                jsonobj.put("fileSize", msg.getFileSize());
                jsonobj.put("url", msg.getContent());

                jsonobj.put("duration", msg.getPlayTime());
            } catch (JSONException e) {
                WxLog.e(TAG, e.getMessage(), e);
            }
            str = jsonobj.toString();
        } else if (wangmsg.getSubType() == 3) {
            // Short video (3) and file transfer (113) content are built entirely by their own
            // processers.
            str = ShortVideoProtocalProcesser.packTribeShortVideoMessage(wangmsg);
        } else if (wangmsg.getSubType() == 113) {
            str = FileTransferWxSdkProcesser.packTribeFileTransferMsg(wangmsg);
        }
        return str;
    }

}
