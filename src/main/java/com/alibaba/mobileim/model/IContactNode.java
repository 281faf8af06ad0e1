/*
 * Declares the read-only view of a contact: account name and type, nickname, and the pinyin forms
 * of both names.
 */
package com.alibaba.mobileim.model;

import com.alibaba.mobileim.xml.AccountType;

public abstract interface IContactNode {
	public abstract String getContactName();

	public abstract String getContactNamePinyin();

	public abstract AccountType getContactType();

	public abstract String getNickName();

	public abstract String getNickNamePinyin();
}
