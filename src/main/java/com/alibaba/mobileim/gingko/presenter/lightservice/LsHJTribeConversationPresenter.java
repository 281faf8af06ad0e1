/*
 * Holds one process-wide map from string keys to HJTribeConversation objects, created eagerly with
 * the class. Every caller gets the same mutable HashMap and reads or changes it directly, with no
 * locking here.
 */
package com.alibaba.mobileim.gingko.presenter.lightservice;

import com.alibaba.mobileim.tribe.conversation.HJTribeConversation;

import java.util.HashMap;
import java.util.Map;

public class LsHJTribeConversationPresenter {
	private Map<String, HJTribeConversation> mHJTribeConversationMap;
	private static LsHJTribeConversationPresenter mLsHJTribeConversationPresenter = new LsHJTribeConversationPresenter(); 
	
	private LsHJTribeConversationPresenter() {
		this.mHJTribeConversationMap = new HashMap<String,HJTribeConversation>(); 
	}
	
	public static LsHJTribeConversationPresenter getInstance(){
		return mLsHJTribeConversationPresenter;
	}
	
	public Map<String, HJTribeConversation> getHJTribeConversationMap(){
		return mHJTribeConversationMap;
	}
}
