/*
 * Creates the IMSI parameter and renders it immediately, so the IMSI is read from DeviceInfo once,
 * when the factory runs.
 */
package com.taobao.cli.parameter.mtop.factory;

import com.taobao.cli.EncoderContext;
import com.taobao.cli.HttpParameter;
import com.taobao.cli.parameter.mtop.IMSIProtocolParam;

public class IMSIParameterFactory implements MtopParameterFactory {

    @Override
    public HttpParameter getParameter(EncoderContext context) {

        IMSIProtocolParam param = new IMSIProtocolParam();

        param.setSourceObj(null, context);

        param.setValue(param.render());

        return param;
    }
}
