/*
 * Factory contract that yields one HTTP parameter for an annotation type and call context.
 */
package com.taobao.cli.encoder;

import com.taobao.cli.EncoderContext;
import com.taobao.cli.HttpParameter;

public interface SingleParameterFactory extends ParameterFactory {
	public HttpParameter getParameter(EncoderContext context,Class annonType);
}
