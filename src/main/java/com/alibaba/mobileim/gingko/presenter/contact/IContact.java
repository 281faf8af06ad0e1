package com.alibaba.mobileim.gingko.presenter.contact;

import android.os.Parcelable;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * A contact as the app shows and searches it.
 */
public interface IContact extends IYWContact, Parcelable {

	/**
	 * The long id: app key prefix and user id.
	 */
	String getLid();

	int getType();

	int getGender();

	String getSignatures();

	long getGroupId();

	int getMsgRecFlag();

	String getMd5Phone();

	String getFirstChar();

	boolean isFirstCharEnglish();

	String[] getPinyins();

	String[] getShortPinyins();
}
