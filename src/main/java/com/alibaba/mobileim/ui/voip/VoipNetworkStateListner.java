/*
 * Callback for a change of communication type, given the previous network state and an active
 * flag.
 */
package com.alibaba.mobileim.ui.voip;

public interface VoipNetworkStateListner {
	public void onCommuTypeChange(int lastNetWorkState, boolean active);
}
