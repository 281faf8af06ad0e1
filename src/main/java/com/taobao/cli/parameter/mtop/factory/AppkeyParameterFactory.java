/*
 * Creates the app-key parameter bound to the context and renders it at once, so the app key is
 * read from SecurityInfo when the factory runs.
 */
package com.taobao.cli.parameter.mtop.factory;

import com.taobao.cli.EncoderContext;
import com.taobao.cli.HttpParameter;
import com.taobao.cli.parameter.mtop.AppKeyProtocolParam;

public class AppkeyParameterFactory implements MtopParameterFactory {

    @Override
    public HttpParameter getParameter(EncoderContext context) {

        AppKeyProtocolParam param = new AppKeyProtocolParam();

        param.setSourceObj(null, context);

        param.setValue(param.render());

        return param;
    }
}
