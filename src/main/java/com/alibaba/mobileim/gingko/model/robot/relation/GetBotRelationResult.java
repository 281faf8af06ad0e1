package com.alibaba.mobileim.gingko.model.robot.relation;

import com.alibaba.mobileim.gingko.model.robot.subscribe.Result;

/**
 * The user's subscription relation to one bot.
 */
public class GetBotRelationResult {

	private Result result;

	public Result getResult() {
		return result;
	}
}
