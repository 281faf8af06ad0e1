package com.alibaba.mobileim.ui.voip.event;

/**
 * The call ended. mPlayLocalTip names the local tone that tells why (busy, offline, ...), when the
 * other side gave a reason; mVoiceMail is 2 when the caller may leave a message.
 */
public class SipEventDisconnect extends SipEventCommon {
	public String mPlayLocalTip;
	public int mVoiceMail;

	public SipEventDisconnect(int callID, String playLocalTip, int voiceMail) {
		super(callID);
		mPlayLocalTip = playLocalTip;
		mVoiceMail = voiceMail;
	}
}
