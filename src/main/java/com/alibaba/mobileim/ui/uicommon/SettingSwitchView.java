package com.alibaba.mobileim.ui.uicommon;

import android.content.Context;

import com.taobao.qui.component.menuitem.CoMenuSwitchView;

/**
 * A settings row with an on/off control, which may be drawn as a check box.
 */
public class SettingSwitchView extends CoMenuSwitchView {

	public SettingSwitchView(Context context) {
		super(context);
	}

	/**
	 * Draws the control with the given drawable instead of a switch.
	 */
	public void setButtonDrawable(int resId) {
		mSwitch.setThumbDrawable(null);
		mSwitch.setTrackDrawable(null);
		mSwitch.setButtonDrawable(resId);
	}
}
