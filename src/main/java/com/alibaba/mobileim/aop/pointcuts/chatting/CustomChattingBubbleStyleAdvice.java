package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Hooks for styling message bubbles in the chat window. The getters return Android resource IDs.
 * The variants that take a conversation or message let one implementation vary the bubble per chat
 * or per message type. The modify*AfterSetValue callbacks run after an item's content is set, so
 * changes to parentView there apply on top of the default binding.
 */
public interface CustomChattingBubbleStyleAdvice extends Advice{

	/**
	 * 是否需要圆角效果
	 */
	boolean needRoundChattingImage();

	/**
	 * 气泡圆角半径，单位dps
	 */
	float getRoundRadiusDps();

	/**
	 * 获取聊天界面文本消息的气泡背景图标
	 *
	 * @param conversation 对应的聊天界面的Conversation对象
	 * @param isLeft       是否为接收方，true表示接收方，false为发送方
	 * @return 资源ID, 实现时可通过message.getMessageBody().getType()分 别设置不同的消息类型来显示不同的背景，如android.R.color.darker_gray
	 */
	int getMsgBackgroundResId(YWConversation conversation, YWMessage message, boolean isLeft);
	
	/**
	 * 像淘宝发了商品这样的自定义消息情况下，使用此回调来指定气泡背景
	 *
	 * @param conversation 对应的聊天界面的Conversation对象
	 * @param message      当前需要显示出来的Message对象
	 * @param isLeft       是否为接收方，true表示接收方，false为发送方
	 * @return 气泡背景资源ID
	 */
	int getTBGoodsItemMsgBackgroundResId(YWConversation conversation, YWMessage message, boolean isLeft);

	/**
	 * 获取聊天界面左边（接收方的）文本消息的气泡背景图标
	 *
	 * @return 资源ID
	 */
	int getLeftTextMsgBackgroundResId();

	/**
	 * 获取聊天界面右边（发送方的）文本消息的气泡背景图标
	 *
	 * @return 资源ID
	 */
	int getRightTextMsgBackgroundResId();

	/**
	 * 获取聊天界面左边（接收方的）图片消息的气泡背景图标
	 *
	 * @return 资源ID，如android.R.color.darker_gray
	 */
	int getLeftImageMsgBackgroundResId();

	/**
	 * 获取聊天界面右边（发送方的）图片消息的气泡背景图标
	 *
	 * @return 资源ID，如android.R.color.darker_gray
	 */
	int getRightImageMsgBackgroundResId();

	/**
	 * 获取聊天界面左边（接收方的）地理位置消息的气泡背景图标
	 *
	 * @param conversation 对应的Conversation对象
	 * @return 资源ID，如android.R.color.darker_gray
	 */
	int getLeftGeoMsgBackgroundResId(YWConversation conversation);

	/**
	 * 获取聊天界面右边（发送方的）地理位置消息的气泡背景图标
	 *
	 * @param conversation 对应的Conversation对象
	 * @return 资源ID，如android.R.color.darker_gray
	 */
	int getRightGeoMsgBackgroundResId(YWConversation conversation);

	/**
	 * 获取聊天界面左边（接收方的）自定义消息的气泡背景图标
	 *
	 * @param conversation 对应的Conversation对象
	 * @return 资源ID，如android.R.color.darker_gray
	 */
	int getLeftCustomMsgBackgroundResId(YWConversation conversation);

	/**
	 * 获取聊天界面右边（发送方的）自定义消息的气泡背景图标
	 *
	 * @param conversation 对应的Conversation对象
	 * @return 资源ID，如android.R.color.darker_gray
	 */
	int getRightCustomMsgBackgroundResId(YWConversation conversation);
	
	/**
	 * 是否需要把自定义气泡View加入到系统默认的气泡ImageView里
	 * 
	 * @return true表示把自定义View加入到系统默认的气泡ImageView里，false表示不加入到系统默认的气泡ImageView里，而是加入到parentView里 
	 */
	boolean needCustomBubbleImageView();
	
	/**
	 * 处理刚设置完内容建的左边消息
	 * <p>
	 * 可进行的操作如：修改气泡背景、添加自定义的View等
	 * <p>
	 * parentView.findViewById方法返回的View可进行的操作有：
	 * 1、添加子View
	 * 2、改变该View的背景色资源
	 * 3、改变该View的可见性，如隐藏
	 * 4、改变该View的字体颜色，前提是该View为TextView或其子类，如Button
	 *
	 * @param message         当前需要显示出来的Message对象
	 * @param parentView      用于上面提到的操作
	 * @param fragment             当前会话窗口Fragment
	 * @param conversation    当前会话窗口的Conversation对象
	 */
	void modifyLeftItemParentViewAfterSetValue(YWMessage message, RelativeLayout parentView,
			Fragment fragment, YWConversation conversation);
	
	/**
	 * 处理刚设置完内容建的右边消息
	 * <p>
	 * 可进行的操作如：修改气泡背景、添加自定义的View等
	 * <p>
	 * parentView.findViewById方法返回的View可进行的操作有：
	 * 1、添加子View
	 * 2、改变该View的背景色资源
	 * 3、改变该View的可见性，如隐藏
	 * 4、改变该View的字体颜色，前提是该View为TextView或其子类，如Button
	 *
	 * @param message         当前需要显示出来的Message对象
	 * @param parentView      用于上面提到的操作
	 * @param fragment             当前会话窗口Fragment
	 * @param conversation    当前会话窗口的Conversation对象
	 */
	void modifyRightItemParentViewAfterSetValue(YWMessage message, RelativeLayout parentView,
			Fragment fragment, YWConversation conversation);

	/**
	 * Deprecated bitmap hook for left-side image messages. The interface still declares it, so
	 * every implementation must still provide it.
	 */
	@Deprecated
	Bitmap processBitmapOfLeftImageMsg(Bitmap bitmap);

	/**
	 * Right-side counterpart of the hook above, with the same deprecation.
	 */
	@Deprecated
	Bitmap processBitmapOfRightImageMsg(Bitmap bitmap);

}
