/*
 * Records in one static set which contacts have been sent the MOBILE_IM_MESSAGE text; the set is
 * shared by every caller and has no locking.
 */
package com.alibaba.mobileim.model;

import java.util.HashSet;

public class MobileImMessageManager {
	public static String MOBILE_IM_MESSAGE = "（本消息来自速聊手机版，体验速聊手机版请访问 http://m.shop.example/p/w ）";
	private static HashSet m_alreadySentContact = new HashSet();

	public static boolean add(String contact) {
		// Returns false when the contact was already recorded.
		return m_alreadySentContact.add(contact);
	}

	public static void clear() {
		m_alreadySentContact.clear();
	}

	public static boolean contains(String contact) {
		return m_alreadySentContact.contains(contact);
	}
}
