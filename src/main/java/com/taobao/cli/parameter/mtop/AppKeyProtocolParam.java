/*
 * Protocol parameter keyed by the fixed app-key protocol name, ignoring setKey, whose value is the
 * app key read from the SecurityInfo singleton at render time.
 */
package com.taobao.cli.parameter.mtop;

import com.taobao.cli.config.MTopProtocolParameters;
import com.taobao.cli.util.SecurityInfo;

public class AppKeyProtocolParam extends MTopProtocolParam {

    @Override
    public String getKey() {
        return MTopProtocolParameters.APPKEY.getName();
    }

    @Override
    public String _render() {
        String appKey = SecurityInfo.getSecurityInfo().getAppKey();
        return appKey;
    }
}
