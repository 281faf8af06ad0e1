package com.alibaba.mobileim.ui.voip.event;

/**
 * An event of the voice engine about one call (media started).
 */
public class SipEventCommon {
	public int mCallID;

	public SipEventCommon(int callID) {
		mCallID = callID;
	}
}
