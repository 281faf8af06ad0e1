package com.alibaba.mobileim.gingko.presenter.trade;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface ITradePhraseManager {
	
	/**
	 * Values for getTradePhrases' phraseState: 0, 1 and 2 are the three stages of a trade.
	 */
	public static final int PHRASE_PRE_STATE = 0;
	
	public static final int PHRASE_ONGO_STATE = 1;
	
	public static final int PHRASE_AFTER_STATE = 2;
	
  	/**
	 * 获取客服快捷语
	 * @param phraseState 快捷语阶段{@link ITradePhraseManager#PHRASE_PRE_STATE},{@link ITradePhraseManager#PHRASE_ONGO_STATE},{@link ITradePhraseManager#PHRASE_AFTER_STATE}
	 * @param start 起始位置
	 * @param end 结束位置
	 * @param phraseType 快捷语类型
	 * @param phraseCallback 回调
	 */
	void getTradePhrases(int phraseState, int start, int end, int phraseType,
			final IWxCallback phraseCallback);
	
}
