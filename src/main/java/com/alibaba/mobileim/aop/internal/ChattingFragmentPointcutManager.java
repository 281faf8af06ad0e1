/*
 * Relays the chat fragment's customization hooks to whatever advice object getAdvices() returns,
 * with one public method per hook. Each method looks the advice up afresh, tests with instanceof
 * whether it implements the interface that owns the hook, and then forwards its arguments (often
 * with a fragment) to it. Otherwise it returns a fixed default, so a null advice, or one that
 * implements none of the interfaces, leaves the caller's built-in behaviour in charge. The only
 * state is the Fragment given to the constructor and read back as the inherited pointcut field,
 * and no call order is enforced here. Most boolean hooks default to false; showDefaultBarItems,
 * enableDoubleClickEnlargeMessageText and needAlignReplyBar default to true.
 */
package com.alibaba.mobileim.aop.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.custom.IMChattingBizService;
import com.alibaba.mobileim.gingko.model.goods.GoodsInfo;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.aop.model.YWInputViewPlugin;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomAdvancedChattingTitleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomAudioModeAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingActivityResultAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingBackgroundAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingBubbleStyleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingCommonTips;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingCustomViewAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingFragmentCommonAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingMessageItemAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingReplyBarAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingReplyBarItemAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingReplyBarItemAdvice2;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingReplyBarOperationAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingSystemTipsLayoutAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingTextColorAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingTitleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingTouchEventAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomFavorGoodsAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomFragmentLifeCycleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomGoodsFocusAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomImagePreviewTitleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomLoadAsynTaskAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomMessageAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomMessageClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomMessageSendAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomMessageViewWithoutHeadAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomOpenH5PageAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomQianniuChattingUIAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomSendMessageWhenOpenChattingAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomTemplateMessageClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomUrlViewAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomerReplyBarSenderMessageAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.OnBuyGoodsClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.OnEmailClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.OnEventAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.OnNumberClickAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.OnUrlClickChattingAdvice;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.kit.chat.ChattingDetailAdapter;
import com.alibaba.mobileim.kit.chat.presenter.ChattingDetailPresenter;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.wxlib.util.SysUtil;

import java.util.List;

/**
 * Binds PointcutManager to Fragment. The inherited pointcut field is the chat fragment, and
 * getAdvices() supplies the single advice object that every method below tests against a hook
 * interface.
 */
