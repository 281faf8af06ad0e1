/*
 * Creates the sign parameter without rendering it, leaving the signature to the first render()
 * call, which reads the other parameters then in the context.
 */
package com.taobao.cli.parameter.mtop.factory;

import com.taobao.cli.EncoderContext;
import com.taobao.cli.HttpParameter;
import com.taobao.cli.parameter.mtop.SignProtocolParam;

public class SignParameterFactory implements MtopParameterFactory {

    @Override
    public HttpParameter getParameter(EncoderContext context) {

        SignProtocolParam param = new SignProtocolParam();

        param.setSourceObj(null, context);

        return param;
    }
}
