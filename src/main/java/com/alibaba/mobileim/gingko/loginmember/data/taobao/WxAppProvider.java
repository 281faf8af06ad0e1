/*
 * Configures the SDK's default app provider as a Taobao-type app with SSO login, the Alipay
 * button, SSO and password guides, and enterprise registration all turned off.
 */
package com.alibaba.mobileim.gingko.loginmember.data.taobao;

import com.taobao.login4android.login.DefaultTaobaoAppProvider;

public class WxAppProvider extends DefaultTaobaoAppProvider {
    public WxAppProvider() {
        this.needAlipayLoginBtn = false;
        this.isTaobaoApp = true;
        this.needAlipaySsoGuide = false;
        this.needTaobaoSsoGuide = false;
        this.needPwdGuide = false;
        this.needAlipayLoginBtn = false;
        this.needSsoLogin = false;
        this.needEnterPriseRegister = false;
    }
}
