/*
 * Protocol parameter keyed by the fixed t name whose value is the current time in whole seconds,
 * e.g. 12345678 ms renders as "12345".
 */
package com.taobao.cli.parameter.mtop;

import com.taobao.cli.config.MTopProtocolParameters;

public class TimeProtocolParam extends MTopProtocolParam {

    @Override
    public String getKey() {
        return MTopProtocolParameters.T.getName();
    }

    @Override
    public String _render() {
        long timeMillie = System.currentTimeMillis() / 1000;

        String time = String.valueOf(timeMillie);

        return time;
    }
}
