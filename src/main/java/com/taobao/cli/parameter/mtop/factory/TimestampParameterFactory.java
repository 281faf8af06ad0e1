/*
 * Supplies the t parameter, reusing a TimeProtocolParam already in the context's parameter list so
 * one request carries a single timestamp.
 */
package com.taobao.cli.parameter.mtop.factory;

import com.taobao.cli.EncoderContext;
import com.taobao.cli.HttpParameter;
import com.taobao.cli.parameter.mtop.TimeProtocolParam;

import java.util.List;

public class TimestampParameterFactory implements MtopParameterFactory {

    @Override
    public HttpParameter getParameter(EncoderContext context) {

            List<HttpParameter> params = context.getHttpParameters();

            TimeProtocolParam param = findTimestampParameter(params);

            // Only a newly created parameter is rendered here; a reused one keeps whatever value
            // it already has.
            if (param == null) {

                param = new TimeProtocolParam();

                param.setSourceObj(null, context);

                param.setValue(param.render());
            }

            return param;
    }

    /**
     * Returns the first TimeProtocolParam in list order, or null when there is none.
     */
    private TimeProtocolParam findTimestampParameter(List<HttpParameter> params) {

        TimeProtocolParam param;

        for (int i = 0; i < params.size(); i++) {
            if (params.get(i) instanceof TimeProtocolParam) {
                param = (TimeProtocolParam) params.get(i);
                return param;
            }
        }

        return null;
    }
}
