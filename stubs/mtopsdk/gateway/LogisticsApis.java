// Part of the mtop gateway stand-in: the logistics APIs. Each user's parcels are kept in memory,
// one a waybill (mailNo) of an order (tradeId); they come from the courier's side, as ship() does.
package mtopsdk.gateway;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

public class LogisticsApis {

    /**
     * The courier's side: a parcel (the gateway's DataList shape, with tradeId and mailNo) is on
     * its way to user.
     */
    public static void ship(String user, JSONObject parcel) throws JSONException {
        MtopGateway gateway = MtopGateway.getInstance();
        synchronized (gateway) {
            gateway.store(user, "parcel").put(parcel.getString("mailNo"), parcel);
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
                JSONArray list = new JSONArray();
                for (JSONObject parcel : parcels.values()) {
                    list.put(new JSONObject().put("mailNo", parcel.optString("mailNo")).put("tradeId", parcel.optString("tradeId"))
                            .put("partnerName", parcel.optString("logisticsCompany")));
                }
                return new JSONObject().put("result", list);
            }
            case "mtop.taobao.logisticstracedetailservice.queryalltrace":
                return parcels.get(p.optString("mailNo"));
            default:
                throw new MtopGateway.Refusal(MtopGateway.API_NOT_FOUND);
        }
    }
}
