package com.alibaba.mobileim.channel.contact;

import org.json.JSONObject;

/**
 * A shop's coupon: worth discount when spending at least condition, valid from start to end; a
 * user may draw up to limit of them (0 for no limit).
 */
public class TicketVO {

    public long id;
    public Long activityId;
    public String sellerNick;
    public String discount;
    public String condition;
    public String start;
    public String end;
    public int limit;
    public int drawedNum;

    static TicketVO fromJson(JSONObject o, String sellerNick) {
        TicketVO t = new TicketVO();
        t.id = o.optLong("id");
        t.activityId = o.has("activityId") ? o.optLong("activityId") : null;
        t.sellerNick = sellerNick;
        t.discount = o.optString("discount");
        t.condition = o.optString("condition");
        t.start = o.optString("start");
        t.end = o.optString("end");
        t.limit = o.optInt("limit");
        t.drawedNum = o.optInt("drawedNum");
        return t;
    }

    public String getDiscount() {
        return discount;
    }

    public String getConditionStr() {
        return "满" + condition + "元可用";
    }

    public String getEffectDate() {
        return start + " - " + end;
    }

    public boolean isDrawed() {
        return drawedNum > 0;
    }
}
