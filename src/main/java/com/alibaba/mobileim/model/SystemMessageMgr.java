/*
 * Loads one page of system-session history and wraps each message as a SysHistoryMessageModel.
 * Pages hold 50 messages. The caller's MarkFlag receives the resolved page number, the page count
 * and whether earlier, later or multiple pages exist. The result is a list of one-entry maps keyed
 * "Msg", or null when the service utility is missing, the history is empty or the history call
 * returns null.
 */
package com.alibaba.mobileim.model;

import com.aliyun.mobile.imservice.IConnection;
import com.aliyun.mobile.imservice.Message;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SystemMessageMgr {

	/**
	 * Paging state filled in by getMessageByPageNumber. Its three booleans are only ever set to
	 * true there, so a reused instance needs reset() first or old flags carry over.
	 */
	static public class MarkFlag {
		public boolean isHaveNext;
		public boolean isHavePrev;
		public boolean isHaveMoreThanOnePage;
		public int pageCount = 0;
		public int currentPageCount = 0;

		public MarkFlag(boolean isHaveNext, boolean isHavePrev,
				boolean isHaveMoreThanOnePage) {
			this.isHaveNext = isHaveNext;
			this.isHavePrev = isHavePrev;
			this.isHaveMoreThanOnePage = isHaveMoreThanOnePage;
		}

		public void reset() {
			this.isHaveNext = false;
			this.isHavePrev = false;
			this.isHaveMoreThanOnePage = false;
			pageCount = 0;
			currentPageCount = 0;
		}
	};

	private AccountManager mAccountManager;
	private IConnection connection;

	public SystemMessageMgr(IConnection connection,
			AccountManager accountManager) {
		this.connection = connection;
		mAccountManager = accountManager;

	}

	public List getMessageByPageNumber(int pageNumber,MarkFlag markFlag) {
		List messageList = null;
		if (AppManager.aliwwInstance.mAliwwServiceUtil == null)
			return messageList;
		int amount = mAccountManager.mAliwwServiceUtil.getHistoryMsgCount("systemSes");
		if (amount == 0) {
			return messageList;
		}

		// Pages hold 50 messages; -1 selects the last page
		int pageCount = (amount - 1) / 50 + 1;
		// -1 and any number past the end both resolve to the last page; 0 and anything below -1
		// resolve to page 1.
		if (pageNumber == -1) {
			pageNumber = pageCount;
		} else if (pageNumber > pageCount) {
			pageNumber = pageCount;
		} else if (pageNumber < -1 || pageNumber == 0) {
			pageNumber = 1;
		}

		if (pageNumber > 1) {
			markFlag.isHavePrev = true;
		}
		if (pageCount > pageNumber) {
			markFlag.isHaveNext = true;
		}
		if (pageCount > 1) {
			markFlag.isHaveMoreThanOnePage = true;
		}

		int count;
		if (pageCount > pageNumber) {
			count = 50;
		} else {
			// The last page holds the remainder. For 120 messages, pageCount is 119/50+1 = 3, so
			// page 3 gets count 119%50+1 = 20 at offset 100.
			count = (amount - 1) % 50 + 1;
		}

		int offset;
		offset = 50 * (pageNumber - 1);
		
		markFlag.currentPageCount = pageNumber;
		markFlag.pageCount = pageCount;


		if (AppManager.aliwwInstance.mAliwwServiceUtil == null)
			return messageList;
		List systemHistoryMessage = mAccountManager.mAliwwServiceUtil.getChatHistory(
				offset, count, "systemSes");
		if (systemHistoryMessage == null)
			return messageList;

		messageList = new LinkedList();

		// Each message gets its own map with the single key "Msg".
		for (int i = 0; i < systemHistoryMessage.size(); i++) {
			SysHistoryMessageModel curModel = new SysHistoryMessageModel(
					(Message) systemHistoryMessage.get(i));
			HashMap<String, SysHistoryMessageModel> recentMessage = new HashMap<String, SysHistoryMessageModel>();
			recentMessage.put("Msg", curModel);
			messageList.add(recentMessage);
		}

		return messageList;
	}

}
