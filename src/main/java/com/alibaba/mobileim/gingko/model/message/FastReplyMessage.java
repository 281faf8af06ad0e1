/*
 * A phrase that serves both as a quick reply and as a trade phrase: one message string is returned
 * through both interfaces. It also holds a type, a frequency, an index and three filter sets.
 */
package com.alibaba.mobileim.gingko.model.message;

import java.io.Serializable;
import java.util.Set;

/**
 * A quick reply or trade phrase. category, subCategory and identity, when set, limit the goods
 * categories and buyer identities it is offered for.
 */
public class FastReplyMessage implements IFastReplyMessage, ITradePhrase, Serializable {

	private static final long serialVersionUID = 1L;

	private String message;
	private int frequency;
	private String msgType;
	private int index;
	/**
	 * The sets are stored by reference, not copied, so changes made to them elsewhere show here.
	 */
	private Set<String> category;
	private Set<String> subCategory;
	private Set<String> identity;

	public FastReplyMessage(String message) {
		this.message = message;
	}

	/**
	 * getMessage and getPhrase read the same field, so setMessage changes both.
	 */
	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getPhrase() {
		return message;
	}

	@Override
	public String getPhraseType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	/**
	 * frequency can be set but is never read through this class.
	 */
	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Set<String> getCategory() {
		return category;
	}

	public void setCategory(Set<String> category) {
		this.category = category;
	}

	public Set<String> getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(Set<String> subCategory) {
		this.subCategory = subCategory;
	}

	public Set<String> getIdentity() {
		return identity;
	}

	public void setIdentity(Set<String> identity) {
		this.identity = identity;
	}
}
