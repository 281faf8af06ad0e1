/*
 * Creates client proxies for an interface whose calls go out over HTTP as MTop requests. Each
 * getBean call wires a fresh encoder, JSON decoder, invoker and connection into a new proxy. The
 * URL and HTTP method held here are handed to the invoker at that moment, so later setter calls
 * affect only proxies built afterwards.
 */
package com.taobao.cli.factory;

import com.taobao.cli.Decoder;
import com.taobao.cli.HttpRPCBeanFactory;
import com.taobao.cli.HttpRPCInvocationHandler;
import com.taobao.cli.ProxyGenerator;
import com.taobao.cli.conn.AndroidHttpConnection;
import com.taobao.cli.decoder.JsonObjectDecoder;
import com.taobao.cli.encoder.MTopHttpEncoder;
import com.taobao.cli.invoker.DefaultHttpInvoker;
import com.taobao.cli.invoker.HttpMethod;

import java.lang.reflect.InvocationHandler;

public class MTopHttpBeanFactoryV2 implements HttpRPCBeanFactory {

	private HttpMethod httpMethod; 

	private String url;

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}
	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	public MTopHttpBeanFactoryV2(){
		url = "http://api.m.vendor.example/rest/api3.do";
	}

	public Object getBean(Class clz) {
		ProxyGenerator rpc = new ProxyGenerator();

		MTopHttpEncoder encoder = new MTopHttpEncoder();
		Decoder decoder = new JsonObjectDecoder();
		DefaultHttpInvoker invoker = new DefaultHttpInvoker();

		// A null method leaves the invoker's own default. A null URL leaves its link unset, so the
		// target comes from @URL annotations instead.
		if(httpMethod != null)
			invoker.setHttpMethod(httpMethod);

		if(url != null)
			invoker.setURL(url);

		invoker.setHttpEncoder(encoder);
		invoker.setDecoder(decoder);

		AndroidHttpConnection conn = new AndroidHttpConnection();
		invoker.setConn(conn);
		InvocationHandler handler = new HttpRPCInvocationHandler(invoker);
		rpc.setHandler(handler);

		return rpc.getBean(clz);
	}

	public static MTopHttpBeanFactoryV2 getInstance(){
		return new MTopHttpBeanFactoryV2();
	}
}
