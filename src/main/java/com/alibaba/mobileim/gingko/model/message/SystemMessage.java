/*
 * System message whose subType packs two parts. The low four bits (mask SYSMSG_TYPE_AGREE - 1,
 * which is 15) name the kind, such as request 0, recommendation 1 or ask-to-join 3. The higher
 * bits flag the response, such as agree 16, agreed 32, ignore 64 or hint 128. The is... methods
 * test these bits, and the recommender, tribe name and vice content are kept in the base class's
 * spare string fields.
 */
package com.alibaba.mobileim.gingko.model.message;

import android.database.Cursor;

import com.alibaba.mobileim.lib.model.message.YWSystemMessage;

public class SystemMessage extends Message implements IFriendSysMessage, ISysMessage, ITribeSysMessage, YWSystemMessage {
	
	/******************** sub system msg type ***************************************************************/
	
	private static final long serialVersionUID = 102252090811274947L;
	
	/**
	 * 请求类系统消息
	 */
	public static final int SYSMSG_TYPE_REQ		= 0; 
	/**
	 * 推荐类系统消息
	 */
	public static final int SYSMSG_TYPE_REC		= 1;
	
	public static final int	SYSMSG_TYPE_TRIBE	= 2;//收到的申请入族的消息；
	
	
	/**
	 * 对方请求加你进群，对此消息做两个操作，1、拒绝，2、同意
	 */
	public static final int SYSMSG_ASK_JOIN_TRIBE  = 3;
	
	/******************** 公用系统消息应答事件 ***************************************************************/
	/**
	 * 同意，That is : 1<<4
	 */
	public static final int			SYSMSG_TYPE_AGREE	= 16; 
	
	
	/**
	 * 已同意，That is : 1<<5
	 */
	public static final int  		SYSMSG_TYPE_AGREED	= 32;
	
	public static final int			SYSMSG_TYPE_IGNORE	= 64;
	
	/**
	 * 80 is 64 | 16, so isError holds only when both the ignore and agree bits are set.
	 */
	public static final int			SYSMSG_TYPE_ERROR	= 80;
	
	/**
	 * 简单的提示消息，不含应答
	 * That is : 1<<7
	 */	
	public static final int			SYSMSG_TYPE_HINT	= 128;
	
	
	public SystemMessage(){
		
	}

	
	public SystemMessage(Cursor cusor){
		super(cusor);
	}
	
	@Override
	 public boolean isAccepted() {
		// OR-ing in a flag leaves subType unchanged only when that bit is already set: 19 (3 | 16)
		// passes, 3 does not.
		return (this.getSubType() | SYSMSG_TYPE_AGREE) == this.getSubType() 
			|| (this.getSubType() | SYSMSG_TYPE_AGREED) == this.getSubType();
	}
	
	@Override
	public boolean isIgnored() {
		return (this.getSubType() | SYSMSG_TYPE_IGNORE) == this.getSubType();//已忽略
	}
	
	
	public boolean isError() {
		return (this.getSubType() | SYSMSG_TYPE_ERROR) == this.getSubType();
	}

	public boolean isAskToJoinTribeMsg() {
		// Matches an untouched ask-to-join (3) or an ask-to-join whose subType carries an accept,
		// ignore or error flag. A flagged message of another kind, e.g. 16, does not match.
		return (getSubType() & (SYSMSG_TYPE_AGREE - 1)) == SYSMSG_ASK_JOIN_TRIBE
				&& (getSubType() == SYSMSG_ASK_JOIN_TRIBE  //没有处理的消息
				|| this.isAccepted()  //已经被处理的消息
				|| this.isIgnored()
				|| this.isError());
	}
	
	/**
	 * subType的类型部分为推荐即为推荐消息
	 */
	@Override
	 public boolean isRecFriend() {
		// For example, 17 & 15 = 1, so a recommendation that has been agreed to still counts.
		return (this.getSubType() & (SYSMSG_TYPE_AGREE - 1)) == SYSMSG_TYPE_REC;
	}
	
	@Override
	 public boolean isHint() {
		// True for any subType with bit 128 set, whatever kind its low bits name.
		return (this.getSubType() | SYSMSG_TYPE_HINT) == this.getSubType();
	}

	public void setRecommender(String recommender) {
		mExtraStr1 = recommender;
	}

	@Override
	public String getRecommender() {
		return mExtraStr1;
	}
	/**
	 * 设置群名
	 */
	public void setTribeName(String tribeName) {
		mExtraStr2 = tribeName;
	}
	/**
	 * 获取群名
	 * @return 有可能为null
	 */
	public String getTribeName() {
		return mExtraStr2;
	}

	/**
	 * 副内容，存在额外属性stringData3中
	 */
	public void setViceContent(String viceContent) {
		mExtraStr3 = viceContent;
	}
	
}
