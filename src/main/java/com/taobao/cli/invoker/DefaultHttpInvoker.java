/*
 * Performs one HTTP call for a proxied method. It resolves the target URL and HTTP verb, encodes
 * the arguments into parameters, sends the request over the connection and decodes the body.
 * Encoder, decoder and connection must be set before invoke is called. A non-200 status, or an
 * encoder that is not a DefaultHttpEncoder, yields null rather than an exception.
 */
package com.taobao.cli.invoker;

import com.taobao.cli.Decoder;
import com.taobao.cli.DefaultEncoderContext;
import com.taobao.cli.Encoder;
import com.taobao.cli.EncoderContext;
import com.taobao.cli.HttpParameter;
import com.taobao.cli.HttpRequest;
import com.taobao.cli.Invoker;
import com.taobao.cli.annotation.HttpMethodType;
import com.taobao.cli.annotation.URL;
import com.taobao.cli.conn.AndroidHttpConnection;
import com.taobao.cli.encoder.DefaultHttpEncoder;
import com.taobao.cli.exception.DecodeException;
import com.taobao.cli.exception.EncodeException;
import com.taobao.cli.exception.InvokeException;
import com.taobao.cli.util.TaoLog;

import java.lang.reflect.Method;

public class DefaultHttpInvoker implements Invoker {
	
	private static final String TAG = "DefaultHttpInvoker";
	private AndroidHttpConnection conn; 
	
	/*
	 * default Method
	 */
	private HttpMethod httpMethod = HttpMethod.POST;
	
	private Decoder decoder;
	
	public Encoder getHttpEncoder() {
		return encoder;
	}

	public void setHttpEncoder(Encoder httpEncoder) {
		this.encoder = httpEncoder;
	}

	private Encoder encoder;
	private String link;
	public AndroidHttpConnection getConn() {
		return conn;
	}

	public void setConn(AndroidHttpConnection conn) {
		this.conn = conn;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	/**
	 * @return the decoder
	 */
	public Decoder getDecoder() {
		return decoder;
	}

	/**
	 * @param decoder
	 *            the decoder to set
	 */
	public void setDecoder(Decoder decoder) {
		this.decoder = decoder;
	}

	protected String getURL(Object obj, Method method, Object[] args) {
		if (link == null) {
			URL url = method.getAnnotation(URL.class);
			if (url == null) {
				Class caller = method.getDeclaringClass();
				url = (URL) caller.getAnnotation(URL.class);
			}
			return url.link();
		} else {
			return link;
		}
	}

	/**
	 * The method annotation beats the type annotation, and either beats the configured default, so
	 * setHttpMethod only acts as a fallback. The annotation value must match an HttpMethod
	 * constant name exactly, e.g. "POST"; any other text makes valueOf throw
	 * IllegalArgumentException.
	 */
	protected HttpMethod getMethod(Method method) {

		HttpMethodType methodType = method.getAnnotation(HttpMethodType.class);
		if (methodType == null) {
			Class caller = method.getDeclaringClass();
			methodType = (HttpMethodType) caller
					.getAnnotation(HttpMethodType.class);
		}

		HttpMethod httpMethod = null;
		
		if (methodType != null) {
			String typeValue = methodType.value();
			httpMethod = HttpMethod.valueOf(typeValue);
		}else{
			httpMethod = this.httpMethod;
		}

		return httpMethod;
	}

	public Object invoke(Object obj, Method method, Object[] args)
			throws InvokeException,EncodeException,DecodeException {

		Object result = null;
		EncoderContext context = new DefaultEncoderContext(obj, method, args);
		String link = this.getURL(obj, method, args);
		HttpMethod httMethod = this.getMethod(method);
		
		
		HttpRequest request = null;
		// The subclass check also admits MTopHttpEncoder, so the MTop ordering applies when that
		// encoder is set.
		if(encoder instanceof DefaultHttpEncoder){
			
			HttpParameter[] params = encoder.encode(context);
			request = new HttpRequest(httMethod, link, params);
		}
		
		if(request == null){
			TaoLog.Loge(TAG,"request is null");
			return null;
		}

		// send is expected to attach the response to the request; its data is read before the
		// status is checked.
		this.conn.send(request);
		byte[] resp = request.getHttpRespone().getData();
		
		if(request.getHttpRespone().getStatusCode() == 200){
			result = this.decoder.decode(resp, method);
		}
		return result;
	}
	
	
	
	public void setURL(String url){
		this.link = url;
	}

}
