/*
 * Creates the api protocol parameter from the API annotation, whose name becomes both the value
 * and the source object, under the fixed api key.
 */
package com.taobao.cli.parameter.mtop.factory;

import com.taobao.cli.EncoderContext;
import com.taobao.cli.HttpParameter;
import com.taobao.cli.annotation.API;
import com.taobao.cli.config.MTopProtocolParameters;
import com.taobao.cli.parameter.mtop.MTopProtocolParam;
import com.taobao.cli.util.TaoLog;

import java.lang.reflect.Method;

public class ApiParameterFactory implements MtopParameterFactory {

    private static final String TAG = "ApiParameterFactory";

    @Override
    public HttpParameter getParameter(EncoderContext context) {

        MTopProtocolParam param = null;

        Method method = context.getMethod();

        // The annotation on the method wins; the declaring class's annotation is used only when
        // the method has none.
        API api = method.getAnnotation(API.class);

        if (api == null) {

            Class<?> cls = method.getDeclaringClass();

            api = cls.getAnnotation(API.class);
        }

        if (api == null) {
            // With neither annotation the error is logged and null is returned, so no api
            // parameter is produced.
            TaoLog.Loge(TAG, "API IS NULL");
        } else {
            String apiName = api.name();
            param = new MTopProtocolParam();

            param.setValue(apiName);

            param.setKey(MTopProtocolParameters.API.getName());

            param.setSourceObj(apiName, context);
        }
        return param;
    }
}
