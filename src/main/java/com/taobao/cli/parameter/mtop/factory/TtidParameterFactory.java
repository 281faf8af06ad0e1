/*
 * Creates the ttid parameter and renders it immediately; when SecurityInfo has no ttid the factory
 * returns null, so no ttid parameter is produced.
 */
package com.taobao.cli.parameter.mtop.factory;

import com.taobao.cli.EncoderContext;
import com.taobao.cli.HttpParameter;
import com.taobao.cli.parameter.mtop.TtidProtocolParam;

public class TtidParameterFactory implements MtopParameterFactory {

    @Override
    public HttpParameter getParameter(EncoderContext context) {

        TtidProtocolParam param = new TtidProtocolParam();

        param.setSourceObj(null, context);

        String ttid = param.render();

        param.setValue(ttid);

        if (ttid == null) {
            param = null;
        }

        return param;
    }
}
