/*
 * Dispatches conversation-list customization hooks to the advice from getAdvices(), often with the
 * managed fragment (pointcut) as context. Each method tests that one advice object against a
 * single interface, such as CustomConversationAdvice, CustomConversationAdvice2, the title bar,
 * item-click, ad, search, lifecycle, item-view, background or notify advice. It delegates only on
 * a match. An implementation therefore answers only the hooks whose interfaces it implements. The
 * rest return fixed defaults: null, 0, false, -1, an empty list, true for pull-to-refresh and a
 * color string for the top-conversation background.
 */
package com.alibaba.mobileim.aop.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomAdvAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationAdvice2;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationFragmentAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationFragmentBgAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationFragmentLifeCycleAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationItemAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationItemClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationTitleBarAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomEmptyViewInConversationUIAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomNotifyAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomQianniuConversationUIAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomTopConversationBgAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomViewConversationAdvice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.ui.IYWConversationFragment;
import com.taobao.qui.cell.CeHeadImageView;

import java.util.Collections;
import java.util.List;

/**
 * The type parameter makes pointcut a Fragment, so calls such as pointcut.getActivity() need no
 * cast.
 */
public class ConversationFragmentPointcutManager extends PointcutManager<Fragment> {
	public ConversationFragmentPointcutManager(Fragment pointcut){
		super(pointcut);
	}

