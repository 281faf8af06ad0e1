package com.alibaba.mobileim.gingko.model.robot;

/**
 * Answer to saving a bot subscription; its presence means the save went through.
 */
public class SubscribeResult {

	private boolean result;
}
