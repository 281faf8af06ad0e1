/*
 * Creates the IMEI parameter and renders it immediately, so the IMEI is read from DeviceInfo once,
 * when the factory runs.
 */
package com.taobao.cli.parameter.mtop.factory;

import com.taobao.cli.EncoderContext;
import com.taobao.cli.HttpParameter;
import com.taobao.cli.parameter.mtop.IMEIProtocolParam;

public class IMEIParameterFactory implements MtopParameterFactory {


    @Override
    public HttpParameter getParameter(EncoderContext context) {

        IMEIProtocolParam param = new IMEIProtocolParam();

        param.setSourceObj(null, context);

        param.setValue(param.render());

        return param;
    }
}
