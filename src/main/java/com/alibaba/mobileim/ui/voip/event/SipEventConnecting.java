package com.alibaba.mobileim.ui.voip.event;

/**
 * The engine has sent the invite of an outgoing call.
 */
public class SipEventConnecting extends SipEventCommon {

	public SipEventConnecting(int callID) {
		super(callID);
	}
}
