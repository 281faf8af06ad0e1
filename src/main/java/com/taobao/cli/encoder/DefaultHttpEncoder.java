/*
 * Builds HTTP parameters from the arguments of a proxied method call, one per argument. Each
 * parameter's first annotation decides how its value is rendered. A factory from
 * ParamMappingFactory produces the parameter for that annotation type. When the annotation is a
 * Param, JsonParam or FileParam, its key becomes the parameter key. Each parameter is rendered,
 * collected in argument order and also recorded on the context.
 */
package com.taobao.cli.encoder;

import com.taobao.cli.Encoder;
import com.taobao.cli.EncoderContext;
import com.taobao.cli.HttpParameter;
import com.taobao.cli.annotation.FileParam;
import com.taobao.cli.annotation.JsonParam;
import com.taobao.cli.annotation.Param;
import com.taobao.cli.config.ParamMappingFactory;
import com.taobao.cli.exception.HttpEncoderException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DefaultHttpEncoder implements Encoder {

	/**
	 * 
	 * 该encode实现中，要求方法中的参数需要有annotation进行标记。 通过配置文件类加载 特定的ParameterFactory实现，并执行
	 * ParameterFactory的getParameter方法获取
	 * 
	 * @see ParameterFactory , HttpParameter
	 * 
	 */
	public HttpParameter[] encode(EncoderContext context)
			throws HttpEncoderException {

		Method method = context.getMethod();
		Object[] args = context.getArgs();
		
		
		Annotation[][] anns = method.getParameterAnnotations();
		List<HttpParameter> list = new ArrayList<HttpParameter>();

		// With null args the loop is skipped and an empty array comes back.
		if (args != null) {

			for (int i = 0; i < args.length; i++) {

				// Every argument must carry at least one annotation, because annotations[0] is
				// read without a length check.
				Annotation[] annotations = anns[i];
				ParameterFactory factory = ParamMappingFactory.newInstance();

				// A factory that is not a SingleParameterFactory produces nothing for this
				// argument, so the argument is left out of the result.
				if (factory instanceof SingleParameterFactory) {
					Class paramType = annotations[0].annotationType();
					HttpParameter httpParam = ((SingleParameterFactory) factory)
							.getParameter(context, paramType);
					
					
					if(annotations[0] instanceof Param){
						httpParam.setKey(((Param)annotations[0]).key());
					}
					
					if(annotations[0] instanceof JsonParam){
						httpParam.setKey(((JsonParam)annotations[0]).key());
					}
					
					if(annotations[0] instanceof FileParam){
						httpParam.setKey(((FileParam)annotations[0]).key());
					}
					
					Object value = args[i];
					httpParam.setSourceObj(value, context);

					httpParam.render();
					list.add(httpParam);
					context.addHttpParameter(httpParam);
				}
			}
		}
		
		HttpParameter[] parameters = new HttpParameter[list.size()];
		list.toArray(parameters);
		
		return parameters;
	}

	public Map<String, Object> encode(Object obj, Method m, Object[] args)
			throws HttpEncoderException {
		return null;
	}

}
