/*
 * Builds outgoing and copied chat messages through static methods, each creating a Message or one
 * of its subclasses and giving every non-null result a fresh msgId from WXUtil.getUUID(). The
 * numeric subType picks the kind: 0 for text and links, 1 image, 2 audio, 4 gif, 8 location, 52
 * profile card and 57 order-focus change, while trade-focus messages take theirs from the caller.
 * Methods that place a message in a chat set the author and conversation and stamp the time as
 * server time divided by 1000; the others leave that to the caller. copyMessage reads these same
 * subType codes back to decide which fields to carry over.
 */
package com.alibaba.mobileim.gingko.model.message;

import android.graphics.Rect;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.message.share.IShareMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;

public class MessageFactory {
	public static final int GIF_WIDTH = 80;
	private static final String TAG="MessageFactory";
	/**
	 * Protected, so outside this package only subclasses can call it; every method here is static,
	 * so no instance is needed.
	 */
	protected MessageFactory() {

	}

	/**
	 * Builds a call record already marked as sent (SendState.sended) with read state init; the
	 * author name is the short form of authorId from AccountUtils, and playTime and subType come
	 * from the caller.
	 */
	public static IMessage createVoipMessage(String authorId, String conversationId, int playTime,int subType) {
		Message msg = new Message();
		msg.setMsgId(WXUtil.getUUID());
		// If getAccount() returns null, this chain throws NullPointerException.
		msg.setTime(WangXinApi.getInstance().getAccount().getWXContext().getServerTime() / 1000);
		msg.setAuthorId(authorId);
		msg.setAuthorName(AccountUtils.getShortUserID(authorId));
		msg.setConversationId(conversationId);
		msg.setSubType(subType);
		msg.setPlayTime(playTime);
		msg.setHasRead(MessageType.ReadState.init);
		msg.setHasSend(MessageType.SendState.sended);

		return msg;
	}

	
	public static IMessage createTextMessage(String text) {
		Message msg = new Message();
		msg.setMsgId(WXUtil.getUUID());
		msg.setSubType(0);
		msg.setContent(text);
		return msg;
	}

	/**
	 * A text from authorId in conversationId: the text, then a tip for a reader whose client can't
	 * do what the text asks.
	 */
	public static IMessage createTextMessage(String authorId, String conversationId, String text, String tip) {
		// Reuses the bare text factory and casts back to Message; the content is plain
		// concatenation, so a null tip is appended as the letters null.
		Message msg = (Message) createTextMessage(text + tip);
		msg.setAuthorId(authorId);
		msg.setAuthorName(AccountUtils.getShortUserID(authorId));
		msg.setConversationId(conversationId);
		msg.setTime(WangXinApi.getInstance().getAccount().getWXContext().getServerTime() / 1000);
		return msg;
	}

	/**
	 * 创建名片消息，显示名取userId的短ID。
	 * 返回null表示userId为空。
	 */
	public static IMessage createProfileCardMessage(String userId,
			String avatarUrl, String signature, String showName) {
		ProfileCardMessage msg;
		// TextUtils.isEmpty is true for both null and an empty string, so either gives a null
		// result that callers must check for.
		if (TextUtils.isEmpty(userId)) {
			msg = null;
		} else {
			msg = new ProfileCardMessage();
			msg.setProfileCardAvatarUrl(avatarUrl);
			msg.setProfileCardUserId(userId);
			msg.setProfileCardSignature(signature);
			msg.setProfileCardShowName(AccountUtils
					.getShortUserID(userId));
			msg.setMsgId(WXUtil.getUUID());
			// 52 is the subType that copyMessage checks to rebuild a ProfileCardMessage.
			msg.setSubType(52);
		}
		return msg;
	}
	
	/**
	 * 创建店铺名片
	 * @param userId 店铺名片的customerId
	 * @param avatarUrl 店铺名片头像的url
	 * @param signature 店铺名片的描述信息
	 * @param showName 店铺名片的title
	 * @param shopId 店铺的shopId
	 * @param ProfileType 名片的类型 {@link ProfileCardMessage.PROFILE_CARD_TYPE}
	 */
	public static IMessage createProfileCardMessage(String userId,
			String avatarUrl, String signature, String showName,String shopId, int ProfileType) {
		ProfileCardMessage msg;
		// Same null rule as above, but showName is stored as given, and the shop id and card type
		// (PROFILE_CARD_TYPE.PROFILE_USER 0 or PROFILE_SHOP 1) are kept.
		if (TextUtils.isEmpty(userId)) {
			msg = null;
		} else {
			msg = new ProfileCardMessage();
			msg.setShopId(shopId);
			msg.setProfileType(ProfileType);
			msg.setProfileCardAvatarUrl(avatarUrl);
			msg.setProfileCardUserId(userId);
			msg.setProfileCardSignature(signature);
			msg.setProfileCardShowName(showName);
			msg.setMsgId(WXUtil.getUUID());
			msg.setSubType(52);
		}
		return msg;
	}

