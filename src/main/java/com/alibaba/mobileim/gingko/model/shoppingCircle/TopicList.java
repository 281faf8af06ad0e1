package com.alibaba.mobileim.gingko.model.shoppingCircle;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the user's favoured topics and how many topics the user favours in all.
 */
public class TopicList {
	private List<TopicItem> topics = new ArrayList<TopicItem>();
	private long favTopicCount;

	public List<TopicItem> getTopics() {
		return topics;
	}

	public long getFavTopicCount() {
		return favTopicCount;
	}

	public void setFavTopicCount(long favTopicCount) {
		this.favTopicCount = favTopicCount;
	}
}
