package com.taobao.cli.parameter.mtop;

import com.taobao.cli.parameter.AbstractHttpParameter;

/**
 * A parameter of the mtop protocol itself (api, v, sign, ...), which stays out of the data body.
 * This base form sends the value it was given.
 */
public class MTopProtocolParam extends AbstractHttpParameter {

    @Override
    public String _render() {
        return value;
    }
}