	/**
	 * 创建一个Imagemsg
	 * @param path
	 * @param previewUrl
	 * @param width
	 * @param height
	 * @param oriWidth
	 * @param oriHight
	 * @param size
	 * @param mimetype
	 * @return
	 */
	public static IImageMessage createImageMessag(String path,String previewUrl, int width, int height,int oriWidth,int oriHight,int size, String mimetype) {
		// width and height are the display size; the original size goes into a Rect anchored at
		// the origin, so 640 by 480 becomes Rect(0,0,640,480), whose width() and height() return
		// 640 and 480.
		Message msg = new Message();
		msg.setMsgId(WXUtil.getUUID());
		msg.setSubType(1);
		msg.setContent(path);
		msg.setWidth(width);
		msg.setHeight(height);
		msg.setOriImageSize(new Rect(0, 0, oriWidth, oriHight));
		msg.setFileSize(size);
		msg.setMimeType(mimetype);
		msg.setPreviewUrl(previewUrl);
		return msg;
	}

	/**
	 * 创建一个AudioMsg。
	 * @param path
	 * @param playTime
	 * @param size
	 * @param mimetype
	 * @return
	 */
	public static IAudioMessage createAudioMessage(String path, int playTime,int size, String mimetype) {
		// Content holds the file path and playTime the length, which copyMessage's subType 2
		// branch reads back.
		Message msg = new Message();
		msg.setMsgId(WXUtil.getUUID());
		msg.setSubType(2);
		msg.setContent(path);
		msg.setFileSize(size);
		msg.setMimeType(mimetype);
		msg.setPlayTime(playTime);
		return msg;
	}

	/**
	 * 创建位置消息。
	 * @param latitude
	 * @param longitude
	 * @param content
	 * @return 
	 */
	
	public static IGeoMessage createGeoMessage(double latitude,double longitude,String content) {

		Message msg = new Message();
		msg.setMsgId(WXUtil.getUUID());
		msg.setSubType(8);
		msg.setLatitude(latitude);
		msg.setLongitude(longitude);
		msg.setContent(content);
		return msg;
	}
	
	/**
	 * 创建Gif消息。
	 * @param path gif图片的本地url或者网络url
	 * @return
	 */
	public static IImageMessage createGifMessage(String path){
		// The size is not measured from the image: both sides are set to GIF_WIDTH, giving 80 by
		// 80, and the mime type is the literal gif.
		Message msg = new Message();
		msg.setMsgId(WXUtil.getUUID());
		msg.setSubType(4);
		msg.setContent(path);
		msg.setMimeType("gif");
		msg.setHeight(GIF_WIDTH);
		msg.setWidth(GIF_WIDTH);
		return msg;
	}
	
	/*
	 * 创建链接文本消息
	 * @param content
	 */
	public static IMessage createTBUrlMessage(String content) {
		Message msg = new Message();
		msg.setMsgId(WXUtil.getUUID());
		msg.setSubType(0);
		msg.setContent(content);
		return msg;
	}
	
	/*
	 * 创建交易相关消息
	 * @param content
	 */
	public static Message createTradeFocusMessage(String content,IWangXinAccount account,String chatId, int type) {
		// The caller's type becomes the subType directly; the time comes from the given account's
		// context, not from the WangXinApi singleton.
		Message msg = new Message();
		msg.setMsgId(WXUtil.getUUID());
		msg.setSubType(type);
		msg.setContent(content);
		//setAuthorId 和 setConversationId 决定了一条消息显示在哪个对话里
		msg.setAuthorId(account.getLid());
		msg.setConversationId(chatId);
		msg.setTime(account.getWXContext().getServerTime()/1000);
		return msg;
	}
	
