/*
 * Builds the display text for a tribe system message. getMessageInfo resolves the author and
 * changer ids to display names through getShowName, then picks a sentence template by the
 * message's tribe system message type and fills in the names and tribe info. Messages that are not
 * Message instances, or that have type 0 or an unresolvable author, show their raw content.
 */
package com.alibaba.mobileim.kit.chat;

import android.text.TextUtils;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeManager;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMPrefsTools;

public class TribeSystemMsgInfo {
	private final static String TAG = "TribeSystemMsgInfo";

	public static String getMessageInfo(long tribeId, YWMessage msg,
			IWxCallback wxCallback) {
		String str = "";
		if (msg instanceof Message) {
			Message realMSg = (Message) msg;

			String author = getShowName(tribeId, realMSg.getAuthorId(),
					wxCallback);
			String changer = getShowName(tribeId, realMSg.getChangerId(),
					wxCallback);

			// getShowName returns null for an empty id, so a message with no author id always
			// shows its stored content.
			if (realMSg.getTribeSysMsgType() == 0 || TextUtils.isEmpty(author)) {
				str = realMSg.getContent();
			} else {
				switch (realMSg.getTribeSysMsgType()) {
				case 1: {
					str = author + "退出了群聊";
				}
					break;
				case 2: {
					// Types 2, 7 and 8 name two people, so each of them falls back to the raw
					// content when the changer cannot be resolved.
					if (!TextUtils.isEmpty(changer)) {
						str = author + "请出了用户" + changer;
					} else {
						str = realMSg.getContent();
					}
				}
					break;
				case 3: {
					str = author + "修改群名称为\"" + realMSg.getTribeInfo() + "\"";
				}
					break;
				case 4: {
					str = author + "修改了群公告";
				}
					break;
				case 5: {
					str = author + "修改群验证模式为\"" + realMSg.getTribeInfo() + "\"";
				}
					break;
				case 6: {
					str = author + "修改群昵称为\"" + realMSg.getTribeInfo() + "\"";
				}
					break;
				case 7: {
					if (!TextUtils.isEmpty(changer)) {
						str = changer + "被群主" + author + "设置为管理员";
					} else {
						str = realMSg.getContent();
					}
				}
					break;
				case 8: {
					if (!TextUtils.isEmpty(changer)) {
						str = changer + "被群主" + author + "取消管理员";
					} else {
						str = realMSg.getContent();
					}
				}
					break;
				case 9: {
					str = "欢迎新成员" + author + "加入群";
				}
					break;
				case 10: {
					if (!TextUtils.isEmpty(author)) {
						str = author + "修改了群公告 修改群名称为\"" + realMSg.getTribeInfo()
								+ "\"";
					} else {
						str = realMSg.getContent();
					}
				}
					break;
				default:
					break;
				}
			}
		} else {
			str = msg.getContent();
		}
		return str;
	}
	
	/**
	 * Returns null for an empty id, and the unquoted word for "you" when the id equals the
	 * logged-in long user id. Any other id becomes a name wrapped in double quotes. For example, a
	 * member with no tribe nick and no contact show name comes back as the quoted short user id.
	 */
	private static String getShowName( long tribeId, String userIdInWX,IWxCallback wxCallback){
		String name = null;
		if(!TextUtils.isEmpty(userIdInWX)){
			if(userIdInWX.equals(WXAPI.getInstance().getLongLoginUserId())){
				name = "你";
			}else{
				// The showTribeMemberNick preference defaults to true. When it is false, the
				// tribe-nick lookup is skipped and the contact's show name is tried first.
				boolean showTribeMemberNick = IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(),
						"showTribeMemberNick", true);
				if(showTribeMemberNick){
					IXTribeManager mTribecManager = WXAPI.getInstance().getWXTribeManger();
					if(mTribecManager != null){
						name = mTribecManager.getTribeShowName(tribeId, userIdInWX,wxCallback);
					}
				}
				if(TextUtils.isEmpty(name)){
					IYWContact contact = WXAPI.getInstance().getContactService().getContactProfileInfo(AccountUtils.getShortUserID(userIdInWX),  AccountInfoTools.getAppkeyFromUserId(userIdInWX));
					if(contact != null){
						name = contact.getShowName();
					}
				}
				if(TextUtils.isEmpty(name)){
					name = AccountUtils.getShortUserID(userIdInWX);
				}
				name = "\"" + name + "\"";
			}
		}
		return name;
	}

}
