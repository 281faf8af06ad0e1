/*
 * Handles four scroll notifications: scroll up, scroll down, reached the top and reached the
 * bottom. Each handler looks up the page parameter and returns an ActionResult marked successful,
 * with no intent or data attached.
 */
package com.alibaba.mobileim.gingko.plugin.action.api;

import android.content.Context;

import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;

import java.util.Map;

public class ScrollEvent {

	/**
	 * Parameter key under which callers pass the page that a scroll event belongs to.
	 */
	public static final String EVENT_PAGE = "page";
	public static final String EVENT_PAGE_LS_TOPIC = "lstopic";
	/**
	 * Event type names for the four scroll cases, each matching one handler below.
	 */
	public static final String EVENT_TYPE_ON_SCROLL_UP = "eventTypeOnScrollUp";
	public static final String EVENT_TYPE_ON_SCROLL_DOWN = "eventTypeOnScrollDown";
	public static final String EVENT_TYPE_SCROLL_TO_THE_TOP = "eventTypeScrollToTheTop";
	public static final String EVENT_TYPE_SCROLL_TO_THE_BOTTOM = "eventTypeScrollToTheBottom";
	
	
	@WANGWANG
	@WANGX
	public ActionResult onscrollup(Context context, Map<String, String> params) {
		ActionResult actionResult = new ActionResult();
		actionResult.setSuccess(true);
		String page = params.get(EVENT_PAGE);
		return actionResult;
	}

	@WANGWANG
	@WANGX
	public ActionResult onscrolldown(Context context, Map<String, String> params) {
		ActionResult actionResult = new ActionResult();
		actionResult.setSuccess(true);
		String page = params.get(EVENT_PAGE);
		return actionResult;
	}

	@WANGWANG
	@WANGX
	public ActionResult scrolltothetop(Context context, Map<String, String> params) {
		ActionResult actionResult = new ActionResult();
		actionResult.setSuccess(true);
		String page = params.get(EVENT_PAGE);
		return actionResult;
	}
	
	@WANGWANG
	@WANGX
	public ActionResult scrolltothebottom(Context context, Map<String, String> params) {
		ActionResult actionResult = new ActionResult();
		actionResult.setSuccess(true);
		String page = params.get(EVENT_PAGE);
		return actionResult;
	}
}
