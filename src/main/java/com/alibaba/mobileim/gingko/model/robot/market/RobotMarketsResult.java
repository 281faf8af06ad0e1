package com.alibaba.mobileim.gingko.model.robot.market;

import java.util.List;

/**
 * The bots offered in the bot market.
 */
public class RobotMarketsResult {

	private List<Result> result;

	public List<Result> getResult() {
		return result;
	}
}
