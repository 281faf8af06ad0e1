/*
 * Logs a button click with its page name and argument, then reports it to TBS as a button control
 * click.
 */
package com.alibaba.mobileim.gingko.utils;

import com.alibaba.wxlib.util.TBSLog;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class LsTbsWrapper {

	public final static void ctrlClickedButton(String page,
			String arg) {
		TBSLog.i("UTTAG", "页面名称:" + page + "\n参数:" + arg);
		TBS.Adv.ctrlClicked(page, CT.Button, arg);
	}
}
