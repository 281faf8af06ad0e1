/*
 * Protocol parameter keyed by the fixed IMSI protocol name, ignoring setKey, that renders the IMSI
 * held by the DeviceInfo singleton.
 */
package com.taobao.cli.parameter.mtop;

import com.taobao.cli.config.MTopProtocolParameters;
import com.taobao.cli.util.DeviceInfo;

public class IMSIProtocolParam extends MTopProtocolParam {

    @Override
    public String getKey() {
        return MTopProtocolParameters.IMSI.getName();
    }

    @Override
    public String _render() {
        String imsi = DeviceInfo.getDeviceInfo().getImsi();
        return imsi;
    }
}
