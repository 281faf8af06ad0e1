package com.alibaba.mobileim.conversation;

import android.content.Context;

import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

/**
 * 会话管理接口
 * 
 */
public interface YWConversationManager extends IYWConversationService {

	/*------------获取会话相关----------------*/
	/**
	 * 获取会话列表
	 * 
	 * @return 会话列表
	 */
	public List<YWConversation> getConversationList();
	
	/**
	 * 根据会话id得到对应会话
	 * @deprecated 请使用 {@link #getConversationByConversationId(String)}
	 * @param conversationId 会话id
	 * @return 对应会话
	 */
	@Deprecated
	public YWConversation getConversationById(String conversationId);
	
	/**
	 * 根据会话id得到对应自定义会话
	 * @param conversationId
	 * @return 对应会话
	 */
    public YWConversation getCustomConversationByConversationId(String conversationId);	
	
	/**
	 * 根据会话id得到对应自定义视图会话
	 * @param conversationId
	 * @return 对应会话
	 */
	public YWConversation getCustomViewConversationByConversationId(String conversationId);	

	/**
	 * 获取所有未读数
	 * @return 未读数
	 */
	public int getAllUnreadCount();
	
	/**
	 * 根据客服联系人获取对应会话
	 * @param query 客服联系人
	 * 
	 * @return 对应会话
	 */
	public YWConversation getConversation(EServiceContact query);
	/**
	 * 
	 * @param userId 用户id
	 * @return 会话体
	 */
	@Deprecated
	public YWConversation getConversation(String userId);
	
	/**
	 * 群聊或讨论组会话
	 * @param tribeId 群id（非appkey+群id）
	 * @return 会话体
	 */
	public YWConversation getTribeConversation(long tribeId);
	/**
	 * 
	 * @param conversationId 会话id 
	 * @return 会话体
	 */
	@Deprecated
	public YWConversation getConversation(long conversationId);
	
	/**
	 * 根据conversationId获取会话体
	 * @param conversationId 会话id
	 * @return
	 */
	public YWConversation getConversationByConversationId(String conversationId);
	
	/*-------删除会话相关-----------*/
	/**
	 * 删除会话
	 * 
	 * @param conversation 会话体
	 */
	public void deleteConversation(YWConversation conversation);

	/**
	 * 删除会话
	 * 
	 * @param conversationList 会话列表
	 */
	public void deleteConversation(List<YWConversation> conversationList);

	/**
	 * 删除所有会话
	 */
	public void deleteAllConversation();

	/*-----------会话未读标识以及会话顶置遗留------------*/

	/**
	 * 标记所有未读会话为已读，包括置顶会话
	 * 
	 */
	public void markAllReaded();

	/**
	 * 标记会话为已读
	 * 
	 * @param conversationsList
	 */
	public void markReaded(List<YWConversation> conversationsList);

	/**
	 * 标记单个会话为已读
	 * 
	 * @param conversation
	 */
	public void markReaded(YWConversation conversation);

	/**
	 * 设置置顶指定会话
	 * 
	 * @param conversation
	 */
	public void setTopConversation(YWConversation conversation);

	/**
	 * 取消对应置顶会话，会话将归于普通会话
	 * 
	 * @param conversation
	 */
	public void removeTopConversation(YWConversation conversation);

	/*-------草稿箱和提示管理相关-------*/
	/**
	 * 持久化内存中的所有会话草稿
	 */
	public void saveConversationDrafts();

	/*-----会话更新------------*/

	/**
	 * 更新UI层会话列表中会话在聊天列表中的位置
	 * 
	 * @param conversation
	 */
	public void updateConversationPositionInCvsList(YWConversation conversation);

	/*-------会话，消息监听相关--------*/
	/**
	 * 添加会话的监听
	 * 
	 * @param conversationListener 
	 */
	public void addConversationListener(IYWConversationListener conversationListener);

	/**
	 * 移除会话监听
	 * 
	 * @param conversationListener
	 */
	public void removeConversationListener(IYWConversationListener conversationListener);

	/**
	 * 设置消息监听
	 * 
	 * @param listener
	 */
	public void setMessageLifeCycleListener(IYWMessageLifeCycleListener listener);

