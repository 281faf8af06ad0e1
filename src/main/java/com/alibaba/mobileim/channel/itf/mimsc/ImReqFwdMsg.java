package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.ItfPacker;

/**
 * A message that the server forwards as it is: the sender, an id, the receiver (a user or a
 * service such as the voip signalling proxy), what the receiver is to do with it, and the content.
 * The server hands it on to the receiver under the same command.
 */
public class ImReqFwdMsg implements ItfPacker {
	public static final int CMD_ID = 16777316;
	/** the content is a voip signalling message */
	public static final int SIP_CMD_SEND = 1;
	private String fromId_;
	private long msgId_;
	private String toId_;
	private int cmd_;
	private String content_;

	public String getFromId() {
		return fromId_;
	}
	public void setFromId(String fromId) {
		fromId_ = fromId;
	}
	public long getMsgId() {
		return msgId_;
	}
	public void setMsgId(long msgId) {
		msgId_ = msgId;
	}
	public String getToId() {
		return toId_;
	}
	public void setToId(String toId) {
		toId_ = toId;
	}
	public int getCmd() {
		return cmd_;
	}
	public void setCmd(int cmd) {
		cmd_ = cmd;
	}
	public String getContent() {
		return content_;
	}
	public void setContent(String content) {
		content_ = content;
	}

	@Override
	public native byte[] packData();

	@Override
	public native int unpackData(byte[] buf);
}
