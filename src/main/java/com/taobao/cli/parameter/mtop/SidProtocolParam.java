/*
 * Protocol parameter keyed by the fixed sid protocol name that renders the sid from SecurityInfo,
 * or null when no SecurityInfo instance exists, in which case render() retries later.
 */
package com.taobao.cli.parameter.mtop;

import com.taobao.cli.config.MTopProtocolParameters;
import com.taobao.cli.util.SecurityInfo;

public class SidProtocolParam extends MTopProtocolParam {

    @Override
    public String getKey() {
        return MTopProtocolParameters.SID.getName();
    }

    @Override
    public String _render() {
        String sid = null;

        if (SecurityInfo.getSecurityInfo() != null) {
            sid = SecurityInfo.getSecurityInfo().getSid();
        }
        return sid;
    }
}