	/**
	 * 添加total未读数改变监听
	 * @param listener
	 */
	public void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener);
	
	/**
	 * 删除total未读数改变监听
	 * @param listener
	 */
	public void removeTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener);


	/**
	 * 新建会话体类
	 */
	public YWConversationCreater getConversationCreater();


	/**
	 * 获取最近会话
	 * 
	 * @param truncateLength 截断长度，如果内容超过，取前xx个字符
	 * @param isIncludeTopConversation 是否包含置顶会话
	 * @param isIncludeNoReadMessage true 排除未读消息
	 * @param synCallback  同步回调
	 */
	public void getRecentConversations(int truncateLength,
			boolean isIncludeTopConversation, boolean isIncludeNoReadMessage,
			IWxCallback synCallback);

	/**
	 * 同步最近会话
	 * 
	 * @param callback 回调
	 * @param count 数量
	 */
	public void syncRecentConversations(IWxCallback callback, int count);
	
	/**
	 * 更新和创建自定义会话
	 * 
	 * @return 是否成功
	 */
    public boolean updateOrCreateCustomConversation(YWCustomConversationUpdateModel updateModel);
		
	/**
	 * 更新和创建自定义会话视图
	 * 
	 * @return 是否成功
	 */
    public boolean updateOrCreateCustomViewConversation(YWCustomConversationUpdateModel updateModel);

    /**
	 * 根据会话id得到对应自定义会话
	 * 
	 * @param conversationId 业务会话的id
	 * @return 对应会话
	 **/
    public YWConversation getCustomConversation(String conversationId);

	
		
		/**
		 * 获取@我 的消息列表
		 * @param context	上下文
		 * @param conversationList	用于@检测的conversation列表
		 * @param limit 返回消息的数量限制
		 * @param callback 回调函数
		 *                  param2data：List<YWMessage>
		 */
	void getAtMsgList(Context context, List<YWConversation> conversationList, int limit, IWxCallback callback);

	/**
	 * 检测是否有 @ 我或者 @所有人的未读消息
	 * @param context 上下文
	 * @param conversation 单个的conversation
	 * @param callback	回调函数
	 */
	void checkHasUnreadAtMsgs(Context context, YWConversation conversation, IWxCallback callback);

	/*--------会话置顶相关-------------*/
	/**
	 * 设置置顶指定会话
	 * @param conversation		
	 * @param topSign	true:设置置顶 false:取消置顶
	 * @param callback
	 */
	void setTopConversation(YWConversation conversation, boolean topSign, IWxCallback callback);
	/*---------P2P 和群聊消息透传监听----------*/
	/**
	 * 添加P2P（一对一）消息推送监听，请在不需要该监听的时候调用 removeP2PPushListener来移除
	 * @param listener  listener
	 */
	void addP2PPushListener(IYWP2PPushListener listener);

	/**
	 * 添加pushListener
	 * @param listener  IYWPushListener的实例
	 */
	void addPushListener(IYWPushListener listener);
	/**
	 * 删除P2P（一对一）消息推送监听
	 * @param listener  listener
	 */
	void removeP2PPushListener(IYWP2PPushListener listener);

	/**
	 * 删除pushListener
	 * @param listener  IYWPushListener的实例
	 */
	void removePushListener(IYWPushListener listener);

	/**
	 * 添加群消息推送监听，请在不需要该监听的时候调用 removeTribePushListener来移除
	 * @param listener  listener
	 */
	void addTribePushListener(IYWTribePushListener listener);
	/**
	 * 删除群消息推送监听
	 * @param listener
	 */
	void removeTribePushListener(IYWTribePushListener listener);
	
	
	/* –-------------根据云旺会话id相关操作--------------*/
	/**
	 * 根据userId获取会话
	 * @param userId
	 * @return
	 */
	YWConversation getConversationByUserId(String userId);

	/**
	 * 根据userId和appKey获取会话
	 * @param userId
	 * @param appKey
	 * @return
	 */
	YWConversation getConversationByUserId(String userId, String appKey);



}
