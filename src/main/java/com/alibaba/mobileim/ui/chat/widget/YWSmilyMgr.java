package com.alibaba.mobileim.ui.chat.widget;

import com.alibaba.mobileim.fundamental.model.YWIMSmiley;
import com.alibaba.mobileim.utility.IMSmilyCache;

/**
 * The panels of the smiley board.
 */
public class YWSmilyMgr {

	/**
	 * Adds a panel after those shown, e.g. an expression package.
	 */
	public static void addNewSmiley(YWIMSmiley smiley) {
		IMSmilyCache cache = IMSmilyCache.getInstance();
		synchronized (cache) {
			cache.getSmileyList().add(smiley);
		}
		cache.initCache();
	}
}
