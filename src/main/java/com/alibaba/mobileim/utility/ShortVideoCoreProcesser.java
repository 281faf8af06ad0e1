/*
 * Builds short-video messages in two ways. One factory fills a new Message from a locally recorded
 * file and its frame image. The other lets the packer set the common message fields and then
 * copies the video fields from an incoming IVideoMsg. The class also supplies the fixed text label
 * used for video notifications.
 */
package com.alibaba.mobileim.utility;

import com.alibaba.mobileim.channel.message.IVideoMsg;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.presenter.message.MsgPacker;
import com.alibaba.util.ShortVideoProtocalProcesser;

public class ShortVideoCoreProcesser extends ShortVideoProtocalProcesser {

	public static YWMessage buildShortVideoMessage(String filePath,
			String imagePath, int playTime, int size, int width, int height,
			boolean showPlayIcon) {
		// The local video path goes into content and the frame image path into pic. The last
		// argument is stored as the keep-media-local-data flag, and the whole message is returned
		// as a YWMessage.
		Message message = new Message();
		message.setMsgId(WXUtil.getUUID());// 加一个独一无二的值
		message.setSubType(3);
		message.setContent(filePath);
		message.setPic(imagePath);
		message.setFileSize(size);
		message.setMimeType("mp4");
		message.setPlayTime(playTime);
		message.setWidth(width);
		message.setHeight(height);
		message.setKeepMediaLocalData(showPlayIcon);
		return message;
	}

	public static Message buildCoreShortVideoMessage(IVideoMsg imageMessage,
			String target, MsgPacker packer) {
		Message msg = new Message();
		// The packer runs first, so the video-specific fields copied below are applied on top of
		// its common initialization.
		packer.initMessage(msg, imageMessage, target);

		msg.setPic(imageMessage.getPic());
		msg.setSize(imageMessage.getSize());
		msg.setResource(imageMessage.getResource());
		msg.setPicW(imageMessage.getPicW());
		msg.setPicH(imageMessage.getPicH());
		msg.setDuration(imageMessage.getDuration());
		msg.setService(imageMessage.getService());
		msg.setDegrade_text(imageMessage.getDegrade_text());
		return msg;
	}

	public static String getShortVideoNotificationString() {
		return "[视频]";
	}
}
