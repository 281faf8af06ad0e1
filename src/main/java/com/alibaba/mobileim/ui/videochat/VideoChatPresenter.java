/*
 * Keeps the member list of the current video chat room and builds the JSON signalling messages a
 * video call sends over IM. Every sender builds a JSON object with a customType and the roomId,
 * mostly also version "2". It wraps that in a transparent custom message body with a readable
 * summary and hands it to a private sendMessage overload. That overload posts delivery to a
 * Handler and resolves the peer or tribe conversation there. setIMkit must be called first, since
 * without a kit invites return early and all sends are dropped. createVideoRoom and
 * inviteMemberToTribe chain two tribe-service callbacks to turn a call into a chatting group.
 */
package com.alibaba.mobileim.ui.videochat;

import android.os.Handler;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.model.contact.WxTribe;
import com.alibaba.mobileim.tribe.YWTribeCreationParam;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频通话
 */

public class VideoChatPresenter {


    private static final String TAG = "VideoChatPresenter";


    /**
     * Eager singleton created when the class loads, so the member list and Handler below are
     * shared by every caller of getInstance.
     */
    private static VideoChatPresenter mInstance = new VideoChatPresenter();

    /**
     * Supplies the login user, contact profiles and conversations for every send; stays null until
     * setIMkit is called.
     */
    private YWIMKit mIMKit;

    private VideoChatPresenter() {
    }

    public static VideoChatPresenter getInstance() {
        return mInstance;
    }


    /**
     * Room roster; invites and the add methods append to it, syncMemberList prunes it, and recycle
     * empties it.
     */
    private List<VideoChatRoomMember> mVideoChatRoomMemberList = new ArrayList<>();

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton, so
     * every post in sendMessage runs on that thread.
     */
    private Handler mHandler = new Handler();

    public static final int ROOM_MAX_NUM = 11;

    /**
     * 获取房间成员列表
     */
    public List<VideoChatRoomMember> getVideoChatRoomMemberList() {
        // Returns the list object itself, not a copy, so callers see later changes and their own
        // edits change the presenter's state.
        return mVideoChatRoomMemberList;
    }

    /**
     * Only the roster is reset; the kit and Handler stay as they are, so the singleton can host
     * another room.
     */
    public void recycle() {
        mVideoChatRoomMemberList.clear();
    }

    public void addVideoChatRoomMember(VideoChatRoomMember videoChatRoomMember) {
        mVideoChatRoomMemberList.add(videoChatRoomMember);
    }

    /**
     * Appends the member only when no existing entry has the same uid; on a duplicate the entry
     * already in the list is kept and the new one is ignored.
     */
    public void addVideoChatRoomMemberDeduplication(VideoChatRoomMember videoChatRoomMember) {
        boolean hasMember = false;

        for (VideoChatRoomMember tmp : mVideoChatRoomMemberList) {
            // Matching is by uid alone, so two entries with different accounts but equal uids
            // count as one member.
            if (tmp.getUid() == videoChatRoomMember.getUid()) {
                hasMember = true;
                break;
            }


        }

        if (!hasMember) {
            mVideoChatRoomMemberList.add(videoChatRoomMember);
        }

    }


    /**
     * Clears the inviting flag on every entry whose account equals the given one, which can be
     * several if an account appears twice; a null account changes nothing.
     */
    public void updateInvite(String account) {
        if (account != null) {
            for (VideoChatRoomMember member : mVideoChatRoomMemberList) {
                if (account.equals(member.getAccount())) {
                    member.setInviting(false);
                }
            }
        }

    }


    /**
     * Drops every local member whose uid is absent from the online list but adds no one, so
     * members only online stay out of the roster; an empty online list empties it.
     */
    public void syncMemberList(List<VideoChatRoomMember> onlineMemberList) {

        Set<Long> onlineSet = new HashSet<>();
        Set<Long> addSet = new HashSet<>();

        for (VideoChatRoomMember member : onlineMemberList) {
            onlineSet.add((long) member.getUid());
        }


        // 移除不在线的成员
        Iterator<VideoChatRoomMember> iterator = mVideoChatRoomMemberList.iterator();
        // Removal goes through the iterator so the list can shrink during the loop without a
        // ConcurrentModificationException.
        while (iterator.hasNext()) {
            VideoChatRoomMember member = iterator.next();
            addSet.add((long) member.getUid());

            // Example: local uids 1, 2, 3 and online uids {1, 3} leave members 1 and 3 in the
            // list.
            if (!onlineSet.contains((long) member.getUid())) {
                iterator.remove();
            }
        }


    }

