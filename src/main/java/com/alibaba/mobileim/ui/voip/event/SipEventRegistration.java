package com.alibaba.mobileim.ui.voip.event;

/**
 * A registration step of the account (VoipDefine.EN_REGISTER_EVNT_*).
 */
public class SipEventRegistration {
	public int mEventType;

	public SipEventRegistration(int eventType) {
		mEventType = eventType;
	}
}
