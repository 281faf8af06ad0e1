/*
 * Collects fixed conversation ids, prefixes and flag keys as string constants. Inheriting from the
 * library class of the same name exposes that class's constants as well, and isPubList is the only
 * logic.
 */
package com.alibaba.mobileim.gingko.model.conversation;

public class ConversationConstPrefix extends com.alibaba.mobileim.lib.model.conversation.ConversationConstPrefix {
	
	/**
	 * The deprecated ids remain available for callers that still compare against them.
	 */
	@Deprecated
	public static final String SYSTEM_ADDFRIEND_ID="10087";//加好友id
	@Deprecated
	public static final String SYSTEM_FRIENDRECOMMEND_ID="10099";//好友推荐id
	@Deprecated
	public static final String SYSTEM_WANGWANG_ID = "10088";// 官方旺旺店铺id
	
	public static final String SYSTEM_USERID = "10086";//公共账号id
	public static final String TRIBE_CHATTING_ID = "tribe";//群会话前缀
   public final static String SYSTEM_OPMSG_FLAG="operationmsg";
   public final static String SYSTEM_FRIEND_REQ="sysfrdreq";
   public final static String NEW_SYSTEM_OPMSG = "newopmsg";
   public final static String PUB_CONVERSATION_LIST_ID = "pub_list_id";
   public final static String SYSTEM_PLUGIN= "sysplugin";
   public final static String SYSTEM_TRIBE= "sysTribe";
   //第一次进入程序
   public final static String FIRST_LOGIN_FLAG_PRE="firstflagNew";
   
  /**
   * 会话id是否为公共账号列表的id
   * @param conversationId
   * @return
   */
  public static boolean isPubList(String conversationId){
	 // Calling equals on the constant means a null id simply gives false.
	 return PUB_CONVERSATION_LIST_ID.equals(conversationId);
  }
}
