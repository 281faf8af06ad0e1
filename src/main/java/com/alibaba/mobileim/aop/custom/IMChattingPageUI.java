/*
 * Supplies the default answers for the chat page's customization hooks. One advice object, built
 * around a Pointcut handed to BaseAdvice, implements thirteen advice interfaces covering text
 * colors, bubbles, backgrounds, title bar, reply bar, avatars, image preview, custom views,
 * lifecycle and goods display. Most hooks return 0, false, null or their input unchanged, or do
 * nothing, so a subclass overrides only the hooks it needs. The only state is the operation object
 * stored by setIMChattingOperation and read back by getIMChattingOperation, and needShowName is
 * the only hook with branching logic.
 */
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.model.YWInputViewPlugin;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomBindChattingOperationAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingBackgroundAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingBubbleStyleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingCustomViewAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingDefaultHeadAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingMessageItemAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingReplyBarAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingTextColorAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomChattingTitleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomFavorGoodsAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomFragmentLifeCycleAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomGoodsFocusAdvice;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomImagePreviewTitleAdvice;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.RecordButton;
import com.alibaba.mobileim.kit.chat.presenter.ChattingDetailPresenter;

import java.util.List;

/**
 * 聊天主页面UI定制
 */
public class IMChattingPageUI extends BaseAdvice implements
		CustomBindChattingOperationAdvice<IMChattingPageOperateion>,
		CustomChattingBackgroundAdvice, CustomChattingBubbleStyleAdvice,
		CustomChattingCustomViewAdvice, CustomChattingDefaultHeadAdvice,
		CustomChattingMessageItemAdvice, CustomChattingReplyBarAdvice,
		CustomChattingTextColorAdvice, CustomChattingTitleAdvice,
		CustomFavorGoodsAdvice, CustomFragmentLifeCycleAdvice,
		CustomGoodsFocusAdvice, CustomImagePreviewTitleAdvice {

	/**
	 * Set only through setIMChattingOperation; it stays null until that is called, and
	 * getIMChattingOperation hands back whatever was stored, including null.
	 */
	private IMChattingPageOperateion mIMChattingPageOperateion;

	/**
	 * The pointcut goes straight to BaseAdvice; this class keeps no other construction state.
	 */
	public IMChattingPageUI(Pointcut pointcut) {
		super(pointcut);
	}

	/**
	 * 获取自定义左侧文字颜色
	 *
	 * @return 颜色资源id
	 */
	@Override
	public int getCustomLeftTextColorId() {
		// Returns 0 rather than a real color resource id; the right-side variant below does the
		// same, so left and right text get the same answer.
		return 0;

	}

	/**
	 * 获取自定义右侧文字颜色
	 * 
	 * @return 颜色资源id
	 */
	@Override
	public int getCustomRightTextColorId() {
		return 0;
	}

	/**
	 * Ignores the conversation, message and sender flag and returns 0 for every message, whether
	 * sent by this user or received.
	 */
	@Override
	public int getMsgBackgroundResId(YWConversation conversation,
			YWMessage message, boolean isSelfMessage) {
		return 0;
	}

	/*****************
	 * 聊天页面背景接口
	 * ***************** ************************************/

	/**
	 * 获取自定义聊天页面背景图片
	 * 
	 * @return 背景图片资源id
	 */
	@Override
	public int getChattingBackgroundResId() {
		// The background image hook and the background color hook below both return 0, so neither
		// supplies a resource.
		return 0;
	}

	/**
	 * 获取自定义聊天页面背景色
	 * 
	 * @return 背景色的资源id
	 */
	@Override
	public int getChattingBackgroundColorId() {
		return 0;
	}

	/*****************
	 * 自定义气泡样式接口
	 * ***************** ************************************/

	@Override
	public boolean needCustomBubbleImageView() {
		// Reports that no custom bubble image view is wanted; rounded chat images are also off.
		return false;
	}

	@Override
	public boolean needRoundChattingImage() {
		return false;
	}

	/**
	 * 设置气泡圆角半径
	 *
	 * @return 默认返回0, 使用默认的
	 */
	@Override
	public float getRoundRadiusDps() {
		return 0;
	}

	/**
	 * Identity transform: the same Bitmap object comes back with no copy, scaling or masking, and
	 * the right-side variant does likewise, so images on both sides pass through as given.
	 */
	@Override
	public Bitmap processBitmapOfLeftImageMsg(Bitmap bitmap) {
		return bitmap;
	}

	@Override
	public Bitmap processBitmapOfRightImageMsg(Bitmap bitmap) {
		return bitmap;
	}

	/**
	 * 是否隐藏聊天页面自带的回复栏
	 *
	 * @return 默认为否
	 */
	@Deprecated
	@Override
	public boolean needHideChattingReplyBar() {
		return false;
	}

	/**
	 * Conversation-aware overload of the deprecated method above; it ignores the conversation and
	 * also returns false, so both overloads agree.
	 */
	@Override
	public boolean needHideChattingReplyBar(YWConversation conversation) {
		return false;
	}

	/*****************
	 * 聊天页面标题栏定制接口
	 * ***************** ************************************/

	/**
	 * 设置自定义聊天页面标题View
	 *
	 * @param context
	 *            IMKit聊天页面context
	 * @param inflater
	 *            自定义聊天页面标题View的LayoutInflater
	 * @param conversation
	 *            携带的会话对象
	 * @return View 用户设置的View
	 */
	@Override
	public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater,
			YWConversation conversation) {
		// Returns null for every fragment and conversation, so no custom title view is offered.
		return null;
	}

	/**
	 * 是否需要隐藏聊天页面上方标题栏
	 *
	 * @param fragment 聊天页面Fragment
	 * @param conversation
	 * @return true，不显示标题栏，false显示标题栏。
	 */
	@Override
	public boolean needHideTitleView(Fragment fragment, YWConversation conversation) {
		// The title bar stays shown for every fragment and conversation.
		return false;
	}

	/*****************
	 * 聊天页面图片点击接口
	 * ***************** ************************************/

	@Override
	public boolean onImagePreviewTitleButtonClick(Fragment fragment, YWMessage message) {
		// Returns false without reading the message; the save-path and menu hooks below return
		// null in the same way.
		return false;
	}

	@Override
	public String getImageSavePath(Fragment fragment, YWMessage message) {
		return null;
	}

	@Override
	public List<String> getMenuList(IYWContact contact, YWMessage message) {
		return null;
	}

	/**
	 * Empty handler: the chosen menu text, contact, message and bitmap are all ignored, and since
	 * getMenuList returns null no menu entries are supplied from here.
	 */
	@Override
	public void onItemClick(IYWContact contact, YWMessage message,
			Bitmap bitmap, String menu) {

	}

	/*****************
	 * 聊天页面头像定制接口
	 * ***************** ************************************/

	/**
	 * 自定义默认头像，用户头像加载失败时显示。
	 * 
	 * @return 0表示不使用自定义头像
	 */
	@Override
	public int getDefaultHeadImageResId() {
		return 0;
	}

	/**
	 * The left and right item hooks both leave the passed container layout untouched.
	 */
	@Override
	public void modifyLeftItemParentViewAfterSetValue(YWMessage message, RelativeLayout containerlayout, Fragment fragment,
													  YWConversation mConversation) {
	}

	/**
	 * 返回是否需要圆角头像
	 * @return 默认为false
	 */
	@Override
	public boolean isNeedRoundRectHead() {
		// Round-rect heads are off and getRoundRectRadius returns 0, so the two settings stay
		// consistent.
		return false;
	}

	@Override
	public void modifyRightItemParentViewAfterSetValue(YWMessage message,RelativeLayout containerlayout, Fragment fragment,
													   YWConversation mConversation) {
	}

	/**
	 * 返回头像圆角半径
	 * @return 默认返回0, 使用默认的
	 */
	@Override
	public int getRoundRectRadius() {
		return 0;
	}

	/**
	 * Tribe and room default heads return 0, just like the single-contact default head above.
	 */
	@Override
	public int getDefaultTribeHeadImageResId() {
		return 0;
	}

	@Override
	public int getDefaultRoomHeadImageResId() {
		return 0;
	}

	/**
	 * 设置聊天功能栏高度
	 *
	 * @return 0表示使用默认高度
	 */
	@Override
	public int getCustomChattingReplyBarHeight() {
		return 0;
	}

	/**
	 * The input edit text height returns 0 too, matching the reply bar height hook.
	 */
	@Override
	public int getCustomChattingInputEditTextHeight() {
		return 0;
	}

	/**
	 * The deprecated voice and face visibility hooks both return false and take no conversation
	 * argument.
	 */
	@Deprecated
	@Override
	public boolean needHideVoiceView() {
		return false;
	}

	@Deprecated
	@Override
	public boolean needHideFaceView() {
		return false;
	}

	@Override
	public int getGoneViewWhenSendBtnVisible() {
		// Returns the fixed int 3 on every call, unlike the surrounding hooks that default to 0 or
		// false.
		return 3;
	}

	/**
	 * 自定义聊天页中的视图
	 *
	 * @return 自定义View
	 */
	@Override
	public View getChattingFragmentCustomViewAdvice(Fragment fragment, Intent intent) {
		return null;
	}

	/**
	 * False here pairs with getChattingFragmentCustomViewAdvice returning null; overriding one
	 * without the other leaves the pair mismatched.
	 */
	@Override
	public boolean isUseChattingCustomViewAdvice(Fragment fragment, Intent intent) {
		return false;
	}

	/**
	 * 设置链接文字颜色
	 * 
	 * @return 颜色资源id
	 */
	@Override
	public int getCustomLeftLinkTextColorId() {
		// Link colors for both sides and getCustomTextColor return 0; getCustomTextColor ignores
		// the conversation, side flag and textMsgType.
		return 0;
	}
	

	@Override
	public int getCustomRightLinkTextColorId() {
		return 0;
	}

	@Override
	public int getCustomTextColor(YWConversation conversation, boolean isLeft, int textMsgType) {
		return 0;
	}

	
	/**
	 * The eight per-type bubble background hooks, left and right for text, image, geo and custom
	 * messages, all return 0; the geo and custom variants ignore the conversation they receive.
	 */
	@Override
	public int getLeftTextMsgBackgroundResId() {
		return 0;
	}

	@Override
	public int getLeftImageMsgBackgroundResId() {
		return 0;
	}

	@Override
	public int getLeftGeoMsgBackgroundResId(YWConversation ywConversation) {
		return 0;
	}

	@Override
	public int getLeftCustomMsgBackgroundResId(YWConversation ywConversation) {
		return 0;
	}

	@Override
	public int getRightTextMsgBackgroundResId() {
		return 0;
	}

	@Override
	public int getRightImageMsgBackgroundResId() {
		return 0;
	}

	@Override
	public int getRightGeoMsgBackgroundResId(YWConversation ywConversation) {
		return 0;
	}

	@Override
	public int getRightCustomMsgBackgroundResId(YWConversation ywConversation) {
		return 0;
	}

	/**
	 * fragment的生命周期
	 * 
	 */

	@Override
	public void init(Fragment fragment, YWConversation mConversation) {

	}

	/**
	 * 当点击聊天页面的返回时，会回调这个函数
	 * 
	 * @return true：会消费掉back事件，不会关闭当前页面 false：不会消费掉back事件，会关闭当前页面
	 */

	@Override
	public boolean onBackPressed(Fragment fragment) {
		// Returns false for every fragment, which per the Javadoc lets the back press close the
		// page; return true only when the subclass has handled the event.
		return false;
	}

	/**
	 * Lifecycle callbacks from here through onActivityResult are empty, so the chat fragment gets
	 * no extra work at start, creation, resume, stop or destroy; the parameterless onDestory is a
	 * separate no-op from onDestroy.
	 */
	@Override
	public void onStart(Fragment fragment, Intent intent,
			ChattingDetailPresenter chattingDetailPresenter) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState, Fragment fragment,
			YWConversation mConversation) {

	}

	@Override
	public void onResume(Fragment fragment, YWConversation mConversation) {

	}

	@Override
	public void onDestroy(Fragment fragment, YWConversation mConversation) {

	}

	@Override
	public void onStop(Fragment fragment, YWConversation mConversation) {

	}

	@Override
	public void onDestory() {

	}

	@Override
	public void onActivityResult(Fragment fragment,
			YWConversation mConversation, int requestCode, int resultCode,
			Intent data) {

	}

	/***
	 * IMChattingBizService 获取初始化开始和结束的通知
	 */

	@Override
	public void onInitFinished(IMChattingBizService IMChattingBizService) {

	}

	/**
	 * Both init notifications are empty, and the service object passed in is not kept.
	 */
	@Override
	public void onInitStarted(IMChattingBizService IMChattingBizService) {

	}

	@Override
	public List<YWInputViewPlugin> adjustCustomInputViewPlugins(Fragment fragment, YWConversation conversation, List<YWInputViewPlugin> plugins) {
		// Returns the same list it was given, so the plugin set, its order and a null list all
		// pass through unchanged.
		return plugins;
	}

	/**
	 * The input bar background hooks (voice, keyboard, face, expand checked and unchecked) and the
	 * send button background all return 0.
	 */
	@Override
	public int getVoiceViewBgResId() {
		return 0;
	}

	@Override
	public int getKeyboardViewBgResId() {
		return 0;
	}

	@Override
	public int getFaceViewBgResId() {
		return 0;
	}

	@Override
	public int getExpandViewCheckedBgResId() {
		return 0;
	}

	@Override
	public int getExpandViewUnCheckedBgResId() {
		return 0;
	}

	/**
	 * Audio-only mode is off, and the record button draw hook below is empty, so nothing extra is
	 * drawn on the canvas.
	 */
	@Override
	public boolean onlySupportAudio() {
		return false;
	}

	@Override
	public void onCustomDrawRecordButton(Canvas canvas, RecordButton recordButton) {

	}

	@Override
	public int getSendButtonBgId() {
		return 0;
	}

	@Override
	public void setIMChattingOperation(BaseAdvice IMChattingOperation) {
		// The cast requires an IMChattingPageOperateion or null; any other BaseAdvice subtype
		// throws ClassCastException here, before the field changes.
		mIMChattingPageOperateion = (IMChattingPageOperateion) IMChattingOperation;
	}

	@Override
	public IMChattingPageOperateion getIMChattingOperation() {
		return mIMChattingPageOperateion;
	}

	/**
	 * Empty: the image view, audio length and position are ignored, so audio bubbles keep whatever
	 * image they already have.
	 */
	@Override
	public void onSetAudioContentImage(ImageView imageView, int audioLen, int position) {

	}

	@Override
	public boolean needAlignReplyBar() {
		// One of the few true defaults: reply bar alignment is requested.
		return true;
	}

	/**
	 * The self-help menu and the expand view are both kept visible for every conversation.
	 */
	@Override
	public boolean needHideSelfHelpMenu(Fragment fragment,
			YWConversation conversation) {
		return false;
	}

	@Override
	public boolean needHideExpandView(Fragment fragment, YWConversation conversation) {
        return false;
    }

	/**
	 * The goods item background returns 0 for every conversation, message and sender.
	 */
	@Override
	public int getTBGoodsItemMsgBackgroundResId(YWConversation conversation,
			YWMessage message, boolean isSelfMessage) {
		return 0;
	}
	
	@Override
	public boolean needShowName(YWConversation conversation,
			boolean isMsgFromMine) {
		// Worked cases: a received SHOP or Tribe message gives true, while a received message of
		// any other type, or any message sent by this user, gives false. Because isMsgFromMine is
		// tested first, conversation is only dereferenced for received messages, so it may be null
		// only when isMsgFromMine is true.
		boolean show = false;
		if (!isMsgFromMine
				&& (conversation.getConversationType() == YWConversationType.SHOP ||  conversation.getConversationType() == YWConversationType.Tribe)) {
			show = true;
		}
		return show;
	}

	/**
	 * Favor-goods and custom focus support are both off, and both focus view overloads return
	 * null.
	 */
	@Override
	public boolean isEnableFavorGoods() {
		return false;
	}

	@Override
	public View getCustomGoodsFoucusView(String goodId, BaseAdapter adapter) {
		return null;
	}

	@Override
	public View getCustomGoodsFocusView(List<YWMessage> list, int itemid,
			BaseAdapter IMChattingAdapterEx) {
		return null;
	}

	@Override
	public boolean enableCustomFocusAdvice() {
		return false;
	}

	/**
	 * Empty: no goods lookup starts and the adapter is not touched.
	 */
	@Override
	public void startGetGoodsInfo(String goodId, BaseAdapter adapter) {

	}

}
