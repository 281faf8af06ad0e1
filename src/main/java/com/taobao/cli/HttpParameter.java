package com.taobao.cli;

/**
 * One key/value pair of a request. The value is made from the source object by render().
 */
public interface HttpParameter {

	public String getKey();

	public void setKey(String key);

	public String getValue();

	public void setValue(String value);

	public Object getSourceObj();

	public void setSourceObj(Object sourceObj, EncoderContext context);

	public String render();

	public boolean isRender();
}
