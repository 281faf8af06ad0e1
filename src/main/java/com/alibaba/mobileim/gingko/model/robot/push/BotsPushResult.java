package com.alibaba.mobileim.gingko.model.robot.push;

import java.util.List;

/**
 * The push channels of a bot.
 */
public class BotsPushResult {

	private List<Result> result;

	public List<Result> getResult() {
		return result;
	}
}
