/*
 * Creates the JSON data parameter only for methods annotated with MTopParam, keyed by the
 * annotation's key.
 */
package com.taobao.cli.parameter.mtop.factory;

import com.taobao.cli.EncoderContext;
import com.taobao.cli.HttpParameter;
import com.taobao.cli.annotation.MTopParam;
import com.taobao.cli.parameter.mtop.MTopParameter;

import java.lang.reflect.Method;

public class DataParameterFactory implements MtopParameterFactory {


    @Override
    public HttpParameter getParameter(EncoderContext context) {

        MTopParameter parameter = null;

        Method method = context.getMethod();

        MTopParam mtopParam = method.getAnnotation(MTopParam.class);

        if (mtopParam != null) {
            parameter = new MTopParameter();

            parameter.setSourceObj(null, context);

            if (mtopParam != null) {
                parameter.setKey(mtopParam.key());
            }

            // Rendering here snapshots the context's parameters; because render() caches a
            // non-null result, parameters added later are not in the JSON.
            parameter.setValue(parameter.render());
        }

        return parameter;
    }
}
