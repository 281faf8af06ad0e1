/*
 * Holds shareable ShoppingTopic lists grouped under Long keys; the map starts empty, so getDataMap
 * returns non-null unless setDataMap is given null.
 */
package com.alibaba.mobileim.gingko.model.shoppingCircle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GwqCanShareTopicResponse {
	private Map<Long, List<ShoppingTopic>> dataMap = new HashMap<Long, List<ShoppingTopic>>();

	public Map<Long, List<ShoppingTopic>> getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map<Long, List<ShoppingTopic>> dataMap) {
		this.dataMap = dataMap;
	}
	
}
