package com.alibaba.mobileim.ui.voip.event;

/**
 * An incoming call rings. mRemote is the caller as "NAME" &lt;sip:id@domain&gt;, mUser2User the data
 * that the caller sent with it.
 */
public class SipEventAlerting extends SipEventCommon {
	public String mRemote;
	public String mUser2User;

	public SipEventAlerting(int callID, String remote, String user2User) {
		super(callID);
		mRemote = remote;
		mUser2User = user2User;
	}
}
