/*
 * Identifies a customer-service contact by user id, with an optional group id and app key, plus a
 * parameter map and a bypass switch. Every constructor stores the user id lowercased and seeds the
 * map's "toId" entry from it through addToId. setEserviceParam calls addToId again after merging
 * the caller's parameters.
 */
package com.alibaba.mobileim.conversation;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EServiceContact implements Serializable {
	private static final long serialVersionUID = 1L;

	public String userId;

	public int groupId;
	
	@Deprecated
	public boolean changeToMainAccount = true;
	private boolean needByPass = true;
	private Map<String, String> eserviceParam = new HashMap<String, String>();
	private String appkey;
	public EServiceContact(String userId) {
		// userId must be non-null because toLowerCase is called on it. The map receives the value
		// before lowercasing, so "Shop_A" is stored as "shop_a" while toId stays "Shop_A".
		this.userId = userId.toLowerCase();
		addToId(userId);
	}

	public EServiceContact(String userId, int groupId) {
		this.userId = userId.toLowerCase();
		this.groupId = groupId;
		addToId(userId);
		
	}

	public EServiceContact(String userId, String appkey) {
		this.userId = userId.toLowerCase();
		this.appkey = appkey;
		addToId(userId);
	}

	/**
	 * 设置客服参数，未设置toId时补上当前userId
	 * 
	 * @param param
	 *            客服参数
	 */
	public void setEserviceParam(Map<String, String> param) {
		// putAll overwrites an existing toId when the supplied map has one. addToId only fills the
		// key if it is still absent.
		eserviceParam.putAll(param);
		addToId(this.userId);
	}

	/**
	 * 获取客服参数
	 */
	public Map<String, String> getEserviceParam() {
		// Returns the live map, so changes a caller makes to it change this contact's parameters.
		return eserviceParam;
	}

	/**
	 * 获取bypassuserid开关，默认为开。
	 */
	public boolean isNeedByPass() {
		return needByPass;
	}

	/**
	 * 设置bypassuserid开关，默认为开。
	 */
	public void setNeedByPass(boolean isNeedByPass) {
		this.needByPass = isNeedByPass;
	}

	public void setGroupId(int groupId){
		this.groupId=groupId;
	}
	
	public int getGroupId(){
		return groupId;
	}
	
	/**
	 * 获取第三方用户入驻标识
	 * @return appkey
	 */
	public String getAppkey(){
		return appkey;
	}
	
    public String toString(){
        StringBuilder builder=new StringBuilder();
        builder.append("userid:").append(userId).append(" appkey:").append(appkey).append(" groupId:").
                append(groupId).append(" needByPass:").append(needByPass).append(" changeToMainAccount:").append(changeToMainAccount);
        return builder.toString();
    }
	
	private void addToId(String userId){
		if(!eserviceParam.containsKey("toId") && !TextUtils.isEmpty(userId)){
			eserviceParam.put("toId", userId);
		}
	}

}