public class ChattingFragmentPointcutManager extends
		PointcutManager<Fragment> {

	/**
	 * Hands the fragment to the PointcutManager constructor. The pointcut field that later methods
	 * read is whatever that constructor kept.
	 */
	public ChattingFragmentPointcutManager(Fragment pointcut) {
		super(pointcut);
	}

	/**
	 * Forwards the inherited pointcut field, not a caller-supplied fragment. Returns the advice's
	 * answer, or false when the advice is null or is not an OnUrlClickChattingAdvice, since
	 * instanceof is false for null.
	 */
	public boolean onUrlClick(YWMessage msg, String url,
			YWConversation conversation) {
		boolean consumedByMine = false;
		Advice advice = getAdvices();
		if (advice instanceof OnUrlClickChattingAdvice) {
			consumedByMine = ((OnUrlClickChattingAdvice) advice)
					.onUrlClick((Fragment) pointcut, msg, url, conversation);
		}
		return consumedByMine;
	}
	
	/**
	 * The Fragment parameter named pointcut shadows the inherited field, so the advice receives
	 * the caller's fragment here. Returns false without an OnUrlClickChattingAdvice.
	 */
	public boolean onUpgradeClick(Fragment pointcut,YWMessage message,String url,YWConversation conversation){
		Advice advice = getAdvices();
		if (advice instanceof OnUrlClickChattingAdvice) {
			return ((OnUrlClickChattingAdvice) advice).onUpgradeClick(pointcut, message, url, conversation);
		}
		return false;
	}

	/**
	 * Passes the activity, number text, clicked view and side flag straight through, and no
	 * fragment is forwarded. Returns false when OnNumberClickAdvice is not implemented.
	 */
	public boolean onNumberClick(Activity context, String number, View view,
			boolean isRight) {
		boolean consumedByMine = false;
		Advice advice = getAdvices();
		if (advice instanceof OnNumberClickAdvice) {
			consumedByMine = ((OnNumberClickAdvice) advice).onNumberClick(
					context, number, view, isRight);
		}
		return consumedByMine;
	}

	/**
	 * Same shape as onNumberClick but with no side flag. The result is the advice's answer or
	 * false.
	 */
	public boolean onEmailClick(Activity context, String email, View view) {
		boolean consumedByMine = false;
		Advice advice = getAdvices();
		if (advice instanceof OnEmailClickAdvice) {
			consumedByMine = ((OnEmailClickAdvice) advice).onEmailClick(
					context, email, view);
		}
		return consumedByMine;
	}

	/**
	 * Builds a LayoutInflater from the fragment's host activity before delegating. This path
	 * dereferences getActivity(), so it must run while the fragment is attached. Returns null when
	 * the advice is not a CustomChattingTitleAdvice.
	 */
	public View getCustomTitleView(YWConversation conversation) {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingTitleAdvice) {
			CustomChattingTitleAdvice titleAdvice = (CustomChattingTitleAdvice) advice;
			LayoutInflater inflater = (LayoutInflater) pointcut.getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			return titleAdvice.getCustomTitleView(pointcut, pointcut
					.getActivity(), inflater, conversation);
		} else {
			return null;
		}
	}

	/**
	 * Uses the same advice interface as getCustomTitleView, but forwards the caller's fragment
	 * parameter instead of the field. Returns false when that interface is absent.
	 */
	public boolean needHideTitleView(final Fragment pointcut,
			YWConversation conversation) {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingTitleAdvice) {
			return ((CustomChattingTitleAdvice) advice).needHideTitleView(
					pointcut, conversation);
		}
		return false;
	}

    /**
     * Variant of getCustomTitleView that also forwards the Intent and requires
     * CustomAdvancedChattingTitleAdvice. An advice that implements only the plain title interface
     * gets null here. It has the same attached-fragment precondition because getActivity() is
     * dereferenced.
     */
    public View getCustomAdvancedTitleView(YWConversation conversation,Intent intent) {
        Advice advice = getAdvices();
        if (advice instanceof CustomAdvancedChattingTitleAdvice) {
            CustomAdvancedChattingTitleAdvice titleAdvice = (CustomAdvancedChattingTitleAdvice) advice;
            LayoutInflater inflater = (LayoutInflater) pointcut.getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return titleAdvice.getCustomTitleView(pointcut, pointcut
                    .getActivity(), inflater, conversation,intent);
        }
        return null;
    }

	/**
	 * Gives the advice the system's bar items so it can return its own list. When no
	 * CustomChattingReplyBarItemAdvice exists, the result is null, not the unchanged input, so
	 * callers must treat null separately from an empty list.
	 */
	public List<ReplyBarItem> getCustomReplyBarItemList(
			YWConversation conversation, List<ReplyBarItem> systemBarItemList) {
		List<ReplyBarItem> replyBarItem = null;
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarItemAdvice) {
			replyBarItem = ((CustomChattingReplyBarItemAdvice) advice)
					.getCustomReplyBarItemList(pointcut, conversation,
							systemBarItemList);
		}
		return replyBarItem;
	}

	/**
	 * Asks the same advice for its items without passing the system list. Returns null when the
	 * advice is absent.
	 */
	public List<ReplyBarItem> getReplyBarItems(YWConversation conversation) {
		List<ReplyBarItem> replyBarItem = null;
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarItemAdvice) {
			replyBarItem = ((CustomChattingReplyBarItemAdvice) advice)
					.getReplybarItems(pointcut, conversation);
		}
		return replyBarItem;
	}

	/**
	 * Defaults to true, unlike most boolean hooks in this class, so a missing reply-bar-item
	 * advice answers yes.
	 */
	public boolean showDefaultBarItems(YWConversation conversation) {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarItemAdvice) {
			return ((CustomChattingReplyBarItemAdvice) advice)
					.showDefaultBarItems(conversation);
		} else {
			return true;
		}
	}

	/**
	 * Returns nothing, so the caller cannot tell whether the advice acted on the click. Without
	 * the advice the call does nothing.
	 */
	public void onReplyBarItemClick(ReplyBarItem item,
			YWConversation conversation) {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarItemAdvice) {
			((CustomChattingReplyBarItemAdvice) advice).onReplyBarItemClick(
					pointcut, item, conversation);
		}

	}

	/**
	 * Returns null when the advice is absent. A null returned by the advice itself looks the same
	 * to the caller.
	 */
	public ReplyBarItem getCustomPhotoReplyBarItem() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarItemAdvice) {
			return ((CustomChattingReplyBarItemAdvice) advice)
					.getCustomPhotoReplyBarItem();
		}
		return null;
	}

	/**
	 * Mirrors getCustomPhotoReplyBarItem, with the same null rules.
	 */
	public ReplyBarItem getCustomAlbumReplyBarItem() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarItemAdvice) {
			return ((CustomChattingReplyBarItemAdvice) advice)
					.getCustomAlbumReplyBarItem();
		}
		return null;
	}

	/**
	 * The fragment parameter shadows the field. The callback is handed to the advice and never
	 * invoked here, so whether it fires depends entirely on the advice. Returns false without
	 * CustomTemplateMessageClickAdvice.
	 */
	public boolean clickTemplateContent(Fragment pointcut,final String text, final boolean useH5FullScreenPage,View view,final IWxCallback callback) {
		boolean consumedByMine = false;
		Advice advice = getAdvices();
		if (advice instanceof CustomTemplateMessageClickAdvice) {
			consumedByMine = ((CustomTemplateMessageClickAdvice) advice)
					.clickTemplateContent(pointcut, text, useH5FullScreenPage,view,callback);
		}
		return consumedByMine;
	}

	/**
	 * Only forwards url and pv with the field fragment. Without CustomOpenH5PageAdvice the call
	 * does nothing, because this class opens nothing by itself.
	 */
	public void openH5Page(String url, boolean pv) {
		Advice advice = getAdvices();
		if (advice instanceof CustomOpenH5PageAdvice) {
			((CustomOpenH5PageAdvice) advice).openH5Page(pointcut, url, pv);
		}
	}
	
	/**
	 * Shares CustomOpenH5PageAdvice with openH5Page and forwards the field fragment plus the
	 * WebView. Returns false when that advice is absent.
	 */
	public boolean needLogin(WebView webView){
		boolean consumedByMine = false;
		Advice advice = getAdvices();
		if (advice instanceof CustomOpenH5PageAdvice) {
			consumedByMine = ((CustomOpenH5PageAdvice) advice).needLogin(pointcut, webView);
		}
		return consumedByMine;
	}

	/**
	 * Starts at -2 and returns it unchanged without a bubble-style advice. The text, geo and
	 * custom getters below start at -1 and the image getters at -2, so a caller testing for the
	 * fallback must compare against the value of the specific getter it called.
	 */
	public int getMsgBackgroundResId(YWConversation conversation,
			YWMessage message, boolean isLeft) {
		int resId = -2;
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingBubbleStyleAdvice) {
			resId = ((CustomChattingBubbleStyleAdvice) advice)
					.getMsgBackgroundResId(conversation, message, isLeft);
		}
		return resId;
	}
	
	/**
	 * Falls back to -1 when no CustomChattingBubbleStyleAdvice exists.
	 */
	public int getLeftTextMsgBackgroundResId() {
		int resId = -1;
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingBubbleStyleAdvice) {
			resId = ((CustomChattingBubbleStyleAdvice) advice)
					.getLeftTextMsgBackgroundResId();
		}
		return resId;
	}

	/**
	 * Falls back to -2, the same as getRightImageMsgBackgroundResId and getMsgBackgroundResId.
	 */
	public int getLeftImageMsgBackgroundResId() {
		int resId = -2;
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingBubbleStyleAdvice) {
			resId = ((CustomChattingBubbleStyleAdvice) advice)
					.getLeftImageMsgBackgroundResId();
		}
		return resId;
	}
	
	/**
	 * Forwards the conversation so the advice can vary by chat. Falls back to -1.
	 */
	public int getLeftGeoMsgBackgroundResId(YWConversation conversation) {
		int resId = -1;
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingBubbleStyleAdvice) {
			resId = ((CustomChattingBubbleStyleAdvice) advice)
					.getLeftGeoMsgBackgroundResId(conversation);
		}
		return resId;
	}
	
	/**
	 * Same rules as the geo getter: the conversation is forwarded and the fallback is -1.
	 */
	public int getLeftCustomMsgBackgroundResId(YWConversation conversation) {
		int resId = -1;
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingBubbleStyleAdvice) {
			resId = ((CustomChattingBubbleStyleAdvice) advice)
					.getLeftCustomMsgBackgroundResId(conversation);
		}
		return resId;
	}

	/**
	 * Right-side text counterpart of getLeftTextMsgBackgroundResId, falling back to -1.
	 */
	public int getRightTextMsgBackgroundResId() {
		int resId = -1;
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingBubbleStyleAdvice) {
			resId = ((CustomChattingBubbleStyleAdvice) advice)
					.getRightTextMsgBackgroundResId();
		}
		return resId;
	}

	/**
	 * Right-side image counterpart, falling back to -2.
	 */
	public int getRightImageMsgBackgroundResId() {
		int resId = -2;
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingBubbleStyleAdvice) {
			resId = ((CustomChattingBubbleStyleAdvice) advice)
					.getRightImageMsgBackgroundResId();
		}
		return resId;
	}
	
	/**
	 * Right-side geo counterpart, falling back to -1.
	 */
	public int getRightGeoMsgBackgroundResId(YWConversation conversation) {
		int resId = -1;
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingBubbleStyleAdvice) {
			resId = ((CustomChattingBubbleStyleAdvice) advice)
					.getRightGeoMsgBackgroundResId(conversation);
		}
		return resId;
	}

	/**
	 * Right-side custom counterpart, falling back to -1.
	 */
	public int getRightCustomMsgBackgroundResId(YWConversation conversation) {
		int resId = -1;
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingBubbleStyleAdvice) {
			resId = ((CustomChattingBubbleStyleAdvice) advice)
					.getRightCustomMsgBackgroundResId(conversation);
		}
		return resId;
	}

	/**
	 * Returns false when the bubble-style advice is missing.
	 */
	public boolean needRoundChattingImage() {
		boolean needRound = false;
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingBubbleStyleAdvice) {
			needRound = ((CustomChattingBubbleStyleAdvice) advice)
					.needRoundChattingImage();
		}
		return needRound;
	}

	/**
	 * Returns -1.0F without the advice. Any value from the advice is passed on unconverted.
	 */
	public float getRoundRadiusDps() {
		float radiusDps = -1.0F;
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingBubbleStyleAdvice) {
			radiusDps = ((CustomChattingBubbleStyleAdvice) advice)
					.getRoundRadiusDps();
		}
		return radiusDps;
	}

	/**
	 * Forwards the caller's fragment. Returns null when CustomMessageAdvice is absent or when the
	 * advice itself returns null.
	 */
	public View getCustomGeoMessageView(Fragment fragment, YWMessage msg) {
		View view = null;
		Advice advice = getAdvices();
		if (advice instanceof CustomMessageAdvice) {
			view = ((CustomMessageAdvice) advice).getCustomGeoMessageView(
					fragment, msg);
		}
		return view;
	}

	/**
	 * The extra null test changes nothing, because instanceof already rejects null. The result
	 * follows the same rules as getCustomGeoMessageView.
	 */
	public View getCustomMessageView(Fragment fragment, YWMessage msg) {
		View view = null;
		Advice advice = getAdvices();
		if (advice != null && advice instanceof CustomMessageAdvice) {
			view = ((CustomMessageAdvice) advice).getCustomMessageView(
					fragment, msg);
		}
		return view;
	}

	/**
	 * Void hook: nothing happens without CustomMessageAdvice, and the caller gets no result back.
	 */
	public void onCustomMessageClick(Fragment fragment, YWMessage msg) {
		Advice advice = getAdvices();
		if (advice instanceof CustomMessageAdvice) {
			((CustomMessageAdvice) advice).onCustomMessageClick(fragment, msg);
		}
	}

	/**
	 * Delegates to the advice's onCustomMessageLongClick. It is a no-op when the advice is absent.
	 */
	public void onCustomMesageLongClick(Fragment fragment, YWMessage msg) {
		Advice advice = getAdvices();
		if (advice instanceof CustomMessageAdvice) {
			((CustomMessageAdvice) advice).onCustomMessageLongClick(fragment,
					msg);
		}
	}

	/**
	 * Geo-message click hook with the same no-op rule.
	 */
	public void onGeoMessageClick(Fragment fragment, YWMessage msg) {
		Advice advice = getAdvices();
		if (advice instanceof CustomMessageAdvice) {
			((CustomMessageAdvice) advice).onGeoMessageClick(fragment, msg);
		}
	}
	
	/**
	 * Geo-message long-click hook with the same no-op rule.
	 */
	public void onGeoMessageLongClick(Fragment fragment, YWMessage msg) {
		Advice advice = getAdvices();
		if (advice instanceof CustomMessageAdvice) {
			((CustomMessageAdvice) advice).onGeoMessageLongClick(fragment, msg);
		}
	}

	/**
	 * Uses CustomChattingReplyBarItemAdvice2, a different interface from
	 * CustomChattingReplyBarItemAdvice. An advice must implement this one to affect the
	 * fast-reply, record and send hooks. Returns 0 when absent.
	 */
	public int getFastReplyResId(YWConversation conversation) {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarItemAdvice2) {
			return ((CustomChattingReplyBarItemAdvice2) advice)
					.getFastReplyResId(conversation);
		} else {
			return 0;
		}
	}

	/**
	 * The fragment parameter shadows the field. Returns false without
	 * CustomChattingReplyBarItemAdvice2.
	 */
	public boolean onFastReplyClick(Fragment pointcut,
			YWConversation conversation) {
		boolean consumedByMine = false;
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarItemAdvice2) {
			consumedByMine = ((CustomChattingReplyBarItemAdvice2) advice)
					.onFastReplyClick(pointcut, conversation);
		}
		return consumedByMine;
	}

	/**
	 * Returns 0 when CustomChattingReplyBarItemAdvice2 is not implemented.
	 */
	public int getRecordResId(YWConversation conversation) {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarItemAdvice2) {
			return ((CustomChattingReplyBarItemAdvice2) advice)
					.getRecordResId(conversation);
		} else {
			return 0;
		}
	}

	/**
	 * Same rules as onFastReplyClick.
	 */
	public boolean onRecordItemClick(Fragment pointcut,
			YWConversation conversation) {
		boolean consumedByMine = false;
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarItemAdvice2) {
			consumedByMine = ((CustomChattingReplyBarItemAdvice2) advice)
					.onRecordItemClick(pointcut, conversation);
		}
		return consumedByMine;
	}

	/**
	 * Gives the advice the typed content along with fragment and conversation. Returns false
	 * without CustomChattingReplyBarItemAdvice2.
	 */
	public boolean onSendButtonClick(Fragment pointcut,
			YWConversation conversation, String content) {
		boolean consumedByMine = false;
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarItemAdvice2) {
			consumedByMine = ((CustomChattingReplyBarItemAdvice2) advice)
					.onSendButtonClick(pointcut, conversation, content);
		}
		return consumedByMine;
	}
	
	
	/**
	 * Passes the MotionEvent through as received. True from the advice reaches the caller;
	 * otherwise false.
	 */
	public boolean onChattingTouchEvent(Fragment pointcut,YWConversation conversation,MotionEvent event){
    	boolean consumedByMine = false;
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingTouchEventAdvice) {
			consumedByMine = ((CustomChattingTouchEventAdvice) advice)
					.onChattingTouchEvent(pointcut, conversation, event);
		}
		return consumedByMine;
    }

	/**
	 * Forwards the caller's fragment and message. Returns false when CustomMessageClickAdvice is
	 * absent.
	 */
	public boolean onMessageClick(Fragment pointcut, YWMessage message) {
		boolean consumedByMine = false;
		Advice advice = getAdvices();
		if (advice instanceof CustomMessageClickAdvice) {
			consumedByMine = ((CustomMessageClickAdvice) advice)
					.onMessageClick(pointcut, message);
		}
		return consumedByMine;
	}

	/**
	 * Same advice and default as onMessageClick.
	 */
	public boolean onMessageLongClick(Fragment pointcut, YWMessage message) {
		boolean consumedByMine = false;
		Advice advice = getAdvices();
		if (advice instanceof CustomMessageClickAdvice) {
			consumedByMine = ((CustomMessageClickAdvice) advice)
					.onMessageLongClick(pointcut, message);
		}
		return consumedByMine;
	}

	/**
	 * The menu list is passed by reference and nothing is returned. Any effect the advice has on
	 * the menu reaches the caller only through changes made to that same list object.
	 */
	public void onMessageLongClickForShowMenu(Fragment pointcut,
											  YWMessage message, List<String> menuList) {
		Advice advice = getAdvices();
		if (advice instanceof CustomMessageClickAdvice) {
			((CustomMessageClickAdvice) advice)
					.onMessageLongClickForShowMenu(pointcut, message, menuList);
		}
	}

	/**
	 * Forwards the chosen menu item string. Returns false without CustomMessageClickAdvice.
	 */
	public boolean onMessageMenuClick(Fragment pointcut, YWMessage message,
			String menuItem) {
		boolean consumedByMine = false;
		Advice advice = getAdvices();
		if (advice instanceof CustomMessageClickAdvice) {
			consumedByMine = ((CustomMessageClickAdvice) advice)
					.onMessageMenuClick(pointcut, message, menuItem);
		}
		return consumedByMine;
	}

	/**
	 * Takes no arguments and does nothing without CustomLoadAsynTaskAdvice.
	 */
	public void loadAsyncTask() {
		Advice advice = getAdvices();
		if (advice instanceof CustomLoadAsynTaskAdvice) {
			((CustomLoadAsynTaskAdvice) advice).loadAsyncTask();
		}
	}
	
	/**
	 * Maps to the advice's init method with the caller's fragment and conversation.
	 */
	public void onFragmentInit(Fragment pointcut, YWConversation conversation){
		Advice advice = getAdvices();
		if (advice instanceof CustomFragmentLifeCycleAdvice) {
			((CustomFragmentLifeCycleAdvice) advice).init(pointcut, conversation);
		}
	}
	
	/**
	 * Returns false early when the advice is null. The instanceof test below would give the same
	 * result.
	 */
	public boolean onBackPressed(Fragment pointcut){
		boolean consumedByMine = false;
		Advice advice = getAdvices();
		if(advice == null){
			return consumedByMine;
		}
		if (advice instanceof CustomFragmentLifeCycleAdvice) {
			consumedByMine = ((CustomFragmentLifeCycleAdvice) advice).onBackPressed(pointcut);
		}
		return consumedByMine;
	}
	
	/**
	 * Calls the advice's no-argument onDestory. This is separate from onDestroy further down,
	 * which forwards fragment and conversation; an advice receives each only when its matching
	 * manager method is called.
	 */
	public void onFragmentDestory(){
		Advice advice = getAdvices();
		if (advice instanceof CustomFragmentLifeCycleAdvice) {
			((CustomFragmentLifeCycleAdvice) advice).onDestory();
		}
	}
	
	/**
	 * Returns 0 when CustomChattingBackgroundAdvice is absent.
	 */
	public int getChattingBackgroundResId(){
		int resId = 0;
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingBackgroundAdvice) {
			resId = ((CustomChattingBackgroundAdvice) advice).getChattingBackgroundResId();
		}
		return resId;
	}

	/**
	 * Same advice and zero fallback as getChattingBackgroundResId.
	 */
	public int getChattingBackgroundColorId() {
		int colorId = 0;
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingBackgroundAdvice) {
			colorId = ((CustomChattingBackgroundAdvice) advice)
					.getChattingBackgroundColorId();
		}
		return colorId;
	}

	/**
	 * Requires CustomerReplyBarSenderMessageAdvice. This class sends nothing, so the caller
	 * decides when this and afterSendMessage run.
	 */
	public void beforeSendMessage(YWConversation conversation, YWMessage message) {
		Advice advice = getAdvices();
		if (advice instanceof CustomerReplyBarSenderMessageAdvice) {
			((CustomerReplyBarSenderMessageAdvice) advice).beforeSendMessage(conversation, message);
		}
	}

	/**
	 * Counterpart of beforeSendMessage with the same advice check.
	 */
	public void afterSendMessage(YWConversation conversation, YWMessage message) {
		Advice advice = getAdvices();
		if (advice instanceof CustomerReplyBarSenderMessageAdvice) {
			((CustomerReplyBarSenderMessageAdvice) advice).afterSendMessage(conversation, message);
		}
	}
	
	/**
	 * Returns 0 when CustomChattingFragmentCommonAdvice is absent. Fragment, conversation and
	 * intent are forwarded unchanged.
	 */
	public int getCustomBottomLayoutId(Fragment pointcut,
			YWConversation conversation, Intent intent) {
		int id = 0;
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingFragmentCommonAdvice) {
			id = ((CustomChattingFragmentCommonAdvice)advice).getCustomBottomLayoutId(pointcut, conversation, intent);
		}
		return id;
	}

	/**
	 * Uses the same advice interface as getCustomBottomLayoutId. The view is forwarded, and the
	 * call is a no-op without the advice.
	 */
	public void onCustomBottomLayoutInflated(Fragment pointcut,
			YWConversation conversation, View view) {
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingFragmentCommonAdvice){
			((CustomChattingFragmentCommonAdvice)advice).onCustomBottomLayoutInflated(pointcut, conversation, view);
		}
	}

	/**
	 * Forwards the Intent and the presenter to the lifecycle advice. Nothing is returned.
	 */
	public void onStart(Fragment pointcut, Intent intent,ChattingDetailPresenter chattingFragmentPresenter) {
		Advice advice = getAdvices();
		if (advice instanceof CustomFragmentLifeCycleAdvice) {
			((CustomFragmentLifeCycleAdvice)advice).onStart(pointcut, intent,chattingFragmentPresenter);
		}
	}

	/**
	 * Only the biz service is forwarded, with no fragment. The call is a no-op without
	 * CustomFragmentLifeCycleAdvice.
	 */
	public void onInitFinished(IMChattingBizService iMChattingBizService) {
		Advice advice = getAdvices();
		if (advice instanceof CustomFragmentLifeCycleAdvice) {
			((CustomFragmentLifeCycleAdvice)advice).onInitFinished(iMChattingBizService);
		}
	}

	/**
	 * Same rules as onInitFinished.
	 */
	public void onInitStarted(IMChattingBizService iMChattingBizService) {
		Advice advice = getAdvices();
		if (advice instanceof CustomFragmentLifeCycleAdvice) {
			((CustomFragmentLifeCycleAdvice)advice).onInitStarted(iMChattingBizService);
		}
	}

	/**
	 * Returns null when CustomChattingCustomViewAdvice is absent.
	 */
	public View getChattingFragmentCustomViewAdvice(
			Fragment chattingFragment, Intent paramsIntent) {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingCustomViewAdvice) {
			return ((CustomChattingCustomViewAdvice) advice).getChattingFragmentCustomViewAdvice(chattingFragment, paramsIntent);
		} else {
			return null;
		}
	}

	/**
	 * Returns false without CustomChattingCustomViewAdvice, independently of what
	 * getChattingFragmentCustomViewAdvice returns.
	 */
	public boolean isUseChattingCustomViewAdvice(Fragment chattingFragment,
			Intent paramsIntent) {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingCustomViewAdvice) {
			return ((CustomChattingCustomViewAdvice) advice).isUseChattingCustomViewAdvice(chattingFragment, paramsIntent);
		} else {
			return false;
		}
	}

	/**
	 * Forwards message, url and conversation. Returns null when CustomUrlViewAdvice is absent.
	 */
	public GoodsInfo getGoodsInfoFromUrl(Fragment pointcut,YWMessage message, String url,
			YWConversation conversation) {
		Advice advice = getAdvices();
		if (advice instanceof CustomUrlViewAdvice) {
			return ((CustomUrlViewAdvice) advice).getGoodsInfoFromUrl(pointcut, message, url, conversation);
		} else {
			return null;
		}
	}

	/**
	 * Same advice as getGoodsInfoFromUrl, with a null fallback.
	 */
	public View getCustomUrlView(Fragment pointcut,YWMessage message, String url,
			YWConversation conversation) {
		Advice advice = getAdvices();
		if (advice instanceof CustomUrlViewAdvice) {
			return ((CustomUrlViewAdvice) advice).getCustomUrlView(pointcut, message, url, conversation);
		} else {
			return null;
		}
	}

	/**
	 * Returns null when CustomMessageViewWithoutHeadAdvice is absent.
	 */
	public View getCustomMessageViewWithoutHead(Fragment pointcut,
			YWMessage message, YWConversation conversation) {
		Advice advice = getAdvices();
		if (advice instanceof CustomMessageViewWithoutHeadAdvice) {
			return ((CustomMessageViewWithoutHeadAdvice) advice).getCustomMessageViewWithoutHead(pointcut, message, conversation);
		} else {
			return null;
		}
	}

	/**
	 * Returns false when CustomAudioModeAdvice is missing.
	 */
	public boolean useInCallMode(Fragment pointcut, YWMessage msg) {
		boolean consumedByMine = false;
		Advice advice = getAdvices();
		if (advice instanceof CustomAudioModeAdvice) {
			consumedByMine = ((CustomAudioModeAdvice) advice)
					.useInCallMode(pointcut, msg);
		}
		return consumedByMine;
	}

	/**
	 * Returns false without CustomImagePreviewTitleAdvice.
	 */
	public boolean onImagePreviewTitleButtonClick(Fragment pointcut, YWMessage msg) {
		boolean consumedByMine = false;
		Advice advice = getAdvices();
		if (advice instanceof CustomImagePreviewTitleAdvice) {
			consumedByMine = ((CustomImagePreviewTitleAdvice) advice)
					.onImagePreviewTitleButtonClick(pointcut, msg);
		}
		return consumedByMine;
	}

	/**
	 * Returns null, not an empty list, when the preview-title advice is absent.
	 */
	public List<String> getMenuList(IYWContact contact, YWMessage msg) {
		List<String> result = null;
		Advice advice = getAdvices();
		if (advice instanceof CustomImagePreviewTitleAdvice) {
			result = ((CustomImagePreviewTitleAdvice) advice)
					.getMenuList(contact, msg);
		}
		return result;
	}

	/**
	 * Forwards the bitmap and name as given. It is a no-op without CustomImagePreviewTitleAdvice.
	 */
	public void onItemClick(IYWContact contact, YWMessage msg,
			Bitmap bitmapForSave, String name) {
		Advice advice = getAdvices();
		if (advice instanceof CustomImagePreviewTitleAdvice) {
			((CustomImagePreviewTitleAdvice) advice).onItemClick(contact, msg,
					bitmapForSave, name);
		}
	}

	/**
	 * Forwards the adapter and the system-message view for the advice to adjust. Nothing is
	 * returned.
	 */
	public void configureChattingSystemTipsLayout(Fragment pointcut,
			BaseAdapter adapter, YWMessage message,
			YWConversation conversation, View systemMessageView) {
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingSystemTipsLayoutAdvice){
			((CustomChattingSystemTipsLayoutAdvice)advice).configureChattingSystemTipsLayout(pointcut, adapter, message, conversation, systemMessageView);
		}
	}

	/**
	 * Returns false when OnBuyGoodsClickAdvice is absent.
	 */
	public boolean onBuyGoodsClick(Fragment pointcut, String productId,YWConversation conversation) {
		boolean consumedByMine = false;
		Advice advice = getAdvices();
		if(advice instanceof OnBuyGoodsClickAdvice){
			consumedByMine = ((OnBuyGoodsClickAdvice)advice).onBuyGoodsClick(pointcut, productId, conversation);
		}
		return consumedByMine;
	}
	
	/**
	 * 打开聊天界面时需要发送的消息内容，没有则返回null
	 */
	public String messageToSendWhenOpenChatting(Fragment fragment
			,YWConversation conversation){
		// Shares CustomSendMessageWhenOpenChattingAdvice with the three overloads below.
		Advice advice = getAdvices();
		if(advice instanceof CustomSendMessageWhenOpenChattingAdvice){
			return ((CustomSendMessageWhenOpenChattingAdvice)advice).messageToSendWhenOpenChatting(fragment, conversation);
		}
		return null;
	}
	/**
	 * 打开聊天界面时需要发送的消息，没有则返回null
	 */
	public YWMessage ywMessageToSendWhenOpenChatting(Fragment fragment
			,YWConversation conversation){
		// Returns null both when the advice is absent and when the advice returns null.
		Advice advice = getAdvices();
		if(advice instanceof CustomSendMessageWhenOpenChattingAdvice){
			return ((CustomSendMessageWhenOpenChattingAdvice)advice).ywMessageToSendWhenOpenChatting(fragment, conversation);
		}
		return null;
	}
   
	/**
	 * 打开聊天界面时需要发送的消息列表，没有则返回null
	 */
	public List<YWMessage> messageToSendWhenOpenChatting(Fragment fragment
			,YWConversation conversation,boolean needPush,long delayTimeInMills){
		// Same name as the String-returning method, but the extra needPush and delay arguments
		// select this list-returning version. Both values are forwarded untouched.
		Advice advice = getAdvices();
		if(advice instanceof CustomSendMessageWhenOpenChattingAdvice){
			return ((CustomSendMessageWhenOpenChattingAdvice)advice).messageToSendWhenOpenChatting(fragment, conversation,needPush,delayTimeInMills);
		}
		return null;
	}
	
	/**
	 * Overload that adds needPush and otherwise follows the same null fallback.
	 */
	public YWMessage ywMessageToSendWhenOpenChatting(Fragment fragment
			,YWConversation conversation,boolean needPush){
		Advice advice = getAdvices();
		if(advice instanceof CustomSendMessageWhenOpenChattingAdvice){
			return ((CustomSendMessageWhenOpenChattingAdvice)advice).ywMessageToSendWhenOpenChatting(fragment, conversation,needPush);
		}
		return null;
	}

	/**
	 * Returns false when CustomChattingCommonTips is not implemented.
	 */
	public boolean onSendMessageOffline(Fragment pointcut,YWConversation conversation,YWMessage message) {
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingCommonTips){
			return ((CustomChattingCommonTips)advice).onSendMessageOffline(pointcut, conversation, message);
		}
		return false;
	}

	/**
	 * Returns null without CustomChattingCommonTips.
	 */
	public String getTipsForSendingMsgToBlackContact(Fragment pointcut, YWConversation conversation) {
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingCommonTips){
			return ((CustomChattingCommonTips)advice).getTipsForSendingMsgToBlackContact(pointcut, conversation);
		}
		return null;
	}

	/**
	 * Returns null, not defaultString, when the tips advice is absent, so the caller must fall
	 * back to its own default itself.
	 */
	public String getCustomTimeString(Fragment pointcut, YWConversation conversation, String defaultString) {
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingCommonTips){
			return ((CustomChattingCommonTips)advice).getCustomTimeString(pointcut, conversation,defaultString);
		}
		return null;
	}

	/**
	 * Same rule as getCustomTimeString: null comes back instead of defaultContent when there is no
	 * advice.
	 */
	public String getSystemMessageContent(Fragment pointcut, YWConversation conversation, String defaultContent) {
		Advice advice = getAdvices();
		if(advice instanceof CustomChattingCommonTips) {
			return ((CustomChattingCommonTips)advice).getSystemMessageContent(pointcut, conversation, defaultContent);
		}
		return null;
	}

	/**
	 * Returns null when CustomImagePreviewTitleAdvice is absent.
	 */
	public String getImageSavePath(Fragment pointcut, YWMessage message) {
		Advice advice = getAdvices();
		if (advice instanceof CustomImagePreviewTitleAdvice) {
			return ((CustomImagePreviewTitleAdvice) advice).getImageSavePath(pointcut, message);
		}
		return null;

	}

	/**
	 * Hands the left item's parent layout to the bubble-style advice for changes in place. Nothing
	 * is returned.
	 */
	public void modifyLeftItemParentViewAfterSetValue(YWMessage ywMessage, RelativeLayout leftItemParentView,
													  Fragment pointcut, YWConversation conversation) {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingBubbleStyleAdvice) {
			((CustomChattingBubbleStyleAdvice) advice).modifyLeftItemParentViewAfterSetValue(ywMessage,
					leftItemParentView, pointcut, conversation);
		}
	}

	/**
	 * Right-side counterpart of modifyLeftItemParentViewAfterSetValue.
	 */
	public void modifyRightItemParentViewAfterSetValue(YWMessage ywMessage, RelativeLayout rightItemParentView,
													   Fragment pointcut, YWConversation conversation) {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingBubbleStyleAdvice) {
			((CustomChattingBubbleStyleAdvice) advice).modifyRightItemParentViewAfterSetValue(ywMessage, rightItemParentView, pointcut, conversation);
		}
	}

	/**
	 * Defaults to true when CustomMessageClickAdvice is absent.
	 */
	public boolean enableDoubleClickEnlargeMessageText(Fragment pointcut) {
		Advice advice = getAdvices();
		if (advice instanceof CustomMessageClickAdvice) {
			return ((CustomMessageClickAdvice) advice).enableDoubleClickEnlargeMessageText(pointcut);
		} else {
			return true;
		}
	}

	/**
	 * savedInstanceState is forwarded as received, and on Android it is null on a first creation.
	 */
	public void onActivityCreated(Bundle savedInstanceState, Fragment pointcut, YWConversation conversation) {
		Advice advice = getAdvices();
		if (advice instanceof CustomFragmentLifeCycleAdvice) {
			((CustomFragmentLifeCycleAdvice) advice).onActivityCreated(savedInstanceState,pointcut,conversation);
		}
	}

    /**
     * Lifecycle relay with no result; it is a no-op without CustomFragmentLifeCycleAdvice.
     */
    public void onResume(Fragment pointcut,YWConversation conversation) {
        Advice advice = getAdvices();
        if (advice instanceof CustomFragmentLifeCycleAdvice) {
            ((CustomFragmentLifeCycleAdvice) advice).onResume(pointcut,conversation);
        }
    }

    /**
     * Forwards fragment and conversation. It is distinct from onFragmentDestory, which calls
     * onDestory with no arguments.
     */
    public void onDestroy(Fragment pointcut,YWConversation conversation) {
        Advice advice = getAdvices();
        if (advice instanceof CustomFragmentLifeCycleAdvice) {
            ((CustomFragmentLifeCycleAdvice) advice).onDestroy(pointcut,conversation);
        }
    }

    /**
     * Same lifecycle relay pattern as onResume.
     */
    public void onStop(Fragment pointcut,YWConversation conversation) {
        Advice advice = getAdvices();
        if (advice instanceof CustomFragmentLifeCycleAdvice) {
            ((CustomFragmentLifeCycleAdvice) advice).onStop(pointcut,conversation);
        }
    }

    /**
     * This overload returns nothing and uses CustomFragmentLifeCycleAdvice. The boolean
     * onActivityResult further down uses CustomChattingActivityResultAdvice, and the argument list
     * decides which one runs.
     */
    public void onActivityResult(final Fragment pointcut, final YWConversation conversation, final int requestCode, final int resultCode, final Intent data) {
        Advice advice = getAdvices();
        if (advice instanceof CustomFragmentLifeCycleAdvice) {
            ((CustomFragmentLifeCycleAdvice) advice).onActivityResult(pointcut,conversation,requestCode, resultCode, data);
        }
    }

	/**
	 * Returns false without the bubble-style advice.
	 */
	public boolean needCustomBubbleImageView() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingBubbleStyleAdvice) {
			return ((CustomChattingBubbleStyleAdvice) advice).needCustomBubbleImageView();
		}
		return false;
	}

	/**
	 * Returns 0 when CustomMessageAdvice is absent. The count is passed through without being
	 * combined with anything here.
	 */
	public int getCustomViewTypeCount() {
		Advice advice = getAdvices();
		if (advice instanceof CustomMessageAdvice) {
			return ((CustomMessageAdvice) advice).getCustomViewTypeCount();
		}
		return 0;
	}

	/**
	 * Falls back to 0. The current user id is forwarded for the advice's own comparison.
	 */
	public int getMessageShowAtLeftOrRight(Fragment fragment, YWMessage msg, YWConversation yWConversation, String currentUserId) {
		Advice advice = getAdvices();
		if (advice instanceof CustomMessageAdvice) {
			return ((CustomMessageAdvice) advice).getMessageShowAtLeftOrRight(fragment, msg, yWConversation, currentUserId);
		}
		return 0;
	}

	/**
	 * Falls back to -1, unlike getCustomViewTypeCount, which falls back to 0.
	 */
	public int getCustomViewType(YWMessage msg) {
		Advice advice = getAdvices();
		if (advice instanceof CustomMessageAdvice) {
			return ((CustomMessageAdvice) advice).getCustomViewType(msg);
		}
		return -1;
	}

	/**
	 * Takes the int type and returns false without CustomMessageAdvice.
	 */
	public boolean needHideHead(int type) {
		Advice advice = getAdvices();
		if (advice instanceof CustomMessageAdvice) {
			return ((CustomMessageAdvice) advice).needHideHead(type);
		}
		return false;
	}

	/**
	 * Same rules as needHideHead.
	 */
	public boolean needHideName(int type) {
		Advice advice = getAdvices();
		if (advice instanceof CustomMessageAdvice) {
			return ((CustomMessageAdvice) advice).needHideName(type);
		}
		return false;
	}

	/**
	 * Forwards convertView and the head-load helper as received. Returns null when
	 * CustomMessageAdvice is absent.
	 */
	public View getCustomView(Fragment pointcut, YWMessage msg, View convertView, int type, YWContactHeadLoadHelper headLoadHelper) {
		Advice advice = getAdvices();
		if (advice instanceof CustomMessageAdvice) {
			return ((CustomMessageAdvice) advice).getCustomView(pointcut, msg, convertView, type, headLoadHelper);
		}
		return null;
	}

	/**
	 * The no-argument form; the overload taking a conversation uses the same advice interface.
	 * Both return false without it.
	 */
	@Deprecated
	public boolean needHideChattingReplyBar() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice) {
			return ((CustomChattingReplyBarAdvice) advice).needHideChattingReplyBar();
		}
		return false;
	}

	/**
	 * Returns false when CustomChattingReplyBarAdvice is absent.
	 */
	public boolean needHideFaceView() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice) {
			return ((CustomChattingReplyBarAdvice) advice).needHideFaceView();
		}
		return false;
	}

	/**
	 * Forwards fragment and conversation. Returns false without the reply-bar advice.
	 */
	public boolean needHideExpandView(Fragment pointcut,YWConversation conversation) {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice) {
			return ((CustomChattingReplyBarAdvice) advice).needHideExpandView(pointcut,conversation);
		}
		return false;
	}

	/**
	 * Returns false when CustomChattingReplyBarAdvice is absent.
	 */
	public boolean needHideVoiceView() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice) {
			return ((CustomChattingReplyBarAdvice) advice).needHideVoiceView();
		}
		return false;
	}

	/**
	 * Conversation-aware form of needHideChattingReplyBar, also defaulting to false.
	 */
	public boolean needHideChattingReplyBar(YWConversation conversation) {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice) {
			return ((CustomChattingReplyBarAdvice) advice).needHideChattingReplyBar(conversation);
		}
		return false;
	}

	/**
	 * Returns 0 when the reply-bar advice is absent.
	 */
	public int getCustomChattingReplyBarHeight() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice) {
			return ((CustomChattingReplyBarAdvice) advice).getCustomChattingReplyBarHeight();
		}
		return 0;
	}

	/**
	 * Same zero fallback as the bar height.
	 */
	public int getCustomChattingInputEditTextHeight() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice) {
			return ((CustomChattingReplyBarAdvice) advice).getCustomChattingInputEditTextHeight();
		}
		return 0;
	}

	/**
	 * Falls back to 3 rather than 0 when CustomChattingReplyBarAdvice is absent, so callers
	 * receive exactly 3 in that case.
	 */
	public int getGoneViewWhenSendBtnVisible() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice) {
			return ((CustomChattingReplyBarAdvice) advice).getGoneViewWhenSendBtnVisible();
		}
		return 3;
	}

	/**
	 * The four text-color getters below all fall back to 0 without CustomChattingTextColorAdvice.
	 */
	public int getCustomRightTextColorId() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingTextColorAdvice) {
			return ((CustomChattingTextColorAdvice) advice).getCustomRightTextColorId();
		}
		return 0;
	}

	public int getCustomLeftTextColorId() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingTextColorAdvice) {
			return ((CustomChattingTextColorAdvice) advice).getCustomLeftTextColorId();
		}
		return 0;
	}

	public int getCustomRightLinkTextColorId() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingTextColorAdvice) {
			return ((CustomChattingTextColorAdvice) advice).getCustomRightLinkTextColorId();
		}
		return 0;
	}

	public int getCustomLeftLinkTextColorId() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingTextColorAdvice) {
			return ((CustomChattingTextColorAdvice) advice).getCustomLeftLinkTextColorId();
		}
		return 0;
	}

	/**
	 * Forwards the conversation, side flag and type. Falls back to 0.
	 */
	public int getCustomTextColor(YWConversation conversation, boolean left, int type) {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingTextColorAdvice) {
			return ((CustomChattingTextColorAdvice) advice).getCustomTextColor(conversation, left, type);
		}
		return 0;
	}

	/**
	 * Returns 0 without the reply-bar advice.
	 */
	public int getFaceViewBgResId() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice) {
			return ((CustomChattingReplyBarAdvice) advice).getFaceViewBgResId();
		}
		return 0;
	}

	/**
	 * The visibility int is passed as given. This uses CustomChattingReplyBarOperationAdvice, not
	 * CustomChattingReplyBarAdvice.
	 */
	public void setChattingReplyBarVisibility(int visibility) {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarOperationAdvice) {
			((CustomChattingReplyBarOperationAdvice) advice).setVisibility(visibility);
		}
	}

	/**
	 * No-op without CustomChattingReplyBarOperationAdvice.
	 */
	public void hideChattingReplyBarShowMenuButton() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarOperationAdvice) {
			((CustomChattingReplyBarOperationAdvice) advice).hideReplyBarShowMenuButton();
		}
	}

	/**
	 * Counterpart of hideChattingReplyBarShowMenuButton under the same advice check.
	 */
	public void showChattingReplyBarShowMenuButton() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarOperationAdvice) {
			((CustomChattingReplyBarOperationAdvice) advice).showReplyBarShowMenuButton();
		}
	}

	/**
	 * Forwards the parent view so the operation advice can set up its bar. Nothing is returned.
	 */
	public void initChattingReplyBar(Fragment pointcut, View parentView, YWConversation conversation) {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarOperationAdvice) {
			((CustomChattingReplyBarOperationAdvice) advice).initReplyBar(pointcut, parentView, conversation);
		}
	}

	/**
	 * Each of the background getters from here to getKeyboardViewBgResId falls back to 0 without
	 * CustomChattingReplyBarAdvice.
	 */
	public int getExpandViewCheckedBgResId() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice) {
			return ((CustomChattingReplyBarAdvice) advice).getExpandViewCheckedBgResId();
		}
		return 0;
	}

	public int getExpandViewUnCheckedBgResId() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice) {
			return ((CustomChattingReplyBarAdvice) advice).getExpandViewUnCheckedBgResId();
		}
		return 0;
	}

	public int getSendButtonBgId() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice) {
			return ((CustomChattingReplyBarAdvice) advice).getSendButtonBgId();
		}
		return 0;
	}

	public int getVoiceViewBgResId() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice) {
			return ((CustomChattingReplyBarAdvice) advice).getVoiceViewBgResId();
		}
		return 0;
	}

	public int getKeyboardViewBgResId() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice) {
			return ((CustomChattingReplyBarAdvice) advice).getKeyboardViewBgResId();
		}
		return 0;
	}

	/**
	 * Returns false when the reply-bar advice is missing.
	 */
	public boolean onlySupportAudio() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice) {
			return ((CustomChattingReplyBarAdvice) advice).onlySupportAudio();
		}
		return false;
	}

	/**
	 * Without the advice nothing is drawn on the canvas here.
	 */
	public void onCustomDrawRecordButton(Canvas canvas, RecordButton v) {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice) {
			((CustomChattingReplyBarAdvice) advice).onCustomDrawRecordButton(canvas, v);
		}
	}

	/**
	 * Forwards the resource id and audio level unchanged. It is a no-op without the advice.
	 */
	public void onSetAudioContentImage(ImageView imageView, int res, int audioLevel) {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice) {
			((CustomChattingReplyBarAdvice) advice).onSetAudioContentImage(imageView, res, audioLevel);
		}
	}

	/**
	 * Unlike getCustomReplyBarItemList, this returns the caller's own list when no advice exists,
	 * so the caller gets back what it passed in.
	 */
	public List<YWInputViewPlugin> adjustCustomInputViewPlugins(Fragment pointcut,YWConversation conversation, List<YWInputViewPlugin> yWInputViewPlugins) {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice) {
			return ((CustomChattingReplyBarAdvice) advice).adjustCustomInputViewPlugins(pointcut, conversation, yWInputViewPlugins);
		}
		return yWInputViewPlugins;
	}

	/**
	 * Returns false when CustomChattingActivityResultAdvice is absent. The message list is
	 * forwarded by reference.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data, List<YWMessage> msgList) {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingActivityResultAdvice) {
			return ((CustomChattingActivityResultAdvice) advice).onActivityResult(requestCode, resultCode, data, msgList);
		}
		return false;
	}

	/**
	 * Returns false without CustomMessageSendAdvice.
	 */
	public boolean sendMsgOnReturnKeyPressed() {
		Advice advice = getAdvices();
		if (advice instanceof CustomMessageSendAdvice) {
			return ((CustomMessageSendAdvice) advice).sendMsgOnReturnKeyPressed();
		}
		return false;
	}

	/**
	 * Returns false when CustomChattingMessageItemAdvice is not implemented.
	 */
	public boolean needShowName(YWConversation conversation, boolean isRightMsg) {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingMessageItemAdvice) {
			return ((CustomChattingMessageItemAdvice) advice).needShowName(conversation, isRightMsg);
		}
		return false;
	}


	/**
	 * Uses OnEventAdvice. It is a no-op when that interface is absent.
	 */
	public void onAudioStartPlay(Fragment pointcut, YWMessage message) {
		Advice advice = getAdvices();
		if (advice instanceof OnEventAdvice) {
			((OnEventAdvice) advice).onAudioStartPlay(pointcut, message);
		}
	}

	/**
	 * Returns false without the reply-bar advice.
	 */
	public boolean needHideSelfHelpMenu(Fragment fragment, YWConversation conversation) {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice) {
			return ((CustomChattingReplyBarAdvice) advice).needHideSelfHelpMenu(fragment, conversation);
		}
		return false;
	}

	/**
	 * Defaults to true, one of the few boolean hooks here that does.
	 */
	public boolean needAlignReplyBar() {
		Advice advice = getAdvices();
		if (advice instanceof CustomChattingReplyBarAdvice) {
			return ((CustomChattingReplyBarAdvice) advice).needAlignReplyBar();
		}
		return true;
	}

	/**
	 * Forwards the view holder, side flag and width to CustomQianniuChattingUIAdvice. Nothing is
	 * returned.
	 */
	public void handleViewHolderForDeviceImageView(ChattingDetailAdapter.SimpleViewHolder chattingItemViewHolder, YWMessage ywMessage, boolean isLeft, int viewWidth) {
		Advice advice = getAdvices();
		if (advice instanceof CustomQianniuChattingUIAdvice) {
			((CustomQianniuChattingUIAdvice) advice).handleViewHolderForDeviceImageView(chattingItemViewHolder, ywMessage, isLeft, viewWidth);
		}
	}

	/**
	 * Returns false when CustomMessageAdvice is absent.
	 */
	public boolean onResendMessage(Fragment pointcut, YWMessage message, YWConversation conversation) {
		Advice advice = getAdvices();
		if (advice instanceof CustomMessageAdvice) {
			return ((CustomMessageAdvice)advice).onResendMessage(pointcut, message, conversation);
		}
		return false;
	}

	/**
	 * The debug lines are written only when SysUtil.isDebug() is true. "success" is logged before
	 * the advice runs and means only that the advice type matched. ret stays false when it did
	 * not.
	 */
	public boolean handleMyComputerChatUILeftHead(WXNetworkImageView wxAvatarImageView, YWMessage ywMessage, String tribeId,YWConversation myConversation, Fragment fragment) {
		Advice advice = getAdvices();
		boolean ret = false;
		if (advice instanceof CustomQianniuChattingUIAdvice) {
			if(SysUtil.isDebug()) {
				Log.d("PointcutManager@dv", "handleMyComputerChatUILeftHead success ->> ");
			}
			ret = ((CustomQianniuChattingUIAdvice)advice).handleMyComputerChatUILeftHead(wxAvatarImageView, ywMessage,tribeId,myConversation, fragment);
		} else {
			if(SysUtil.isDebug()) {
				Log.d("PointcutManager@dv", "handleMyComputerChatUILeftHead fail ->> ");
			}
		}
		return ret;
	}

	/**
	 * Right-side twin of handleMyComputerChatUILeftHead, with the same logging and false fallback.
	 */
	public boolean handleMyComputerChatUIRightHead(WXNetworkImageView wxAvatarImageView, YWMessage ywMessage, String tribeId,YWConversation myConversation, Fragment fragment) {
		Advice advice = getAdvices();
		boolean ret = false;
		if (advice instanceof CustomQianniuChattingUIAdvice) {
			if(SysUtil.isDebug()) {
				Log.d("PointcutManager@dv", "handleMyComputerChatUIRightHead success ->> ");
			}
			ret = ((CustomQianniuChattingUIAdvice)advice).handleMyComputerChatUIRightHead(wxAvatarImageView, ywMessage,tribeId,myConversation, fragment);
		} else {
			if(SysUtil.isDebug()) {
				Log.d("PointcutManager@dv", "handleMyComputerChatUIRightHead fail ->> ");
			}
		}
		return ret;
	}

	/**
	 * Returns null when CustomQianniuChattingUIAdvice is absent; otherwise it returns whatever
	 * listener the advice supplies. Debug logging follows the same pattern as the head handlers.
	 */
	public View.OnClickListener getMyComputerChatUILeftHeadClickListener(YWMessage ywMessage, String tribeId,YWConversation myConversation, Fragment fragment) {
		Advice advice = getAdvices();
		View.OnClickListener onClickListener = null;

		if (advice instanceof CustomQianniuChattingUIAdvice) {
			if(SysUtil.isDebug()) {
				Log.d("PointcutManager@dv", "getMyComputerChatUILeftHeadClickListener success ->> ");
			}
			onClickListener = ((CustomQianniuChattingUIAdvice)advice).getMyComputerChatUILeftHeadClickListener(ywMessage,tribeId,myConversation, fragment);
		} else {
			if(SysUtil.isDebug()) {
				Log.d("PointcutManager@dv", "getMyComputerChatUILeftHeadClickListener fail ->> ");
			}
		}
		return onClickListener;
	}

	/**
	 * Right-side twin of the left listener getter.
	 */
	public View.OnClickListener getMyComputerChatUIRightHeadClickListener(YWMessage ywMessage,String tribeId, YWConversation myConversation, Fragment fragment) {
		Advice advice = getAdvices();
		View.OnClickListener onClickListener = null;

		if (advice instanceof CustomQianniuChattingUIAdvice) {
			if(SysUtil.isDebug()) {
				Log.d("PointcutManager@dv", "getMyComputerChatUIRightHeadClickListener success ->> ");
			}
			onClickListener = ((CustomQianniuChattingUIAdvice)advice).getMyComputerChatUIRightHeadClickListener(ywMessage,tribeId,myConversation, fragment);
		} else {
			if(SysUtil.isDebug()) {
				Log.d("PointcutManager@dv", "getMyComputerChatUIRightHeadClickListener fail ->> ");
			}
		}
		return onClickListener;
	}


	/**
	 * Returns false when CustomFavorGoodsAdvice is absent.
	 */
	public boolean isEnableFavorGoods() {
		Advice advice = getAdvices();
		boolean ret = false;
		if (advice instanceof CustomFavorGoodsAdvice) {
			ret = ((CustomFavorGoodsAdvice)advice).isEnableFavorGoods();
		}
		return ret;
	}

	/**
	 * Looks up by item id and forwards the adapter. Returns null without CustomGoodsFocusAdvice.
	 */
	public View getCustomGoodsFoucusView(String itemId, BaseAdapter adapter) {
		Advice advice = getAdvices();
		View view = null;
		if (advice instanceof CustomGoodsFocusAdvice) {
			view = ((CustomGoodsFocusAdvice)advice).getCustomGoodsFoucusView(itemId,adapter);
		}
		return view;
	}

	/**
	 * The position goes to the advice together with the list and is not range-checked here.
	 * Returns null without CustomGoodsFocusAdvice.
	 */
	public View getCustomGoodsFocusView(List<YWMessage> messageList, int position, BaseAdapter adapter) {
		Advice advice = getAdvices();
		View view = null;
		if(advice instanceof CustomGoodsFocusAdvice) {
			view =  ((CustomGoodsFocusAdvice)advice).getCustomGoodsFocusView(messageList, position, adapter);
		}
		return view;
	}

	/**
	 * Returns false when CustomGoodsFocusAdvice is absent.
	 */
	public boolean enableCustomFocusAdvice() {
		Advice advice = getAdvices();
		boolean ret = false;
		if (advice instanceof CustomGoodsFocusAdvice) {
			ret = ((CustomGoodsFocusAdvice)advice).enableCustomFocusAdvice();
		}
		return ret;
	}

	/**
	 * Forwards the item id and adapter. It is a no-op without the goods-focus advice.
	 */
	public void startGetGoodsInfo(String itemId, BaseAdapter adapter) {
		Advice advice = getAdvices();
		if (advice instanceof CustomGoodsFocusAdvice) {
			((CustomGoodsFocusAdvice)advice).startGetGoodsInfo(itemId, adapter);
		}
	}


	/**
	 * Falls back to 0, unlike getMsgBackgroundResId, which takes the same arguments but falls back
	 * to -2.
	 */
	public int getTBGoodsItemMsgBackgroundResId(YWConversation conversation,YWMessage message, boolean isLeft) {
		Advice advice = getAdvices();
		int resId = 0;
		if ((advice instanceof CustomChattingBubbleStyleAdvice)) {
			resId = ((CustomChattingBubbleStyleAdvice)advice).getTBGoodsItemMsgBackgroundResId(conversation, message, isLeft);
		}
		return resId;
	}
}
