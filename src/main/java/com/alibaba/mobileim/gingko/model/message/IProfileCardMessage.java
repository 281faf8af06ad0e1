/*
 * Message sharing a user or shop profile card, with profile type, ids, display name, signature and
 * avatar URL.
 */
package com.alibaba.mobileim.gingko.model.message;

public interface IProfileCardMessage extends IMessage {

	public int getProfileType();
	
	public String getShopId();
	
	public String getProfileCardUserId();
	
	public String getProfileCardShowName();
	
	public String getProfileCardSignature();
	
	public String getProfileCardAvatarUrl();

}
