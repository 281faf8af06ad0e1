package com.alibaba.mobileim.ui.voip.event;

/**
 * A signalling message that the engine hands out to be carried to the other side.
 */
public class SipEventTurning {
	public String mTurnMSG;

	public SipEventTurning(String turnMSG) {
		mTurnMSG = turnMSG;
	}
}
