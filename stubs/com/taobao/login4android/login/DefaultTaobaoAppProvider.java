/*
 * Stands in for the sign-in library's app settings (login4android): which sign-in options the
 * sign-in screens offer. The stand-in screens offer none of the optional ones.
 */
package com.taobao.login4android.login;

public class DefaultTaobaoAppProvider {

    protected boolean isTaobaoApp = false;
    protected boolean needAlipayLoginBtn = true;
    protected boolean needAlipaySsoGuide = true;
    protected boolean needTaobaoSsoGuide = true;
    protected boolean needPwdGuide = true;
    protected boolean needSsoLogin = true;
    protected boolean needEnterPriseRegister = true;
}