    public void setIMkit(YWIMKit mIMKit) {
        this.mIMKit = mIMKit;
    }


    /**
     * Appends each invitee to the roster as an inviting member, then sends one message per invitee
     * and one per earlier member. Both carry the uid list of the whole enlarged room, but only
     * invitees get the title and their own newinvite uid.
     */
    public void sendMultiChatInvite(String roomId, List<String> currentIds, String ownerId, String targetId, long tribeId) {

        YWCustomMessageBody body = new YWCustomMessageBody();

        // With no invitees or no kit nothing changes: the roster stays untouched and nothing is
        // sent.
        if (currentIds == null || currentIds.size() == 0 || mIMKit == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append("成员：");
        for (String uid : currentIds) {
            sb.append(AccountUtils.getShortUserID(uid));
            sb.append("、");
        }
        // Removes the trailing separator; the early return guarantees at least one id, so for
        // ["a","b"] the title is "成员：a、b" built from short ids.
        sb.deleteCharAt(sb.length() - 1);


        List<String> oldusers = new ArrayList<>();

        // 获取原有的成员
        String na = mIMKit.getIMCore().getLongLoginUserId();
        // Collected before the invitees are appended, so this holds only earlier members, without
        // the login user or null accounts.
        for (VideoChatRoomMember member : mVideoChatRoomMemberList) {
            if (member.getAccount() != null && !member.getAccount().equals(na)) {
                oldusers.add(member.getAccount());
            }
        }


        // New uids continue from the roster size: with 3 members and 2 invitees the new entries
        // get uids 4 and 5.
        int uid = mVideoChatRoomMemberList.size();

        for (int i = 0; i < currentIds.size(); i++) {
            VideoChatRoomMember videoChatRoomMember = new VideoChatRoomMember();
            videoChatRoomMember.setUid(uid + i + 1);
            videoChatRoomMember.setAccount(currentIds.get(i));
            videoChatRoomMember.setInviting(true);
            mVideoChatRoomMemberList.add(videoChatRoomMember);
        }



        // 首先给新成员发，带上新成员id
        int count = 0;
        // count rises in step with the invitee index, so each message's newinvite equals the uid
        // assigned to that receiver above.
        for (String tarId : currentIds) {
            count++;
            IYWContactService contactService = mIMKit.getContactService();
            // 获取当前用户的用户名和用户头像
            if (contactService != null) {
                // The profile looked up is the sender's own, to put the login user's name and
                // avatar in the invite; without a profile nick and avatarUrl are left out.
                IYWContact contactProfileInfo = contactService.getContactProfileInfo(AccountUtils.getShortUserID(na), mIMKit.getIMCore().getAppKey());
                JSONObject obj = new JSONObject();
                try {
                    obj.put("customType", "11001");
                    obj.put("roomId", roomId);
                    obj.put("senderId", na);
                    obj.put("receiverId", tarId);
                    if (contactProfileInfo != null) {
                        obj.put("nick", contactProfileInfo.getShowName());
                        obj.put("avatarUrl", contactProfileInfo.getAvatarPath());
                    }
                    obj.put("title", sb.toString());
                    obj.put("version", "2");
                    JSONArray videochatlist = new JSONArray();
                    // The roster already contains the new invitees here, so the list covers the
                    // whole room, e.g. 1 to 5 in the example above.
                    for (VideoChatRoomMember r : mVideoChatRoomMemberList) {
                        videochatlist.put(r.getUid());
                    }
                    obj.put("videochatlist", videochatlist);

                    // For the first invitee with 3 prior members this is 3 + 1 = 4.
                    obj.put("newinvite", uid + count);

                    obj.put("tribeId", tribeId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                body.setTransparentFlag(1);
                body.setContent(obj.toString());
                body.setSummary("[视频消息]");

                sendMessage(YWMessageChannel.createInternalCustomMessage(body), tarId);
                WxLog.d(TAG, "sendMultiChatInvite userIdList:" + obj.toString());
            }
        }


        // 给老成员发， 不带新成员id
        for (String tarId : oldusers) {
            // Earlier members get the same fields minus title and newinvite, so they learn the new
            // uid list without being invited themselves.
            IYWContactService contactService = mIMKit.getContactService();
            // 获取当前用户的用户名和用户头像
            if (contactService != null) {
                IYWContact contactProfileInfo = contactService.getContactProfileInfo(AccountUtils.getShortUserID(na), mIMKit.getIMCore().getAppKey());
                JSONObject obj = new JSONObject();
                try {
                    obj.put("customType", "11001");
                    obj.put("roomId", roomId);
                    obj.put("senderId", na);
                    obj.put("receiverId", tarId);
                    if (contactProfileInfo != null) {
                        obj.put("nick", contactProfileInfo.getShowName());
                        obj.put("avatarUrl", contactProfileInfo.getAvatarPath());
                    }
                    obj.put("version", "2");
                    JSONArray videochatlist = new JSONArray();
                    for (VideoChatRoomMember r : mVideoChatRoomMemberList) {
                        videochatlist.put(r.getUid());
                    }
                    obj.put("videochatlist", videochatlist);
                    obj.put("tribeId", tribeId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                body.setTransparentFlag(1);
                body.setContent(obj.toString());
                body.setSummary("[视频消息]");

                sendMessage(YWMessageChannel.createInternalCustomMessage(body), tarId);
                WxLog.d(TAG, "sendMultiChatInvite currentIds:" + obj.toString());
            }
        }
    }

    /**
     * Sends an acceptance to the target: a one-to-one call uses customType 10005 and includes the
     * uid, while a multi-party call uses 11005 with version "2" instead.
     */
    public void sendAcceptMsg(YWIMKit imKit, String roomId, int uid, String targetId, boolean multiVideoChat) {

        if (!multiVideoChat) {
            YWCustomMessageBody body = new YWCustomMessageBody();
            JSONObject obj = new JSONObject();
            try {
                obj.put("customType", "10005");
                obj.put("roomId", roomId);
                obj.put("uid", uid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            body.setTransparentFlag(1);
            body.setContent(obj.toString());
            // The summary uses the passed kit's display name rather than the stored one, and only
            // the name part is skipped when that kit is null.
            body.setSummary((imKit != null ? imKit.getAccount().getShowName() : "") + "接受了视频聊天");

            sendMessage(YWMessageChannel.createInternalCustomMessage(body), targetId);
        } else {
            YWCustomMessageBody body = new YWCustomMessageBody();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("customType", "11005");
                jsonObject.put("roomId", roomId);
                jsonObject.put("version", "2");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            body.setTransparentFlag(1);
            body.setContent(jsonObject.toString());
            body.setSummary((imKit != null ? imKit.getAccount().getShowName() : "") + "接受了视频聊天");

            sendMessage(YWMessageChannel.createInternalCustomMessage(body), targetId);
        }


    }

    /**
     * Tells the target the call is moving into a room by sending customType 11008 with the roomId
     * and tribeId.
     */
    public void sendChangeToRoomMsg(String roomId, String targetId, long tribeId) {

        YWCustomMessageBody body = new YWCustomMessageBody();
        JSONObject obj = new JSONObject();
        try {
            obj.put("customType", "11008");
            obj.put("roomId", roomId);
            obj.put("version", "2");
            obj.put("tribeId", tribeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body.setTransparentFlag(1);
        body.setContent(obj.toString());
        body.setSummary("生成多人视频聊天");

        sendMessage(YWMessageChannel.createInternalCustomMessage(body), targetId);

        WxLog.d(TAG, "sendChangeToRoomMsg:" + obj.toString());

    }

    /**
     * Unlike the other senders this one goes to the tribe conversation, so every group member
     * receives the hang-up.
     */
    public void sendMultiChatHangupMsg(YWIMKit imKit, String roomId, long tribeId) {

        YWCustomMessageBody body = new YWCustomMessageBody();
        JSONObject objBody = new JSONObject();
        try {
            objBody.put("customType", "11004");
            objBody.put("roomId", roomId);
            objBody.put("version", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        body.setTransparentFlag(1);
        body.setContent(objBody.toString());
        body.setSummary((imKit != null ? imKit.getAccount().getShowName() : "") + "退出了群聊");

        // The long argument selects the tribe overload of sendMessage.
        sendMessage(YWMessageChannel.createTribeCustomMessage(body), tribeId);


    }

    /**
     * Sends customType 11003 with the room id to the single target, summarised with the stored
     * kit's display name.
     */
    public void sendMultiChatRejectMsg(String roomId, String targetId) {
        YWCustomMessageBody body = new YWCustomMessageBody();
        JSONObject obj = new JSONObject();
        try {
            obj.put("customType", "11003");
            obj.put("roomId", roomId);
            obj.put("version", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body.setTransparentFlag(1);
        body.setContent(obj.toString());
        body.setSummary((mIMKit != null ? mIMKit.getAccount().getShowName() : "") + "拒绝加入视频聊天");

        sendMessage(YWMessageChannel.createInternalCustomMessage(body), targetId);
    }


    /**
     * Sends customType 11006 to the target; the stored kit, not a parameter, supplies the name in
     * the summary.
     */
    public void sendMultiChatCancelMsg(String roomId, String targetId) {
        YWCustomMessageBody body = new YWCustomMessageBody();
        JSONObject obj = new JSONObject();
        try {
            obj.put("customType", "11006");
            obj.put("roomId", roomId);
            obj.put("version", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body.setTransparentFlag(1);
        body.setContent(obj.toString());
        body.setSummary((mIMKit != null ? mIMKit.getAccount().getShowName() : "") + "取消了对222视频聊天邀请");

        sendMessage(YWMessageChannel.createInternalCustomMessage(body), targetId);
    }

    /**
     * Includes the target id and the caller-chosen notifyType in the payload as well as addressing
     * the message to that target.
     */
    public void sendMultiChatNotifyMemberMsg(String roomId, String targetId, int state) {
        YWCustomMessageBody body = new YWCustomMessageBody();
        JSONObject obj = new JSONObject();
        try {
            obj.put("customType", "11010");
            obj.put("roomId", roomId);
            obj.put("version", "2");
            obj.put("targetId", targetId);
            obj.put("notifyType", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body.setTransparentFlag(1);
        body.setContent(obj.toString());
        body.setSummary((mIMKit != null ? mIMKit.getAccount().getShowName() : "") + "取消了对222视频聊天邀请");

        sendMessage(YWMessageChannel.createInternalCustomMessage(body), targetId);
    }

    /**
     * Sends customType 11002 with the room id to one target.
     */
    public void sendMultiChatCancelMemberMsg(String roomId, String targetId) {
        YWCustomMessageBody body = new YWCustomMessageBody();
        JSONObject obj = new JSONObject();
        try {
            obj.put("customType", "11002");
            obj.put("roomId", roomId);
            obj.put("version", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        body.setTransparentFlag(1);
        body.setContent(obj.toString());
        body.setSummary((mIMKit != null ? mIMKit.getAccount().getShowName() : "") + "取消了视频聊天");

        sendMessage(YWMessageChannel.createInternalCustomMessage(body), targetId);
    }


    /**
     * Sends nothing when no kit is set; otherwise the conversation lookup and send happen later on
     * the Handler's thread, not inside the caller.
     */
    private void sendMessage(YWMessage message, final String mTargetId) {
        if (mIMKit != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The target id is used directly as the conversation id.
                    YWConversation conversation = mIMKit.getConversationService().getConversationByConversationId
                            (mTargetId);

                    if (conversation != null) {
                        WxLog.d(TAG, "sendMessage:" + conversation.getConversationId());
                        conversation.getMessageSender().sendMessage(message, 120, null);
                    } else {
                        // 带子账号的id，尝试主账号的会话
                        if (mTargetId != null && mTargetId.indexOf(":") > 0) {
                            // Reached only when no conversation exists and the id contains ':'
                            // after its first character; it retries with the main account id and
                            // returns once that send is done.
                            YWConversation conversation2 = mIMKit.getConversationService().getConversationByConversationId
                                    (AccountUtils.getMainAccouintId(mTargetId));
                            if (conversation2 != null) {
                                WxLog.d(TAG, "sendMessage:" + conversation2.getConversationId());
                                conversation2.getMessageSender().sendMessage(message, 120, null);
                                return;
                            }

                        }


                        // Lookups that all fail are only logged, and the caller gets no signal
                        // that the message was not sent.
                        WxLog.d(TAG, "sendMessage: YWConversation null:" + mTargetId);
                    }
                }
            });
        }
    }

    /**
     * Same deferred flow as the string overload, but resolves the tribe conversation by id and has
     * no fallback lookup.
     */
    private void sendMessage(YWMessage message, final long tribeId) {
        if (mIMKit != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    YWConversation conversation = mIMKit.getConversationService().getTribeConversation(tribeId);

                    if (conversation != null) {
                        WxLog.d(TAG, "sendMessage:" + conversation.getConversationId());
                        conversation.getMessageSender().sendMessage(message, 120, null);
                    } else {

                        WxLog.d(TAG, "sendMessage: YWConversation null:" + tribeId);
                    }
                }
            });
        }
    }

    /**
     * Creates a chatting group holding only the login user, then invites the given users plus the
     * existing room members; the callback gets the tribe once invites succeed, or the error code
     * of either step.
     */
    public void createVideoRoom(final YWIMKit imKit, final ArrayList<String> userIdList, final IWxCallback callback) {
        final List<String> userids = new ArrayList<>();
        String na = imKit.getIMCore().getLongLoginUserId();

        userids.addAll(userIdList);

        // Adds every roster account except the login user's; if the long login id is null no
        // roster accounts are added.
        for (VideoChatRoomMember member : mVideoChatRoomMemberList) {
            if (na != null && !na.equals(member.getAccount())) {
                userids.add(member.getAccount());
            }
        }

        // 创建群并邀请
        final String na2 = imKit.getIMCore().getLoginUserId();

        StringBuilder tribeName = new StringBuilder();
        tribeName.append(na2);
        // Each short id is inserted right after the login id, so they end up in reverse order:
        // login "me" with users x then y gives "me、y、x".
        for (String uid : userids) {
            String uname = "、" + AccountUtils.getShortUserID(uid);
            tribeName.insert(na2.length(), uname);

        }

        // Group names over 20 characters are cut to their first 20.
        String tbName = tribeName.length() > 20 ? tribeName.substring(0, 20) : tribeName.toString();

        final YWTribeCreationParam tribeCreationParam = new YWTribeCreationParam();
        tribeCreationParam.setTribeType(YWTribeType.CHATTING_GROUP);
        tribeCreationParam.setTribeName(tbName);
        List<String> users = new ArrayList<>();
        // Only the creator is set as the initial member; everyone else joins through
        // inviteMemberToTribe after creation succeeds.
        users.add(na2);
        tribeCreationParam.setUsers(users);
        tribeCreationParam.setCheckmode(YWTribeCheckMode.NO_VERIFICATION.type);
        imKit.getIMCore().getTribeService().createTribe(new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {

                // The first callback result is expected to be the created WxTribe.
                final WxTribe tribe = (WxTribe) result[0];
                WxLog.d(TAG, "onSuccess: createTribe" + tribe.getTribeId());
                // With no one to invite, the invite step is skipped and the callback is not called
                // on success.
                if (userids != null && !userids.isEmpty()) {
                    inviteMemberToTribe(imKit, tribe, userids, callback);

                }

            }

            @Override
            public void onError(int code, String info) {
                WxLog.d(TAG, "create Tribe onError: code " + code + " info = " + info);
                if (callback != null) {
                    callback.onError(code, info);
                }
            }

            @Override
            public void onProgress(int progress) {
            }
        }, tribeCreationParam);
    }

    /**
     * Invites the users into the tribe as a chatting group and forwards the outcome to the
     * optional callback.
     */
    public void inviteMemberToTribe(final YWIMKit imKit, final WxTribe tribe, final List<String> userList, final IWxCallback callback) {

        imKit.getIMCore().getTribeService().inviteMembers(new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                WxLog.d(TAG, "inviteMemberToTribe: success");
                if (callback != null) {
                    // The caller receives the tribe passed in, not the tribe service's own invite
                    // result.
                    callback.onSuccess(tribe);
                }
            }

            @Override
            public void onError(int code, String info) {
                WxLog.d(TAG, "inviteMemberToTribe: onError " + code + " " + info);
                if (callback != null) {
                    callback.onError(code, info);
                }

            }

            @Override
            public void onProgress(int progress) {
            }
        }, tribe.getTribeId(), userList, YWTribeType.CHATTING_GROUP);
    }



}
