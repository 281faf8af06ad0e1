/*
 * Tells the login SDK UI which fragment classes to show: the Taobao login page and this app's
 * account login page.
 */
package com.alibaba.mobileim.gingko.loginmember.data.taobao;

import com.ali.user.mobile.ui.custom.config.LoginUIConfig;
import com.alibaba.mobileim.ui.login.WangXinAccountLoginFragment;

public class TaobaoUIConfig extends LoginUIConfig {

	public TaobaoUIConfig() {
		customFragment = TaobaoLoginFragment.class;
		customAccountFragment = WangXinAccountLoginFragment.class;
	}
}
