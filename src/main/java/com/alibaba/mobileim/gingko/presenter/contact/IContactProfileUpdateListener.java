package com.alibaba.mobileim.gingko.presenter.contact;

/**
 * Hears that the profile of a contact has changed.
 */
public interface IContactProfileUpdateListener {

	void onProfileUpdate(String userId, String appKey);
}
