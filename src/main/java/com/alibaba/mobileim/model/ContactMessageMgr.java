/*
 * Reads one contact's chat history through the account manager's service util and turns each
 * Message into a HashMap. Each map holds "Msg" (a ContactMessageModel with a formatted body and
 * the date scaled by 1000) and "flag" (4 auto-reply, 3 received, 2 sent, 0 anything else).
 * getMessageByPageNumber splits the history into 50-message pages and writes paging state into the
 * caller's MarkFlag. getRecentMessage reads only the latest messages. Both return null instead of
 * a list when AppManager.aliwwInstance has no service util.
 */
package com.alibaba.mobileim.model;

import com.aliyun.mobile.imservice.IConnection;
import com.aliyun.mobile.imservice.Message;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ContactMessageMgr {
	private IConnection connection;
	private AccountManager mAccountManager;
	public ContactMessageMgr(IConnection connection, AccountManager accountManger){
		this.connection = connection;
		this.mAccountManager = accountManger;
	}
	
	/**
	 * currentPage is 1-based; -1 or any value past the last page selects the last page, and 0 or
	 * below -1 selects page 1. The mark booleans are only ever set to true here, so pass a fresh
	 * MarkFlag.
	 */
	public List getMessageByPageNumber(String contact, int currentPage, SystemMessageMgr.MarkFlag mark) {
		List messges = new LinkedList();
		if (AppManager.aliwwInstance.mAliwwServiceUtil == null)
			return null;
		int msgCount = mAccountManager.mAliwwServiceUtil.getHistoryMsgCount(contact);

		if (msgCount == 0)
			return messges;

		//每页 50 条消息
		int pageCount = (msgCount - 1) / 50 + 1;
		int pageIndex = 0;
		if (currentPage == -1) {
			pageIndex = pageCount;
		} else if (currentPage > pageCount) {
			pageIndex = pageCount;
		} else if (currentPage < -1 || currentPage == 0) {
			pageIndex = 1;
		} else {
			pageIndex = currentPage;
		}

		if (pageIndex > 1) {
			mark.isHavePrev = true;
		}
		if (pageCount > pageIndex) {
			mark.isHaveNext = true;
		}
		if (pageCount > 1) {
			mark.isHaveMoreThanOnePage = true;
		}
		int queryMsgCount = 0;
		// Full pages read 50 messages, and the last page reads the remainder: for 120 messages,
		// (119)%50+1 = 20.
		queryMsgCount = pageCount > pageIndex ? 50
				: (msgCount - 1) % 50 + 1;

		// Page 3 starts at offset 100, so with 120 messages it reads positions 100 to 119.
		int offset = 50 * (pageIndex - 1);
		mark.currentPageCount = pageIndex;
		mark.pageCount = pageCount;
		List<Message> lastMessages = mAccountManager.mAliwwServiceUtil.getChatHistory(offset, queryMsgCount, contact);
		if(lastMessages != null){
			for (Message message : lastMessages) {
				ContactMessageModel cmm = new ContactMessageModel(contact, message.getId(),
						ContactMessageModel.formatMessage(message.getBody()), message.getDate() * 1000L, message.getType());
						HashMap map = new HashMap();
						map.put("Msg", cmm);
						if(cmm.type == ContactMessageModel.AUTOREPLY_TYPE){
							map.put("flag", 4);
						}else if(cmm.type == ContactMessageModel.RECV_TYPE){
							map.put("flag", 3);
						}else if(cmm.type == ContactMessageModel.SEND_TYPE){
							map.put("flag", 2);
						}else {
							map.put("flag", 0);
						}
				messges.add(map);
			}
		}
		
		return messges;
	}
	
	/**
	 * pageIdx is passed as the history offset. When more than count messages exist, it is
	 * overwritten with msgCount - count so the newest count are read: 80 messages with count 20
	 * give offset 60.
	 */
	public List getRecentMessage(String contact, int pageIdx, int count) {
		List ret = new LinkedList();
		if(AppManager.aliwwInstance.mAliwwServiceUtil == null)
			return null;
		int msgCount = mAccountManager.mAliwwServiceUtil.getHistoryMsgCount(contact);
		if(msgCount > count){
			pageIdx = msgCount - count;
		}
	
		if(AppManager.aliwwInstance.mAliwwServiceUtil == null)
			return null;
		List<Message> lastMessages = mAccountManager.mAliwwServiceUtil.getChatHistory(pageIdx, count, contact);
		if(lastMessages != null){
			for (Message message : lastMessages) {
				ContactMessageModel cmm = new ContactMessageModel(contact, message.getId(),
						ContactMessageModel.formatMessage(message.getBody()), message.getDate() * 1000L, message.getType());
						HashMap map = new HashMap();
						map.put("Msg", cmm);
						// Same type-to-flag mapping as in getMessageByPageNumber.
						if(cmm.type == ContactMessageModel.AUTOREPLY_TYPE){
							map.put("flag", 4);
						}else if(cmm.type == ContactMessageModel.RECV_TYPE){
							map.put("flag", 3);
						}else if(cmm.type == ContactMessageModel.SEND_TYPE){
							map.put("flag", 2);
						}else {
							map.put("flag", 0);
						}
				ret.add(map);
			}
		}
		return ret;
	}
	
	
	
}
