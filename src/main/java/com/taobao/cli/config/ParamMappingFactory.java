package com.taobao.cli.config;

import com.taobao.cli.EncoderContext;
import com.taobao.cli.HttpParameter;
import com.taobao.cli.annotation.FileParam;
import com.taobao.cli.annotation.JsonParam;
import com.taobao.cli.encoder.ParameterFactory;
import com.taobao.cli.encoder.SingleParameterFactory;
import com.taobao.cli.parameter.AbstractHttpParameter;
import com.taobao.cli.parameter.DefaultHttpParameter;
import com.taobao.cli.parameter.FileHttpParameter;
import com.taobao.cli.util.JsonUtil;

/**
 * Maps the annotation of an argument to the kind of parameter made for it: FileParam to a file,
 * JsonParam to JSON text, anything else (Param) to the argument's text.
 */
public class ParamMappingFactory implements SingleParameterFactory {

	public static ParameterFactory newInstance() {
		return new ParamMappingFactory();
	}

	public HttpParameter getParameter(EncoderContext context, Class annonType) {
		if (annonType == FileParam.class) {
			return new FileHttpParameter();
		}
		if (annonType == JsonParam.class) {
			return new AbstractHttpParameter() {
				@Override
				public String _render() {
					return sourceObj == null ? null : JsonUtil.createJson(sourceObj);
				}
			};
		}
		return new DefaultHttpParameter();
	}
}
