/*
 * Holds one chat message (contact id, message id, display body, date, direction type) and converts
 * raw bodies into display text. The Message constructor formats the body and scales the date
 * itself. The five-argument constructor stores its arguments as given, so callers pass an already
 * formatted body and scaled date.
 */
package com.alibaba.mobileim.model;

import com.alibaba.mobileim.util.SmileyParser;
import com.aliyun.mobile.imservice.Message;

public class ContactMessageModel{
	public String contatId;
	public long id;
	public String body;
	public long date;
	public int type;
	
	/**
	 * The negative values are system variants. ContactMessageMgr gives flags only to the three
	 * non-negative types, and every other type gets flag 0.
	 */
	public static final int SEND_TYPE = 0, RECV_TYPE = 1, AUTOREPLY_TYPE = 2, 
	SYS_SEND_TYPE = -1, SYS_RECV_TYPE = -2, SYS_AUTO_TYPE = -3;
	
	public ContactMessageModel(Message messageData, int type){
		this.contatId = messageData.getContactId();
		this.id = messageData.getId();
		this.body = formatMessage(messageData.getBody());
		this.date = messageData.getDate() * 1000L;
		this.type = type;
	}
	
	public ContactMessageModel(String contact, long id, String body, long date, int type){
		this.contatId = contact;
		this.id = id;
		this.body = body;
		this.date = date;
		this.type = type;
	}
	
	/** A text message this account sends to contact. */
	public static ContactMessageModel createTextMsgModel(long id, String body, long date, String contact) {
		return new ContactMessageModel(contact, id, body, date, SEND_TYPE);
	}

	/**
	 * Backslash escapes work as follows: a doubled backslash gives one backslash while appending
	 * is on. "\L" and "\T" turn appending on. "\P" turns it off and writes a fixed eight-character
	 * notice. Any other escaped character turns it off, and a lone trailing backslash is dropped.
	 * For example, "a\Pb\Lc" gives "a", the notice, then "c". A carriage return becomes a newline,
	 * and a null msg throws at length().
	 */
	public static String formatMessage(String msg) {
		int len = msg.length();
		if (len == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder(len);	
		boolean doAppend = true;
		for (int i = 0; i < len; ++i) {
			char c = msg.charAt(i);
			if (c == '\\') {
				if (i + 1 < len) {
					c = msg.charAt(++i);
					if (c == '\\') {
						if (doAppend) {
							sb.append('\\');
						}
					} else if (c == 'L') {
						doAppend = true;
					} else if (c == 'T') {
						doAppend = true;
					} else if (c == 'P') {
						doAppend = false;
						sb.append((char)0x3010).append((char)0x672A).append((char)0x652F).append((char)0x6301).
						append((char)0x7684).append((char)0x56FE).append((char)0x7247).append((char)0x3011);
					} else {
						doAppend = false;
					}
				}
			} else if (doAppend) {
				if (c == '\r') {
					sb.append('\n');
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Passes the body unchanged to SmileyParser.parse; formatMessage does not call it.
	 */
	public static String formatSimles(String msgBody){
		return SmileyParser.parse(msgBody);
	}
}
