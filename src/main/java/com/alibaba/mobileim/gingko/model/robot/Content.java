package com.alibaba.mobileim.gingko.model.robot;

/**
 * One text item of a chat robot reply.
 */
public class Content {

	private String content;

	public String getContent() {
		return content;
	}
}
