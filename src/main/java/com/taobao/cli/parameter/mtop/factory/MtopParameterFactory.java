/*
 * Contract for factories that each build one parameter from an encoder context; several
 * implementations may return null.
 */
package com.taobao.cli.parameter.mtop.factory;

import com.taobao.cli.EncoderContext;
import com.taobao.cli.HttpParameter;
import com.taobao.cli.encoder.ParameterFactory;

public interface MtopParameterFactory extends ParameterFactory {

    HttpParameter getParameter(EncoderContext context);
}
