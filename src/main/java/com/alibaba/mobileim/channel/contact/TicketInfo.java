/*
 * Parses a coupon answer in the constructor: each object in "tickets" becomes a TicketVO tied to
 * sellerNick, and then the counts are read.
 */
package com.alibaba.mobileim.channel.contact;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop's coupons, with how many there are and how many the user has drawn.
 */
public class TicketInfo {

    public int ticketNum;
    public int drawedNum;
    private final List<TicketVO> ticketList = new ArrayList<TicketVO>();

    public TicketInfo(JSONObject json, String sellerNick) {
        JSONArray list = json.optJSONArray("tickets");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null) {
                ticketList.add(TicketVO.fromJson(o, sellerNick));
            }
        }
        // Without "ticketNum" the count is the parsed list size, e.g. 3 valid entries give 3.
        ticketNum = json.optInt("ticketNum", ticketList.size());
        drawedNum = json.optInt("drawedNum");
    }

    public List<TicketVO> getTicketList() {
        // Returns the internal list, so changes a caller makes show here.
        return ticketList;
    }
}
