package com.alibaba.mobileim.fundamental.widget.image.feature.load.bigimage;

/**
 * What HighDefinitionImageLoadFeature needs to fetch a chat picture: the message, which size of
 * the picture, and whose it is.
 */
public class HighDefinitionInnerData {

	public long id;
	public int type;
	public String longUserId;
}
