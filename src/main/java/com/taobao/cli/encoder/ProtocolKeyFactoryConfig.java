package com.taobao.cli.encoder;

/**
 * One line of the parameter sort config: a protocol key and the factory that makes its parameter.
 */
public class ProtocolKeyFactoryConfig {

	private String key;
	private ParameterFactory factory;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public ParameterFactory getFactory() {
		return factory;
	}

	public void setFactory(ParameterFactory factory) {
		this.factory = factory;
	}
}
