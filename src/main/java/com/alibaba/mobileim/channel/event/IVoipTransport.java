package com.alibaba.mobileim.channel.event;

import com.alibaba.mobileim.channel.itf.voip.VoipMessage;

/**
 * Hears the voip messages that reach an account through the channel: signalling forwarded from the
 * other side (onVoipTransport), and the server's notices about calls (precall, greeting).
 */
public interface IVoipTransport {

	/**
	 * @param msgId the forwarded message's id; a repeat of one already heard comes with the same id
	 * @param TsNameDetail who sent it
	 * @param content the signalling message
	 * @return false when it was not taken
	 */
	boolean onVoipTransport(long msgId, String TsNameDetail, String content);

	@Deprecated
	boolean onVoipPrecall(long msgId, String line, String TsNameDetail, boolean needNotify, boolean bind);

	boolean onVoipChannel(long msgId, String line, String msgContent, boolean shouldNotify, VoipMessage voipMsg);
}
