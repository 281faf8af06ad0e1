/*
 * Supplies default head image resource ids for single, tribe and room chats, plus round-rect head
 * settings. Each value is read from the advice returned by getAdvices() when it is a
 * CustomChattingDefaultHeadAdvice. Without that advice, every method returns 0 or false.
 */
package com.alibaba.mobileim.aop.internal;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingDefaultHeadAdvice;

public class IMDefaultHeadImagePointcutManager extends PointcutManager {
	public IMDefaultHeadImagePointcutManager(Object pointcut) {
		super(pointcut);
	}

	/**
	 * 返回单聊默认头像
	 * @return
     */
	public int getDefaultHeadImageResId(){
		// Android never assigns resource id 0, so 0 signals that no custom head is set.
		int defaultResId = 0;
		Advice advices = getAdvices();
		if(advices instanceof CustomChattingDefaultHeadAdvice){
			defaultResId = ((CustomChattingDefaultHeadAdvice)advices).getDefaultHeadImageResId();
		}
		return defaultResId;
	}

	/**
	 * 返回群聊默认头像
	 * @return
     */
	public int getDefaultTribeHeadImageResId(){
		int defaultResId = 0;
		Advice advices = getAdvices();
		if(advices instanceof CustomChattingDefaultHeadAdvice){
			defaultResId = ((CustomChattingDefaultHeadAdvice)advices).getDefaultTribeHeadImageResId();
		}
		return defaultResId;
	}

	/**
	 * 返回聊天室默认头像
	 * @return
     */
	public int getDefaultRoomHeadImageResId(){
		int defaultResId = 0;
		Advice advices = getAdvices();
		if(advices instanceof CustomChattingDefaultHeadAdvice){
			defaultResId = ((CustomChattingDefaultHeadAdvice)advices).getDefaultRoomHeadImageResId();
		}
		return defaultResId;
	}

	/**
	 * 是否需要对头像进行圆角矩形处理
	 * @return
	 */
	public boolean isNeedRoundRectHead(){
		// Without the advice this stays false, and getRoundRectRadius returns 0, so no rounding
		// settings are supplied.
		boolean result = false;
		Advice advices = getAdvices();
		if(advices instanceof CustomChattingDefaultHeadAdvice){
			result = ((CustomChattingDefaultHeadAdvice)advices).isNeedRoundRectHead();
		}
		return result;
	}

	/**
	 * 圆角矩形半径
	 * @return
     */
	public int getRoundRectRadius(){
		int radius = 0;
		Advice advices = getAdvices();
		if(advices instanceof CustomChattingDefaultHeadAdvice){
			radius = ((CustomChattingDefaultHeadAdvice)advices).getRoundRectRadius();
		}
		return radius;
	}

}
