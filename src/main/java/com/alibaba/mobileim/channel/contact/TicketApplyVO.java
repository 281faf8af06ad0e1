package com.alibaba.mobileim.channel.contact;

/**
 * The answer to drawing a coupon: 200 (or 0) when it was drawn.
 */
public class TicketApplyVO {

    public int code;

    public TicketApplyVO(int code) {
        this.code = code;
    }
}
