/*
 * Turns a tribe system message into one line of notice text built from its system-message type,
 * author id, changer id and extra info. Each user id goes through a chain of name sources: the
 * current user, a tribe nickname when the preference allows it, a contact profile, and finally the
 * short user id. The caller's callback is passed to every nickname lookup, so late results can
 * trigger a redraw. Tribes that TribeMessageUtil marks as discussion groups get different wording.
 * The kit is looked up by the user's long id on every call instead of being stored.
 */
package com.alibaba.mobileim.xplugin.tribe;

import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.callback.YWProfileCallbackParam;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMBaseProfileUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utils.TribeMessageUtil;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeItem;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeManager;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeSystemMsgInfo;
import com.alibaba.mobileim.utility.IMPrefsTools;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 群系统消息具体提示语逻辑实现
 */

public class XTribeSystemMsgInfoImpl implements IXTribeSystemMsgInfo {
    private static final String TAG = "TribeSystemMsgInfo";
    /**
     * Supplies the long user id that identifies the current user and finds the kit.
     */
    private UserContext mUserContext;

    public XTribeSystemMsgInfoImpl(UserContext userContext) {
        mUserContext = userContext;
    }

    @Override
    public String getMessageInfo(final long tagetId, final YWMessage msg, final IWxCallback callback) {
        // Unknown system-message types leave this empty string as the result. Objects that are not
        // a Message return their raw content.
        String result = "";
        if (msg instanceof Message) {
            Message oldMessage = (Message) msg;
            // The author is resolved twice: once quoted with the self label, and once always
            // quoted without it. The changer is resolved once. All three lookups run before the
            // type check below.
            String sendIds = getShowName(tagetId, oldMessage.getAuthorId(), true, callback);
            String showSendId = getShowNameNoSelf(tagetId, oldMessage.getAuthorId(), callback);
            String changeId = getShowName(tagetId, oldMessage.getChangerId(), true, callback);
            int nType = oldMessage.getTribeSysMsgType();
            // Type 0, or an author that resolves to an empty name, falls back to the raw content.
            if (nType == 0 || TextUtils.isEmpty(sendIds)) {
                return oldMessage.getContent();
            }
            IXTribeItem niceTribe = null;
            // niceTribe stays null when any part of the kit chain is missing. TribeMessageUtil
            // then decides the wording from null.
            if (getIMkit() != null && getIMkit().getIMCore() != null && getIMkit().getIMCore().getWxAccount() != null) {
                niceTribe =
                        getIMkit().getIMCore().getWxAccount()
                                .getTribeManager().getSingleTribe(tagetId);
            }
            boolean isShowRoomMessage = TribeMessageUtil.isShowRoomMessage(niceTribe);
            // Each case joins quoted names with fixed phrases. Types 2, 7 and 8 need a changer
            // name and fall back to the raw content without one.
            switch (nType) {
                case 1:
                    result = isShowRoomMessage ? sendIds + "退出了讨论组" : sendIds + "退出了群聊";
                    break;
                case 2:
                    if (!TextUtils.isEmpty(changeId)) {
                        result = sendIds + "请出了用户" + changeId;
                    } else {
                        result = oldMessage.getContent();
                    }
                    break;
                case 3:
                    result = isShowRoomMessage ? sendIds + "修改讨论组名称为\"" + oldMessage.getTribeInfo() + "\"" : sendIds + "修改群名称为\"" +
                            oldMessage.getTribeInfo
                                    () + "\"";
                    break;
                case 4:
                    result = isShowRoomMessage ? sendIds + "修改了讨论组公告" : sendIds + "修改了群公告";
                    break;
                case 5: {
                    result =
                            isShowRoomMessage ? sendIds + "修改讨论组验证模式为\"" + oldMessage.getTribeInfo() + "\"" : sendIds + "修改群验证模式为\"" +
                                    oldMessage.getTribeInfo() + "\"";
                }
                break;
                case 6: {
                    result = isShowRoomMessage ? sendIds + "修改昵称为\"" + oldMessage.getTribeInfo() + "\"" : sendIds + "修改群昵称为\"" +
                            oldMessage.getTribeInfo() + "\"";
                }
                break;
                case 7: {
                    if (!TextUtils.isEmpty(changeId)) {
                        // The changer name comes first and the author second. For non-discussion
                        // tribes, an owner word is put before the author.
                        result = isShowRoomMessage ? changeId + "被" + sendIds + "设置为管理员"
                                : changeId + "被群主" + sendIds + "设置为管理员";
                    } else {
                        result = oldMessage.getContent();
                    }
                }
                break;
                case 8: {
                    if (!TextUtils.isEmpty(changeId)) {
                        result = isShowRoomMessage ? changeId + "被" + sendIds + "取消管理员"
                                : changeId + "被群主" + sendIds + "取消管理员";
                    } else {
                        result = oldMessage.getContent();
                    }
                }
                break;
                // Extra info is read as a JSON array of user ids. Names are resolved unquoted,
                // joined by the list separator, and wrapped in one pair of quotes, so ["a","b"]
                // yields one quoted "nameA、nameB".
                case 9:
                    StringBuilder sb = new StringBuilder();
                    String extralInfo = oldMessage.getTribeExtraInfo();
                    if (!TextUtils.isEmpty(extralInfo)) {
                        try {
                            JSONArray jsonArray = new JSONArray(extralInfo);
                            if (jsonArray != null && jsonArray.length() != 0) {
                                sb.append("\"");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    sb.append(getShowName(tagetId, jsonArray.optString(i), false, callback));
                                    if (i != jsonArray.length() - 1) {
                                        sb.append("、");
                                    }
                                }
                                sb.append("\"");
                            }
                        } catch (JSONException e) {
                            // If the array fails to parse, the builder is still empty. The welcome
                            // text then has no names, because showSendId is overwritten with the
                            // empty string.
                            e.printStackTrace();
                        }
                        showSendId = sb.toString();
                    }
                    // With no extra info, showSendId keeps the quoted author name from
                    // getShowNameNoSelf, so the current user is named instead of labelled.
                    result = isShowRoomMessage ? "欢迎新成员" + showSendId + "加入讨论组" : "欢迎新成员" + showSendId
                            + "加入群";
                    break;
                case 10:
                    // Combines the notice-changed and name-changed texts, followed by the tribe
                    // info in quotes.
                    result =
                            !TextUtils.isEmpty(sendIds) ? isShowRoomMessage ? sendIds
                                    + "修改了讨论组公告 " + "修改讨论组名称为\"" + oldMessage
                                    .getTribeInfo() + "\""
                                    : sendIds
                                            + "修改了群公告 " + "修改群名称为\"" + oldMessage
                                            .getTribeInfo() + "\""
                                    : oldMessage.getContent();
                    break;
                case 11:
                    // Only the changer name is used. Discussion groups get a welcome line, and
                    // other tribes get a started-chat line.
                    result =
                            isShowRoomMessage ? "欢迎新成员" + changeId + "加入讨论组" : changeId + "发起了群聊";
                    break;
                default:
                    break;
            }
        } else {
            result = msg.getContent();
        }
        return result;
    }

    /**
     * 获得群成员名称
     */
    private String getShowName(long tagetId, String userIdOrUrl, boolean isAddQuotation,
                               IWxCallback callback) {
        // Returns null for an empty id. The current user gets an unquoted fixed label. Any other
        // id ends with a non-empty name, quoted when isAddQuotation is set.
        String showname = null;
        if (!TextUtils.isEmpty(userIdOrUrl)) {
            // The id is compared with the long user id, so a short id never matches the current
            // user.
            if (userIdOrUrl.equals(mUserContext.getLongUserId())) {
                showname = "你";
            } else {
                // Tribe nicknames are used unless the stored preference is false; a missing
                // preference counts as true.
                boolean isShowGroupNick = IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(),
                        "showTribeMemberNick", true);
                if (isShowGroupNick && getIMkit() != null && getIMkit().getIMCore() != null) {
                    IXTribeManager tribeManager =
                            getIMkit().getIMCore().getWXTribeManager();
                    if (tribeManager != null) {
                        showname =
                                tribeManager.getTribeShowName(tagetId,
                                        userIdOrUrl, callback);
                    }
                }
                if (TextUtils.isEmpty(showname) && getIMkit() != null) {
                    // The profile lookup needs the short id and the app key, both derived here
                    // from the long id.
                    YWProfileCallbackParam yWProfileCallbackParam = new YWProfileCallbackParam(AccountUtils.getShortUserID(userIdOrUrl),
                            AccountInfoTools.getAppkeyFromUserId(userIdOrUrl), YWProfileCallbackParam.ProfileType.TribeChat);
                    IYWContact contact =
                            IMBaseProfileUtil.getContactProfileInfoEx(getIMkit()
                                    .getContactService(), yWProfileCallbackParam);

                    if (contact != null) {
                        showname = contact.getShowName();
                    }
                }
                // The last resort is the short id, so a member with no nickname or profile still
                // has a name.
                if (TextUtils.isEmpty(showname)) {//群昵称和默认昵称当前会话没有获取到，取出短的作为当前群昵称
                    showname = AccountUtils.getShortUserID(userIdOrUrl);
                }
                if (isAddQuotation) {
                    showname = "\"" + showname + "\"";
                }
            }
        }
        return showname;
    }

    /**
     * Same chain as getShowName, but with no current-user check and always quoted. The author's
     * own messages therefore show their name instead of the fixed label.
     */
    private String getShowNameNoSelf(long tagetId, String userIdOrUrl, IWxCallback callback) {
        String showname = null;
        if (!TextUtils.isEmpty(userIdOrUrl)) {
            boolean isShowGroupNick = IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(),
                    "showTribeMemberNick", true);
            if (isShowGroupNick && getIMkit() != null && getIMkit().getIMCore() != null) {
                IXTribeManager tribeManager =
                        getIMkit().getIMCore().getWXTribeManager();
                if (tribeManager != null) {
                    showname =
                            tribeManager.getTribeShowName(tagetId,
                                    userIdOrUrl, callback);
                }
            }
            if (TextUtils.isEmpty(showname) && getIMkit() != null) {
                YWProfileCallbackParam yWProfileCallbackParam = new YWProfileCallbackParam(AccountUtils.getShortUserID(userIdOrUrl),
                        AccountInfoTools.getAppkeyFromUserId(userIdOrUrl), YWProfileCallbackParam.ProfileType.TribeChat);
                IYWContact contact =
                        IMBaseProfileUtil.getContactProfileInfoEx(getIMkit()
                                .getContactService(), yWProfileCallbackParam);

                if (contact != null) {
                    showname = contact.getShowName();
                }
            }
            if (TextUtils.isEmpty(showname)) {//群昵称和默认昵称当前会话没有获取到，取出短的作为当前群昵称
                showname = AccountUtils.getShortUserID(userIdOrUrl);
            }
            showname = "\"" + showname + "\"";
        }
        return showname;
    }

    private YWIMKit getIMkit() {
        // The kit may be null, so every caller checks before using it.
        return (YWIMKit) YWAPI.getIMKitInstance(mUserContext.getLongUserId());
    }

}
