/*
 * Creates the sid parameter and renders it immediately; a null sid is not cached, so a later
 * render() reads SecurityInfo again.
 */
package com.taobao.cli.parameter.mtop.factory;

import com.taobao.cli.EncoderContext;
import com.taobao.cli.HttpParameter;
import com.taobao.cli.parameter.mtop.SidProtocolParam;

public class SidParameterFactory implements MtopParameterFactory {

    @Override
    public HttpParameter getParameter(EncoderContext context) {

        SidProtocolParam param = new SidProtocolParam();

        param.setSourceObj(null, context);

        param.setValue(param.render());

        return param;
    }
}
