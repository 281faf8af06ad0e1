package com.alibaba.mobileim.ui.uicommon;

import android.content.Context;

import com.taobao.qui.component.menuitem.CoMenuNavView;

/**
 * A settings row that shows a name and, on the right, its value.
 */
public class SettingNormalView extends CoMenuNavView {

	public SettingNormalView(Context context) {
		super(context);
		setNeedNav(false);
	}
}
