/*
 * Queues an asynchronous update of one message row, chosen by message id, sender id and
 * conversation id, and writes the message's own content values into that row.
 */
package com.alibaba.mobileim.gingko.model.datamodel;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.provider.WXMessagesConstract;

public class DataUpdateHelper {

	public static void doUpdateToDB(final IMessage msg,final String userId){
		DataBaseUtils.updateValue(IMChannel.getApplication(), WXMessagesConstract.Messages.CONTENT_URI, userId, "messageId=? and sendId=? and conversationId=?", new String[]{String.valueOf(msg.getMsgId()),msg.getAuthorId(),msg.getConversationId()}, msg);
	}
}
