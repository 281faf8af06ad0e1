/*
 * Builds the v protocol parameter from the invoked method's Version annotation, using its value as
 * both value and source object.
 */
package com.taobao.cli.parameter.mtop.factory;

import com.taobao.cli.EncoderContext;
import com.taobao.cli.HttpParameter;
import com.taobao.cli.annotation.Version;
import com.taobao.cli.config.MTopProtocolParameters;
import com.taobao.cli.parameter.mtop.MTopProtocolParam;

import java.lang.reflect.Method;

public class VersionParameterFactory implements MtopParameterFactory {

    @Override
    public HttpParameter getParameter(EncoderContext context) {

        Method method = context.getMethod();

        // Unlike the api lookup, only the method is checked, so the method must carry Version or
        // value() throws NullPointerException.
        Version versionAnnotation = method.getAnnotation(Version.class);

        String version = versionAnnotation.value();

        MTopProtocolParam param = new MTopProtocolParam();

        param.setKey(MTopProtocolParameters.V.getName());

        param.setValue(version);

        param.setSourceObj(version, context);

        return param;
    }

}
