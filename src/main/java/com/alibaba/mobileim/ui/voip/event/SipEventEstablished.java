package com.alibaba.mobileim.ui.voip.event;

/**
 * The call is answered; mUseP2p is 1 when its media goes peer to peer.
 */
public class SipEventEstablished extends SipEventCommon {
	public int mUseP2p;

	public SipEventEstablished(int callID, int useP2p) {
		super(callID);
		mUseP2p = useP2p;
	}
}
