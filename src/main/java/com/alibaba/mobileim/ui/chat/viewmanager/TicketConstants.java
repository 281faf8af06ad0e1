/*
 * Holds fixed ticket tip texts, one taking an integer through its %d placeholder, and two key
 * names.
 */
package com.alibaba.mobileim.ui.chat.viewmanager;

public class TicketConstants {
	public static final String HAS_DRAWABLE_TICKET_TIP = "有新优惠券可领";

	public static final String DRAWED_TICKET_TIP = "已领%d张优惠券";

	public static final String NO_EXISIT_TICKET = "当前无优惠券信息";

	public static final String HAS_DRAWABLE_TICKET = "has_drawable_ticket";

	public static final String DRAWED_NUM = "drawed_num";

}
