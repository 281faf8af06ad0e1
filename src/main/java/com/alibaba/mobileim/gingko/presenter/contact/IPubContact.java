package com.alibaba.mobileim.gingko.presenter.contact;

/**
 * Read-only view of a public account: follow state, sns id and type.
 */
public interface IPubContact {

	/* 是否已关注*/
	public boolean isFollowed();
	
	/* 帐号sns id*/
	public long getSnsID();
	
	/* 帐号类型*/
	public long getAccoutType();
	
}
