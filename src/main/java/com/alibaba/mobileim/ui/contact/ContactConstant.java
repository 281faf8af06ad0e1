/*
 * Holds a single boolean constant, QUERY_NO_RELATION_SHOP, fixed at false.
 */
package com.alibaba.mobileim.ui.contact;

public class ContactConstant {
	/** 是否过滤没有单聊关系的商户 */
	public static final boolean QUERY_NO_RELATION_SHOP = false;
}
