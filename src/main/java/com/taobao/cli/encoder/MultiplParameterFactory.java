/*
 * Factory contract that yields several HTTP parameters for one annotation type and source object.
 */
package com.taobao.cli.encoder;

import com.taobao.cli.EncoderContext;
import com.taobao.cli.HttpParameter;

public interface MultiplParameterFactory extends ParameterFactory {

	public HttpParameter[] getParameter(EncoderContext context,Class annonType,Object obj);
	
}
