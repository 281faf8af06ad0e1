package com.alibaba.mobileim.gingko.model.ticket;

/**
 * One row of ticket_fetcher: when the ticket message between sender and receiver was made.
 */
public class TicketSyncDO {

	public String senderId;
	public String receiverId;
	public long msgId;
	public long createDate;
}
