/*
 * Protocol parameter keyed by the fixed ttid protocol name that renders the ttid read from the
 * SecurityInfo singleton at render time.
 */
package com.taobao.cli.parameter.mtop;

import com.taobao.cli.config.MTopProtocolParameters;
import com.taobao.cli.util.SecurityInfo;

public class TtidProtocolParam extends MTopProtocolParam {

    @Override
    public String getKey() {
        return MTopProtocolParameters.TTID.getName();
    }

    @Override
    public String _render() {
        String ttid = SecurityInfo.getSecurityInfo().getTtid();
        return ttid;
    }
}
