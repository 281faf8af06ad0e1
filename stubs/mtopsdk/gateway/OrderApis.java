// Part of the mtop gateway stand-in: the buyers' orders. Each order is kept as the HTTP channel's
// order list has it (orderId, sellerNick, sellerId, orderStatus, createTime, payPrice and the
// boughtItem list: itemId, title, price, quantity, pic, skuDesc); it comes from the sellers' side,
// as sell() does, and the mtop order APIs answer it in their own cell shape.
package mtopsdk.gateway;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

public class OrderApis {
    static final String ORDER_NOT_FOUND = "ORDER_NOT_FOUND::订单不存在";
    private static final int PAGE_SIZE = 10;

    /**
     * The sellers' side: user bought the order.
     */
    public static void sell(String user, JSONObject order) throws JSONException {
        MtopGateway gateway = MtopGateway.getInstance();
        synchronized (gateway) {
            gateway.store(user, "order").put(order.getString("orderId"), order);
        }
    }

    /**
     * One page (from 1) of the orders that match the request's condition (sellerNick, itemTitle),
     * newest first.
     */
    static JSONObject boughtList(LinkedHashMap<String, JSONObject> orders, JSONObject p) throws JSONException {
        String text = p.optString("condition");
        JSONObject condition = new JSONObject(text.length() == 0 ? "{}" : text);
        JSONArray group = new JSONArray();
        int skip = (Math.max(p.optInt("page", 1), 1) - 1) * PAGE_SIZE;
        Object[] all = orders.values().toArray();
        for (int i = all.length - 1; i >= 0 && group.length() < PAGE_SIZE; i--) {
            JSONObject order = (JSONObject) all[i];
            if (matches(order, condition) && skip-- <= 0) {
                group.put(cells(order));
            }
        }
        return new JSONObject().put("data", new JSONObject().put("group", group));
    }

    /**
     * One page (from 1, pageSize a page) of the orders as they are kept, newest first, with their
     * total: {"total", "cell": [orders]}. The gateway keeps no archived orders.
     */
    static JSONObject orderList(LinkedHashMap<String, JSONObject> orders, JSONObject p) throws JSONException {
        JSONArray cell = new JSONArray();
        int size = p.optInt("pageSize", PAGE_SIZE) > 0 ? p.optInt("pageSize", PAGE_SIZE) : PAGE_SIZE;
        int skip = (Math.max(p.optInt("page", 1), 1) - 1) * size;
        Object[] all = p.optBoolean("archive") ? new Object[0] : orders.values().toArray();
        for (int i = all.length - 1 - skip; i >= 0 && cell.length() < size; i--) {
            cell.put(all[i]);
        }
        return new JSONObject().put("total", all.length).put("cell", cell);
    }

    /**
     * The detail of one order, a group of one.
     */
    static JSONObject detail(JSONObject order) throws JSONException {
        return new JSONObject().put("data", new JSONObject().put("group", new JSONArray().put(cells(order))));
    }

    private static boolean matches(JSONObject order, JSONObject condition) {
        String seller = condition.optString("sellerNick");
        if (seller.length() > 0 && !seller.equals(order.optString("sellerNick"))) {
            return false;
        }
        String title = condition.optString("itemTitle");
        JSONArray items = order.optJSONArray("boughtItem");
        for (int i = 0; title.length() > 0 && items != null && i < items.length(); i++) {
            if (items.optJSONObject(i).optString("title").contains(title)) {
                return true;
            }
        }
        return title.length() == 0;
    }

    /**
     * The order as {orderId: [cells]}: the list reads its storage, head, sub and pay cells, the
     * detail its storage, status, sub, paydetail and orderinfo cells.
     */
    private static JSONObject cells(JSONObject order) throws JSONException {
        JSONArray items = order.optJSONArray("boughtItem") != null ? order.optJSONArray("boughtItem") : new JSONArray();
        JSONArray itemIds = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            itemIds.put(items.getJSONObject(i).optString("itemId"));
        }
        JSONObject status = cell("status", new JSONObject().put("text", order.optString("orderStatus")));
        JSONObject fee = new JSONObject().put("name", "实付款").put("value", order.optString("payPrice"));
        JSONArray cells = new JSONArray()
                .put(cellOf("storage", cell("storage", new JSONObject().put("mainOrderId", order.getString("orderId"))
                        .put("subAuctionIds", itemIds).put("sellerNick", order.optString("sellerNick"))
                        .put("sellerId", order.optString("sellerId")))))
                .put(cellOf("head", cell("seller", new JSONObject().put("nick", order.optString("sellerNick"))
                        .put("id", order.optString("sellerId"))), status))
                .put(cellOf("status", status));
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            cells.put(cellOf("sub", cell("item", new JSONObject().put("title", item.optString("title"))
                    .put("quantity", item.optInt("quantity", 1)).put("pic", item.optString("pic"))
                    .put("skuText", item.optString("skuDesc"))
                    .put("priceInfo", new JSONObject().put("promotion", item.optString("price")))).put("id", "item_" + (i + 1))));
        }
        cells.put(cellOf("pay", cell("pay", new JSONObject().put("actualFee", fee))))
                .put(cellOf("paydetail", cell("pay", new JSONObject().put("actualFee", fee))))
                .put(cellOf("orderinfo", cell("orderinfo", new JSONObject().put("labels", new JSONArray()
                        .put(new JSONObject().put("name", "创建时间:").put("value", order.optString("createTime")))))));
        return new JSONObject().put(order.getString("orderId"), cells);
    }

    private static JSONObject cellOf(String type, JSONObject... data) throws JSONException {
        JSONArray cellData = new JSONArray();
        for (JSONObject d : data) {
            cellData.put(d);
        }
        return new JSONObject().put("cellType", type).put("cellData", cellData);
    }

    private static JSONObject cell(String tag, JSONObject fields) throws JSONException {
        return new JSONObject().put("tag", tag).put("fields", fields);
    }
}
