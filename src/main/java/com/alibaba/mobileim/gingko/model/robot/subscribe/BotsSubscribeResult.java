package com.alibaba.mobileim.gingko.model.robot.subscribe;

import java.util.List;

/**
 * The bots that the user has subscribed to.
 */
public class BotsSubscribeResult {

	private List<Result> result;

	public List<Result> getResult() {
		return result;
	}
}
