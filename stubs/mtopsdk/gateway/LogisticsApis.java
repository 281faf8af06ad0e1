// Part of the mtop gateway stand-in: the logistics APIs. Each user's parcels are kept in memory,
// one a waybill (mailNo) of an order (tradeId); they come from the courier's side, as ship() does.
package mtopsdk.gateway;

import com.taobao.login4android.Login;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class LogisticsApis {

    /**
     * The courier's side: a parcel (the gateway's DataList shape: tradeId, mailNo, logisticsCompany,
     * sellerNick, servicePhone, logisticsAddress, goodsList, logisticsNodeList of nodeDesc and
     * nodeTime, oldest first; optionally its status code and cpCode) is on its way to user.
     */
    public static void ship(String user, JSONObject parcel) throws JSONException {
        MtopGateway gateway = MtopGateway.getInstance();
        synchronized (gateway) {
            if (!parcel.has("shipTime")) {
                parcel.put("shipTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            }
            gateway.store(user, "parcel").put(parcel.getString("mailNo"), parcel);
        }
    }

    /**
     * The plugin service's detail of the parcel of tradeId that went to the IM account (that of
     * the signed-in buyer), in the plugin detail's shape; null when there is none.
     */
    public static JSONObject pluginDetail(String account, String tradeId) throws JSONException {
        MtopGateway gateway = MtopGateway.getInstance();
        synchronized (gateway) {
            if (account == null || !account.equals("cnhhupan" + Login.getNick()) || Login.getUserId() == null) {
                return null;
            }
            for (JSONObject parcel : gateway.store(Login.getUserId(), "parcel").values()) {
                if (parcel.optString("tradeId").equals(tradeId)) {
                    JSONArray messages = new JSONArray();
                    JSONArray nodes = nodes(parcel);
                    for (int i = 0; i < nodes.length(); i++) {
                        messages.put(new JSONObject().put("content", nodes.getJSONObject(i).optString("nodeDesc"))
                                .put("time", nodes.getJSONObject(i).optString("nodeTime")));
                    }
                    JSONArray goods = new JSONArray();
                    JSONArray list = parcel.optJSONArray("goodsList");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        goods.put(new JSONObject().put("goods_name", list.getJSONObject(i).optString("auctionTitle"))
                                .put("goods_image_url", list.getJSONObject(i).optString("auctionPictUrl")));
                    }
                    return new JSONObject().put("sheet_no", parcel.optString("mailNo")).put("logistics_no", tradeId)
                            .put("logistics_company", parcel.optString("logisticsCompany"))
                            .put("logisticsAddress", parcel.optString("logisticsAddress"))
                            .put("servicePhone", parcel.optString("servicePhone")).put("sellerNick", parcel.optString("sellerNick"))
                            .put("logistics_messages", messages).put("goods_items", goods);
                }
            }
            return null;
        }
    }

    /**
     * The data of a logistics API, null when what it asks for is not stored; a name that is no
     * logistics API is refused as not found.
     */
    static JSONObject handle(MtopGateway gateway, String api, JSONObject p, String user) throws JSONException, MtopGateway.Refusal {
        LinkedHashMap<String, JSONObject> parcels = gateway.store(user, "parcel");
        switch (api) {
            case "mtop.taobao.wxplugins.logistics.detail": {
                JSONArray list = new JSONArray();
                for (JSONObject parcel : parcels.values()) {
                    if (parcel.optString("tradeId").equals(p.optString("tradeId"))) {
                        list.put(parcel);
                    }
                }
                return list.length() == 0 && !gateway.store(user, "order").containsKey(p.optString("tradeId"))
                        ? null : new JSONObject().put("dataList", list);
            }
            case "mtop.taobao.wxplugins.logistics.list": {
                JSONArray list = new JSONArray();
                for (JSONObject parcel : parcels.values()) {
                    list.put(new JSONObject().put("tradeId", parcel.optString("tradeId")).put("mailNo", parcel.optString("mailNo"))
                            .put("logisticsCompany", parcel.optString("logisticsCompany")));
                }
                return new JSONObject().put("totalCount", list.length()).put("dataList", list);
            }
            case "mtop.cainiao.lpc.packageservice.querytaobaopackagelist":
            case "mtop.cainiao.lpc.packageservice.querypackagedatalist": {
                // newest first, pageSize a page
                List<JSONObject> all = new ArrayList<JSONObject>(parcels.values());
                Collections.reverse(all);
                int size = p.optInt("pageSize", 20);
                JSONArray list = new JSONArray();
                for (int i = (Math.max(p.optInt("currentPage", 1), 1) - 1) * size; i < all.size() && list.length() < size; i++) {
                    list.put(packageOf(all.get(i)));
                }
                return new JSONObject().put("result", list);
            }
            case "mtop.taobao.logisticstracedetailservice.queryalltrace": {
                JSONObject parcel = parcels.get(p.optString("mailNo"));
                if (parcel == null) {
                    return null;
                }
                JSONArray trace = new JSONArray();
                JSONArray nodes = nodes(parcel);
                for (int i = 0; i < nodes.length(); i++) {
                    trace.put(new JSONObject().put("time", nodes.getJSONObject(i).optString("nodeTime"))
                            .put("standerdDesc", nodes.getJSONObject(i).optString("nodeDesc")));
                }
                JSONObject result = new JSONObject().put("packageId", parcel.getString("mailNo")).put("mailNo", parcel.getString("mailNo"))
                        .put("tradeId", parcel.optString("tradeId")).put("orderCode", parcel.optString("tradeId"))
                        .put("fullTraceDetail", trace).put("cp", new JSONObject().put("tpName", parcel.optString("logisticsCompany"))
                                .put("tpCode", code(parcel)).put("tpContact", parcel.optString("servicePhone")));
                if (parcel.optString("sellerNick").length() > 0) {
                    result.put("fetcher", new JSONObject().put("wangwangId", parcel.optString("sellerNick")));
                }
                return new JSONObject().put("result", new JSONArray().put(result));
            }
            default:
                throw new MtopGateway.Refusal(MtopGateway.API_NOT_FOUND);
        }
    }

    /**
     * A parcel as the package list has it: its latest node gives its time and last detail; its
     * status is the one that the courier's side gave, else on the way once a node is known.
     */
    private static JSONObject packageOf(JSONObject parcel) throws JSONException {
        JSONArray nodes = nodes(parcel);
        JSONObject last = nodes.length() == 0 ? null : nodes.getJSONObject(nodes.length() - 1);
        JSONObject item = new JSONObject().put("packageId", parcel.getString("mailNo")).put("mailNo", parcel.getString("mailNo"))
                .put("tradeId", parcel.optString("tradeId")).put("orderCode", parcel.optString("tradeId"))
                .put("partnerName", parcel.optString("logisticsCompany")).put("partnerCode", code(parcel))
                .put("logisticsStatus", parcel.optString("status", last == null ? "CONSIGN" : "TRANSPORT"))
                .put("logisticsGmtModified", last == null ? parcel.optString("shipTime") : last.optString("nodeTime"))
                .put("lastLogisticDetail", last == null ? "" : last.optString("nodeDesc"));
        JSONArray goods = parcel.optJSONArray("goodsList");
        if (goods != null && goods.length() > 0) {
            JSONArray items = new JSONArray();
            for (int i = 0; i < goods.length(); i++) {
                items.put(new JSONObject().put("itemTitle", goods.getJSONObject(i).optString("auctionTitle"))
                        .put("itemPic", goods.getJSONObject(i).optString("auctionPictUrl")));
            }
            item.put("packageItem", items).put("goodsNum", String.valueOf(items.length()));
        }
        return item;
    }

    private static JSONArray nodes(JSONObject parcel) {
        JSONArray nodes = parcel.optJSONArray("logisticsNodeList");
        return nodes == null ? new JSONArray() : nodes;
    }

    private static String code(JSONObject parcel) {
        return parcel.optString("cpCode", parcel.optString("logisticsCompany"));
    }
}