	public String getConversationHeadPath(YWConversation mConversation) {
		// Stays null without a CustomConversationAdvice; the advice receives the managed fragment,
		// not a caller-supplied one.
		String path = null;
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationAdvice){
			path = ((CustomConversationAdvice)advices).getConversationHeadPath(pointcut, mConversation);
		}
		return path;
	}

	public int getConversationDefaultHead(YWConversation mConversation) {
		// Android never assigns resource id 0, so the default 0 signals that no custom default
		// head was given.
		int path = 0;
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationAdvice){
			path = ((CustomConversationAdvice)advices).getConversationDefaultHead(pointcut, mConversation);
		}
		return path;
	}
	
	public String getCustomConversationName(YWConversation conversation){
		String name = null;
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationAdvice){
			name = ((CustomConversationAdvice)advices).getConversationName(pointcut, conversation);
		}
		return name;
	}
	
	public String getConversationNameV2(YWConversation conversation){
		String name = null;
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationAdvice){
			name = ((CustomConversationAdvice)advices).getConversationNameV2(pointcut, conversation);
		}
		return name;
	}
	
	/**
	 * Returns nothing, so unlike onItemClick it cannot tell the caller whether the click was
	 * consumed.
	 */
	public void onCustomConversationItemClick(YWConversation conversation) {
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationAdvice){
			((CustomConversationAdvice)advices).onConversationItemClick(pointcut, conversation);
		}
	}

	public List<String> getCustomConversationLongClickMenuList(YWConversation conversation) {
		// Collections.emptyList() is immutable, so callers must copy it before adding items. When
		// the advice is present, its list replaces this unchanged, even if that list is null.
		List<String> list = Collections.emptyList();
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationAdvice){
			list = ((CustomConversationAdvice)advices).getLongClickMenuList(pointcut, conversation);
		}
		return list;
	}

	/**
	 * The fragment parameter is not forwarded; the advice receives pointcut instead.
	 */
	public void onCustomConversationItemLongClick(Fragment fragment, YWConversation conversation, String menuItem) {
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationAdvice){
			((CustomConversationAdvice)advices).onConversationItemLongClick(pointcut, conversation, menuItem);
		}
	}
	
	/**
	 * Unlike onCustomConversationItemClick, this passes the caller's fragment and returns the
	 * advice's boolean, defaulting to false.
	 */
	public boolean onItemClick(Fragment fragment, YWConversation conversation) {
		boolean handled = false;
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationAdvice){
			handled = ((CustomConversationAdvice)advices).onItemClick(fragment, conversation);
		}
		return handled;
	}
	
	public boolean onConversationItemLongClick(Fragment fragment, YWConversation conversation) {
		boolean handled = false;
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationAdvice){
			handled = ((CustomConversationAdvice)advices).onConversationItemLongClick(fragment, conversation);
		}
		return handled;
	}
	
	//获取自定义的会话列表头予以横幅
	public View getCustomConversationListTitle() {
		View titleView = null;
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationTitleBarAdvice){
			// Requires the fragment to be attached, since getActivity() supplies both the activity
			// and, through getSystemService, the inflater handed to the advice.
			Activity activity = pointcut.getActivity();
			 LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 titleView = ((CustomConversationTitleBarAdvice)advices).getCustomConversationListTitle(pointcut, activity, inflater);
		}
		return titleView;
	}

	public void setCustomTitleProgressBar(View view, boolean visibility) {
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationTitleBarAdvice){
			((CustomConversationTitleBarAdvice)advices).setCustomTitleProgressBar(pointcut, view, visibility);
		}
	}
	
	public boolean needHideTitleView(Fragment fragment){
		boolean handled = false;
	    Advice advices = getAdvices();
		if(advices instanceof CustomConversationTitleBarAdvice){
			handled = ((CustomConversationTitleBarAdvice)advices).needHideTitleView(fragment);
		}
		return handled;
	}
	
	public boolean needHideNullNetWarn(Fragment fragment) {
		boolean handled = false;
	    Advice advices = getAdvices();
		if(advices instanceof CustomConversationTitleBarAdvice){
			handled = ((CustomConversationTitleBarAdvice)advices).needHideNullNetWarn(fragment);
		}
		return handled;
	}
	
	/**
	 * Null when no CustomConversationItemClickAdvice is installed or the advice returns no intent
	 * for this conversation.
	 */
	public Intent getConversationItemClickIntent(Fragment fragment, YWConversation conversation){
		Intent intent = null;
	    Advice advices = getAdvices();
		if(advices instanceof CustomConversationItemClickAdvice){
			intent = ((CustomConversationItemClickAdvice)advices).getConversationItemClickIntent(fragment, conversation);
		}
		return intent;
	}
	
	/**
	 * advInit, advShow, advHidden, advPlay and destoryAdv all forward to the same CustomAdvAdvice
	 * and do nothing without it. Only advInit receives the activity and list; the others take no
	 * arguments, so any state they need lives in the advice.
	 */
	public void advInit(Activity activity, ListView mListView){
		Advice advices = getAdvices();
		if(advices instanceof CustomAdvAdvice){
			((CustomAdvAdvice)advices).advInit(activity, mListView);
		}
	}
	
	public void advShow(){
		Advice advices = getAdvices();
		if(advices instanceof CustomAdvAdvice){
			((CustomAdvAdvice)advices).showAdv();
		}
	}
	
	public void advHidden(){
		Advice advices = getAdvices();
		if(advices instanceof CustomAdvAdvice){
			((CustomAdvAdvice)advices).hiddenAdv();
		}
	}
	
	public void advPlay(){
		Advice advices = getAdvices();
		if(advices instanceof CustomAdvAdvice){
			((CustomAdvAdvice)advices).advPlay();
		}
	}
	
	public void destoryAdv(){
		Advice advices = getAdvices();
		if(advices instanceof CustomAdvAdvice){
			((CustomAdvAdvice)advices).destoryAdv();
		}
	}
	
	/**
	 * Reads CustomConversationAdvice2, not CustomConversationAdvice, so an advice implementing
	 * only the latter leaves this at 0.
	 */
	public int getTribeConversationHead(YWConversation mConversation){
		int resID = 0;
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationAdvice2){
			resID = ((CustomConversationAdvice2)advices).getTribeConversationHead(pointcut, mConversation);
		}
		return resID;
	}
	
	/**
	 * Without a CustomTopConversationBgAdvice the fixed string "#F7F8FA" is returned, so null can
	 * only come from the advice itself.
	 */
	public String getCustomTopConversationBgColor(){
		Advice advices = getAdvices();
		if(advices instanceof CustomTopConversationBgAdvice){
			return ((CustomTopConversationBgAdvice)advices).getCustomTopConversationColor();
		}else
			return "#F7F8FA";
	}
	
	/**
	 * The fragment argument is not used; the advice is given pointcut.
	 */
	public boolean enableSearchConversations(Fragment fragment) {
		boolean enableSearch = false;
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationFragmentAdvice){
			enableSearch = ((CustomConversationFragmentAdvice)advices).enableSearchConversations(pointcut);
		}
		return enableSearch;
	}
	
	/**搜索数据初始化*/
	public boolean initSearchData(Fragment mConversationFragment) {
		// The initial true is always overwritten. With a CustomConversationFragmentAdvice, the
		// advice's own result is used. Without it, enableSearchConversations runs the same
		// instanceof test and so yields false. Example: an advice that is only a
		// CustomConversationAdvice makes this return false.
		boolean isInit = true;
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationFragmentAdvice){
			isInit = ((CustomConversationFragmentAdvice)advices).initSearchData(pointcut);
		}else {
			isInit = enableSearchConversations(mConversationFragment);
		}
		return isInit;
	}

	/**开始搜索，调起自定义搜索页面*/
	public boolean onBeginSearch(Fragment mConversationFragment) {
		// False when no CustomConversationFragmentAdvice is installed or its onBeginSearch returns
		// false.
		boolean handled = false;
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationFragmentAdvice){
			handled = ((CustomConversationFragmentAdvice)advices).onBeginSearch(pointcut);
		}
		return handled;
	}

	/**返回自定义搜索视图*/
	public View getCustomSearchView(Fragment fragment, View.OnClickListener searchListener) {
		View mCommonSearchView = null;
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationFragmentAdvice){
			mCommonSearchView = ((CustomConversationFragmentAdvice)advices).getCustomSearchView(fragment, searchListener);
		}
		return mCommonSearchView;
	}

	/**会话列表自定义的初始偏移值 */
	public int getInitScrollDistance(Fragment fragment) {
	    // Defaults to 0 without a CustomConversationFragmentAdvice.
	    int value = 0;
	    Advice advices = getAdvices();
	    if(advices instanceof CustomConversationFragmentAdvice){
	    	value = ((CustomConversationFragmentAdvice)advices).getInitScrollDistance(fragment);
	    }
	    return value;
	}
	
	public View getCustomConversationView(Context context, YWConversation conversation, View view, ViewGroup parent){
		// The recycled view and parent are passed straight to the advice; null is returned when no
		// CustomViewConversationAdvice is installed.
		View returnView = null;
	    Advice advices = getAdvices();
	    if(advices instanceof CustomViewConversationAdvice){
	    	returnView = ((CustomViewConversationAdvice)advices).getCustomView(context, conversation, view, parent);
	    }
	    return returnView;
	}

	/**
	 * onActivityCreated_, onResume_, onDestroy_ and onInitFinished forward to a
	 * CustomConversationFragmentLifeCycleAdvice and do nothing otherwise. The caller decides when
	 * each is invoked.
	 */
	public void onActivityCreated_(Bundle savedInstanceState, Fragment fragment) {
		Advice advices = getAdvices();
	    if(advices instanceof CustomConversationFragmentLifeCycleAdvice){
	    	((CustomConversationFragmentLifeCycleAdvice)advices).onActivityCreated(savedInstanceState, fragment);
	    }
	}
	
	public void onResume_(Fragment fragment) {
		Advice advices = getAdvices();
	    if(advices instanceof CustomConversationFragmentLifeCycleAdvice){
	    	((CustomConversationFragmentLifeCycleAdvice)advices).onResume(fragment);
	    }
	}
	
	public void onDestroy_(Fragment fragment) {
		Advice advices = getAdvices();
	    if(advices instanceof CustomConversationFragmentLifeCycleAdvice){
	    	((CustomConversationFragmentLifeCycleAdvice)advices).onDestroy(fragment);
	    }
	}
	
	/**
	 * Takes the IYWConversationFragment interface rather than a Fragment and passes it through as
	 * given.
	 */
	public void onInitFinished(IYWConversationFragment fragment){
		Advice advices = getAdvices();
	    if(advices instanceof CustomConversationFragmentLifeCycleAdvice){
	    	((CustomConversationFragmentLifeCycleAdvice)advices).onInitFinished(fragment);
	    }
	}
	
	public View getCustomEmptyViewInConversationUI(Context context){
		View view = null;
		Advice advices = getAdvices();
		if(advices instanceof CustomEmptyViewInConversationUIAdvice){
			view = ((CustomEmptyViewInConversationUIAdvice)advices).getCustomEmptyViewInConversationUI(context);
		}
		return view;
	}
	
	
	public int getCustomItemViewTypeCount() {
		// Zero extra view types without a CustomConversationItemAdvice. This count works together
		// with getCustomItemViewType and getCustomItemView on the same advice.
		int num = 0;
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationItemAdvice){
			num = ((CustomConversationItemAdvice)advices).getCustomItemViewTypeCount();
		}
		return num;
	}

	public int getCustomItemViewType(YWConversation conversation) {
		// The default is -1 rather than 0, so "no custom type" cannot be confused with a valid
		// type index 0.
		int index = -1;
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationItemAdvice){
			index = ((CustomConversationItemAdvice)advices).getCustomItemViewType(conversation);
		}
		return index;
	}

	public View getCustomItemView(Fragment fragment, YWConversation conversation, View view,
			int itemType, YWContactHeadLoadHelper headLoadHelper, ViewGroup viewGroup) {
		// Receives the itemType chosen by getCustomItemViewType, plus the recycled view and head
		// loader; stays null without a CustomConversationItemAdvice.
		View customView = null;
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationItemAdvice){
			customView = ((CustomConversationItemAdvice)advices).getCustomItemView(
					fragment, conversation, view, itemType, headLoadHelper, viewGroup);
		}
		return customView;
	}

	public void getCustomConversationTitleView(Fragment fragment,
												YWConversation conversation, TextView title) {
		// Returns nothing; the advice can act only through the supplied TextView.
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationItemAdvice){
			((CustomConversationItemAdvice)advices).getCustomConversationTitleView(fragment, conversation, title);
		}
	}
	
	public boolean getPullToRefreshEnabled(){
		// The one boolean hook here that defaults to true. Pull-to-refresh stays enabled unless a
		// CustomConversationAdvice2 returns false.
		boolean result = true;
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationAdvice2){
			result = ((CustomConversationAdvice2)advices).getPullToRefreshEnabled();
		}
		return result;
	}

	public int getCustomBackgroundResId() {
		// 0 means no custom background resource.
		int resId = 0;
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationFragmentBgAdvice){
			resId = ((CustomConversationFragmentBgAdvice)advices).getCustomBackgroundResId();
		}
		return resId;
	}
	
	/**
	 * 是否需要圆角头像
	 * @return true：圆角，false：不做特殊处理
	 */
	public boolean isNeedRoundRectHead(){
		boolean result = false;
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationAdvice2){
			result = ((CustomConversationAdvice2)advices).isNeedRoundRectHead();
		}
		return result;
	}
	/**
	 * 圆角矩形半径
	 * @return
	 */
	public int getRoundRectRadius(){
		// Defaults to 0, just as isNeedRoundRectHead defaults to false; both read the same
		// CustomConversationAdvice2.
		int radius = 0;
		Advice advices = getAdvices();
		if(advices instanceof CustomConversationAdvice2){
			radius = ((CustomConversationAdvice2)advices).getRoundRectRadius();
		}
		return radius;
	}
	
	public boolean handleMyComputerConversationUIHead(CeHeadImageView view, YWMessage message,
			String filePath, YWConversation mConversation, Fragment fragment) {
		// True only when a CustomQianniuConversationUIAdvice returns true from
		// handleMyComputerConversationUIHead.
		boolean handle = false;
		Advice advices = getAdvices();
		if(advices instanceof CustomQianniuConversationUIAdvice){
			handle = ((CustomQianniuConversationUIAdvice)advices).handleMyComputerConversationUIHead(
					view, message, filePath, mConversation, fragment);
		}
		return handle;
	}
	
	/**
	 * 返回对应的PC端的在线view
	 * @param context
	 * @return
	 */
	public View getCustomPCOnlineNotifyView(Context context){
		View view = null;
		Advice advices = getAdvices();
		if(advices instanceof CustomNotifyAdvice){
			view = ((CustomNotifyAdvice)advices).getPCOnlineNotifyView(context);
		}
		return view;
	}
	
	/**
	 * Uses the same CustomNotifyAdvice as getCustomPCOnlineNotifyView but calls
	 * getMsgNotifyAlertView; null without that advice.
	 */
	public View getNotifyAlertView(Context context) {
		View view = null;
		Advice advices = getAdvices();
		if(advices instanceof CustomNotifyAdvice){
			view = ((CustomNotifyAdvice)advices).getMsgNotifyAlertView(context);
		}
		return view;
	}
}
