package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.alibaba.mobileim.aop.model.YWInputViewPlugin;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.fundamental.widget.RecordButton;

import java.util.List;

/**
 * Customizes the reply bar of the chat window. adjustCustomInputViewPlugins receives the current
 * plugin list and returns the list to use; each YWInputViewPlugin carries its own hide flag and
 * index. The methods after it are a coarser alternative. Heights are in dps, and the background
 * getters return drawable resource IDs. getGoneViewWhenSendBtnVisible returns the ID of one view
 * to hide while the send button shows. The deprecated no-argument needHideChattingReplyBar sits
 * beside the conversation-aware overload, and both remain abstract.
 */
public interface CustomChattingReplyBarAdvice {

	/**
	 * 定制会话窗口回复栏，如调整回复栏高度，控某些框的隐藏与显示
	 * @param chattingFragment Fragment，通过该上下文可得到Context、layoutInflater等资源，进而获取一些资源Id
	 * @param conversation     聊天窗口的Conversation对象
	 * @param originalInputViewPluginViews 回复栏中原有View列表
	 * @return 定制后的回复栏插件View列表
	 */
	List<YWInputViewPlugin> adjustCustomInputViewPlugins(Fragment chattingFragment, YWConversation conversation,
			List<YWInputViewPlugin> originalInputViewPluginViews);
	
	/**
	 * *****************************************************************************
	 * 以下几个方法是当不想使用adjustCustomInputViewPlugins方法定制回复栏时的一种替代方法
	 * *****************************************************************************
	 *
	 */

	/**
	 * 是否需要隐藏会话窗口回复栏
	 * 
	 * @param conversation 聊天窗口的Conversation对象
	 * @return true表示隐藏，false表示显示
	 */
	boolean needHideChattingReplyBar(YWConversation conversation);
	
	/**
	 * 设置回复栏高度
	 * 
	 * @return 高度值，单位dps
	 */
	int getCustomChattingReplyBarHeight();
	
	/**
	 * 设置输入框高度
	 * 
	 * @return 高度值，单位dps
	 */
	int getCustomChattingInputEditTextHeight();
	
	/**
	 * 定制从扩展按钮展开的扩展界面的背景（扩展按钮点击时从向上小箭头改成向下箭头）
	 */
	int getExpandViewCheckedBgResId();
	
	/**
	 * 定制从扩展按钮展开的扩展界面的背景（扩展按钮点击时从向下小箭头改成向上箭头）
	 */
	int getExpandViewUnCheckedBgResId();
	
	/**
	 * 定制聊天表情界面相关的背景图片
	 */
	int getFaceViewBgResId();

	/**
	 * 定制键盘界面相关的背景图片
	 */
	int getKeyboardViewBgResId();
	
	/**
	 * 定制语音输入界面相关的背景图片
	 */
	int getVoiceViewBgResId();
	
	/**
	 * 定制输入框中间的发送按钮相关的背景图片
	 */
	int getSendButtonBgId();
	
	
	/*&&&&&&&&&&&&&&&&&&&&&&&&&&开始废弃方法&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&*/
	
	/**
	 * 是否需要隐藏会话窗口回复栏
	 * 
	 * @return true表示隐藏，false表示显示
	 */
	@Deprecated
	boolean needHideChattingReplyBar();
	
	/**
	 * 是否需要隐藏聊天界面表情widget
	 * 
	 * @return true表示隐藏，false表示显示
	 */
	@Deprecated
	boolean needHideFaceView();
	
	/**
	 * 是否需要隐藏聊天语音输入按钮widget
	 * 
	 * @return true表示隐藏，false表示显示
	 */
	@Deprecated
	boolean needHideVoiceView();
	
	/*&&&&&&&&&&&&&&&&&&&&&&&&&&结束废弃方法&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&*/
	
	/**
	 * 是否只支持语音输入，支持表情消息发送，支持图片消息发送，支持视频消息发送等
	 * 
	 * @return true表示只支持语音消息发送，按键对语音消息进行了限制。直接点击键盘和扩展按钮不能触发对应的事件。但点击“？”按钮和扩展菜单根据默认行为进行。false表示没有特殊的定制
	 */
	boolean onlySupportAudio();
	
	/**
	 * 按键相关文件说明，如需要定制“按钮未被按下时的图片”、“按钮被按下时的图片”、“按钮入视图时的图片”、“按钮滑走时的图片”，及提示文字的颜色、尺寸等，需要处理
	 * 
	 * @param keyCanvas 可在这个Canvas里定制按钮不同状态的图片、文字提示等
	 * @param recordButton 指向当前实例的指针，在定制时可能需要用到该实例的一些信息
	 */
	void onCustomDrawRecordButton(Canvas keyCanvas, RecordButton recordButton);
	
	/**
	 * 该方法暂时应用于使用语音，但不发随语音附带的图片消息
	 * 
	 * @param originalImageView 默认响应的原始音频图片
	 * @param width 图片宽，单位为px，
	 * @param height 图片高，单位为px
	 */
	void onSetAudioContentImage(ImageView originalImageView, int width, int height);
	
	/**
	 * 强制要求对齐固定的回复栏高度
	 * @return true 表示强制对齐预定回复栏高度
	 */
	boolean needAlignReplyBar();
	
	/**
	 * 强制隐藏或取消隐藏"+"展开区域
	 * @param chattingFragment Fragment，通过该上下文可得到Context、layoutInflater等资源，进而获取一些资源Id
	 * @param conversation     聊天窗口的Conversation对象
	 * @return true 表示隐藏"+"展开区域
	 */
	boolean needHideExpandView(Fragment chattingFragment, YWConversation conversation);
	
	/**
	 * 隐藏自助菜单
	 * @param chattingFragment Fragment，通过该上下文可得到Context、layoutInflater等资源，进而获取一些资源Id
	 * @param conversation     聊天窗口的Conversation对象
	 */
	boolean needHideSelfHelpMenu(Fragment chattingFragment, YWConversation conversation);
	
	/**
	 * 显示"发送" 按钮时的效果
	 * @return 需要隐藏的控件ID，比如 R.id.faceBar   R.id.expander_btn
	 */
	int getGoneViewWhenSendBtnVisible();
}