	/**
	 * 复制Message
	 * @param message
	 */
	public static IMessage copyMessage(IMessage message){
		// Each branch builds the right class and copies the kind-specific fields, then the shared
		// tail copies the common ones. A cast throws ClassCastException if the message lacks the
		// interface its subType implies, and a null message throws NullPointerException at the
		// first getSubType().
		Message msg = null;
		if (message.getSubType()==8) {
			msg = new Message();
			IGeoMessage geomsg = (IGeoMessage)message;
			((Message)msg).setLongitude(geomsg.getLongitude());
			((Message)msg).setLatitude(geomsg.getLatitude());
		}else if (message.getSubType()==2) {
			msg = new Message();
			IAudioMessage audiomessage = (IAudioMessage)message;
			((Message)msg).setHasDownload(audiomessage.getDownloadState());
			((Message)msg).setMimeType(audiomessage.getMimeType());
			((Message)msg).setPlayTime(audiomessage.getPlayTime());
			((Message)msg).setMimeType(audiomessage.getMimeType());
		}else if (message.getSubType()==1||message.getSubType()==4) {
			msg = new Message();
			IImageMessage imagemessage = (IImageMessage)message;
			((Message)msg).setHasDownload(imagemessage.getDownloadState());
			((Message)msg).setWidth(imagemessage.getWidth());
			((Message)msg).setHeight(imagemessage.getHeight());
			((Message)msg).setPreviewUrl(imagemessage.getImagePreUrl());
			((Message)msg).setMimeType(imagemessage.getMimeType());
		}else if (message.getSubType() == 52) {
			IProfileCardMessage originalMsg = (IProfileCardMessage)message;
			ProfileCardMessage profileCard = new ProfileCardMessage();
			profileCard.setProfileCardUserId(originalMsg.getProfileCardUserId());
			profileCard.setProfileCardAvatarUrl(originalMsg.getProfileCardAvatarUrl());
			profileCard.setProfileCardSignature(originalMsg.getProfileCardSignature());
			profileCard.setProfileCardShowName(originalMsg.getProfileCardShowName());
			profileCard.setProfileType(originalMsg.getProfileType());
			profileCard.setShopId(originalMsg.getShopId());
			msg = profileCard;
		}else if (message.getSubType() == 55) {
			ShareMessage shareMsg = new ShareMessage();
			IShareMsg oriMsg = (IShareMsg)message;
			shareMsg.setText(oriMsg.getText());
			shareMsg.setTitle(oriMsg.getTitle());
			shareMsg.setShareMsgSubtype(oriMsg.getShareMsgSubtype());
			shareMsg.setImage(oriMsg.getImage());
			shareMsg.setLink(oriMsg.getLink());
			// ShareMessage.setShareMsgItems stores the reference it receives, so a copied
			// ShareMessage shares its item list with the source.
			shareMsg.setShareMsgItems(oriMsg.getShareMsgItems());
			shareMsg.setImgHeight(oriMsg.getImgHeight());
			shareMsg.setImgWidth(oriMsg.getImgWidth());
			shareMsg.setFeedId(oriMsg.getFeedId());
			shareMsg.setSnsId(oriMsg.getSnsId());
			shareMsg.setOriginalType(oriMsg.getOriginalType());
			msg = shareMsg;
		}else {
			// Any other subType, including text (0), gets a plain Message holding only the common
			// fields below.
			msg = new Message();
		}
		
		// A new msgId keeps the copy distinct from the source, while time, send state, blob and
		// the rest are taken from the original.
		msg.setMsgId(WXUtil.getUUID());
		msg.setSubType(message.getSubType());
		msg.setTime(message.getTime());
		msg.setContent(message.getContent());
		msg.setHasSend(message.getHasSend());
		msg.setConversationId(message.getConversationId());
		msg.setAuthorId(message.getAuthorId());
		msg.setAuthorName(message.getAuthorName());
		msg.setBlob(message.getBlob());
		msg.setFrom(message.getFrom());
		return msg;
	}
	
	/**
	 * 创建订单焦点变化消息
	 * @param orderid
	 * @param account
	 * @param chatId
	 * @return
	 */
	public static Message createTradeFocusChangedMessage(long orderid,IWangXinAccount account,
			String chatId){
		Message msg = new Message();
		msg.setMsgId(WXUtil.getUUID());
		msg.setSubType(57);
		// The order id is stored as decimal text, so 1234 becomes "1234".
		msg.setContent(orderid+"");
		//setAuthorId 和 setConversationId 决定了一条消息显示在哪个对话里
		msg.setAuthorId(account.getLid());
		msg.setConversationId(chatId);
		msg.setTime(account.getWXContext().getServerTime()/1000);
		return msg;
	}
	
	/**
	 * 创建商品消息
	 * @param content
	 * @param account
	 * @param chatId
	 * @return
	 */
	public static Message createGoodsUrlMessage(String content,IWangXinAccount account,
			String chatId){
		// Goods links travel as ordinary subType 0 text but, unlike createTBUrlMessage, are bound
		// to the account's lid and chatId with a timestamp.
		Message msg = new Message();
		msg.setMsgId(WXUtil.getUUID());
		msg.setSubType(0);
		msg.setContent(content);
		//setAuthorId 和 setConversationId 决定了一条消息显示在哪个对话里
		msg.setAuthorId(account.getLid());
		msg.setConversationId(chatId);
		msg.setTime(account.getWXContext().getServerTime()/1000);
		return msg;
	}
}
