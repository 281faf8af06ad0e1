package com.alibaba.mobileim.ui.shoppingCircle;

/**
 * Implemented by the activity hosting these fragments. The tags used are "my_favor_goods",
 * "my_favor_topics" and "my_share".
 */
public interface OnTitleNumberChangedListener {
	
	/**
	 * 动态更改标题上的数字
	 * 
	 * @param tag
	 *            表示更改哪一个标题的数字
	 * @param number
	 *            表示该标题需要修改的数字 (long)
	 */
	public void onTitleNumberChanged(String tag, long number);
}
