/*
 * Default conversation-list UI hooks for the title view and progress bar, the network warning, the
 * top-item color, search, scroll, per-item custom views, the empty view, lifecycle,
 * pull-to-refresh, rounded heads and the background. Most return 0, false or null, or do nothing.
 * The exceptions are the fixed top color string, pull-to-refresh returning true and the item view
 * type of -1. Search is the only place where one hook feeds another: initSearchData returns
 * whatever enableSearchConversations returns.
 */
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationAdvice2;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationFragmentAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationFragmentBgAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationFragmentLifeCycleAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationItemAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationTitleBarAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomEmptyViewInConversationUIAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomTopConversationBgAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomViewConversationAdvice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.ui.IYWConversationFragment;

public class IMConversationListUI extends BaseAdvice implements
        CustomConversationAdvice2, CustomConversationFragmentAdvice,
        CustomConversationFragmentBgAdvice,
        CustomConversationFragmentLifeCycleAdvice, CustomConversationItemAdvice,
        CustomConversationTitleBarAdvice, CustomEmptyViewInConversationUIAdvice,
        CustomTopConversationBgAdvice, CustomViewConversationAdvice {
    public IMConversationListUI(Pointcut pointcut) {
		super(pointcut);
	}

	/********************************* 群组会话头像定制 ******************************************/
	/**
	 * 群组默认头像
	 *
	 * @return 0表示使用默认头像
	 */
	@Override
	public int getTribeConversationHead(Fragment fragment, YWConversation ywConversation) {
		return 0;
	}

	/**
	 * 自定义会话列表标题
	 * @param fragment 会话Fragment
	 * @param context activity
	 * @param inflater PageFragment的inflater
	 * @return 用户设置的View
	 */
	@Override
	public View getCustomConversationListTitle(Fragment fragment, Context context,
			LayoutInflater inflater) {
		return null;
	}

    /**
     * Empty, so the title progress bar's visibility is left as the caller set it, whatever visible
     * says.
     */
    @Override
    public void setCustomTitleProgressBar(Fragment fragment, View titlebarProgressBar, boolean visible) { }

    @Override
	public boolean needHideTitleView(Fragment fragment) {
		return false;
	}

	@Override
	public boolean needHideNullNetWarn(Fragment fragment) {
		return false;
	}

	@Override
	public String getConversationNameV2(Fragment fragment, YWConversation conversation) {
		return null;
	}

	/**
	 * The only hook here that returns a color as a string rather than a resource id; the same
	 * fixed string comes back on every call.
	 */
	@Override
	public String getCustomTopConversationColor() {
		return "#F7F8FA";
	}

	@Override
	public boolean enableSearchConversations(Fragment fragment) {
		return false;
	}

	@Override
	public boolean initSearchData(Fragment fragment) {
		// Delegates to enableSearchConversations, so a subclass that overrides only that method
		// turns search initialization on as well; with the defaults both are false.
		return enableSearchConversations(fragment);
	}

	@Override
	public boolean onBeginSearch(Fragment fragment) {
		return false;
	}

	@Override
	public View getCustomSearchView(Fragment fragment, View.OnClickListener onSearchOnclickListener) {
		return null;
	}

	/**
	 * 会话列表初始滚动距离
	 * @return 0表示不滚动
	 */
	@Override
	public int getInitScrollDistance(Fragment fragment) {
		return 0;
	}

	/*****************************************数据获取************************************************/
	@Override
	public View getCustomView(Context context, YWConversation mConversation, View convertView,
			ViewGroup parent) {
		// Returns null for every conversation and ignores convertView, as does the empty-view hook
		// below.
		return null;
	}
	 
	@Override
	public View getCustomEmptyViewInConversationUI(Context context) {
		return null;
	}
	/*****************************************会话列表ItemView定制************************************************/
	@Override
	public void onInitFinished(IYWConversationFragment mYWConversationFragment) {
	}

	/**
	 * Zero extra view types here, while getCustomItemViewType returns -1 for each conversation and
	 * getCustomItemView returns null; a subclass adding item types should override all three
	 * together so the count, the type and the view agree.
	 */
	@Override
	public int getCustomItemViewTypeCount() {
		return 0;
	}

	@Override
	public int getCustomItemViewType(YWConversation mConversation) {
		return -1;
	}


	@Override
	public View getCustomItemView(Fragment fragment,
			YWConversation mConversation, View itemRoot, int itemDisplayWidth,
			YWContactHeadLoadHelper mYWContactHeadLoadHelper, ViewGroup parent) {
		return null;
	}


	
	/**
	 * The lifecycle and title-text callbacks are empty, and the TextView passed to
	 * getCustomConversationTitleView is left unchanged.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState, Fragment fragment) {
		
	}

	@Override
	public void onResume(Fragment fragment) {
		
	}

	@Override
	public void onDestroy(Fragment fragment) {
		
	}
	@Override
	public void getCustomConversationTitleView(Fragment fragment,
			YWConversation mConversation, TextView titleView) {
		
	}
	/**
	 * Pull-to-refresh is the one list feature enabled by default.
	 */
	@Override
	public boolean getPullToRefreshEnabled() {
		return true;
	}

	/**
	 * Rounded heads are off and the radius is 0, and the background resource below is 0 too.
	 */
	@Override
	public boolean isNeedRoundRectHead() {
		return false;
	}

    @Override
    public int getRoundRectRadius() {
        return 0;
    }

    @Override
    public int getCustomBackgroundResId() {
        return 0;
    }
}
