/*
 * Keeps every red packet in one static map for the whole process, shared by all nicks, so unlike a
 * server-side service nothing outlives the process. The config and enabled answers are fixed
 * values, not decided per user: limits of 1 to 20000 cents a share, at most 100 shares, and
 * creating and picking always enabled. A created packet stays unpaid until pay(String) is called,
 * and until then notify, detail, status, grab and message refuse it as not paid.
 */
package mtopsdk.gateway;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the red-packet service that the IM client's HongbaoManager asks through the gateway
 * (mtop.im.hongbao.*). Packets and their state live in memory, for everyone: the limits and the
 * enabled check, a packet made unpaid by create, the notify of a paid one, the sent and received
 * lists of a nick, a packet's details and status, and grabbing its shares. Paying is the payment
 * service's, which answers unpaid here: only {@link #pay(String)}, the payment side's call, sets a
 * packet paid.
 */
public final class HongbaoApis {

    static final String PREFIX = "mtop.im.hongbao.";
    private static final String NOTE = "恭喜发财，大吉大利";
    /** cents */
    private static final long LOW_BOUND = 1;
    private static final long UP_BOUND = 20000;
    private static final int SIZE_UPBOUND = 100;
    /** grab and status answers, as the client reads them */
    private static final int CAN_OPEN = 1;
    private static final int GOT = 2;
    private static final int ALL_TAKEN = 3;

    /** id -> packet */
    private static final Map<String, JSONObject> sPackets = new LinkedHashMap<String, JSONObject>();

    private HongbaoApis() {
    }

    static boolean serves(String api) {
        return api.startsWith(PREFIX);
    }

    /** the payment side's answer for a packet paid: it can be notified and grabbed from then on */
    public static synchronized void pay(String id) throws JSONException {
        JSONObject packet = sPackets.get(id);
        if (packet != null) {
            packet.put("paid", true);
        }
    }

    static synchronized JSONObject handle(String api, JSONObject p, long now) throws JSONException, MtopGateway.Refusal {
        String nick = p.optString("nick");
        switch (api.substring(PREFIX.length())) {
            case "config": {
                JSONObject single = new JSONObject().put("low_bound", LOW_BOUND).put("up_bound", UP_BOUND).put("note", NOTE);
                JSONObject tribe = new JSONObject(single.toString()).put("size_upbound", SIZE_UPBOUND);
                return new JSONObject().put("alipay_account", "").put("ali_employee", 0).put("single_config", single)
                        .put("tribe_config", tribe);
            }
            case "enabled":
                return new JSONObject().put("createEnable", 1).put("createMsg", "").put("pickEnable", 1).put("pickMsg", "");
            case "create": {
                long total = p.getLong("amount");
                int size = Math.max(1, p.optInt("size", 1));
                String id = p.getString("hongbao_id");
                if (total < LOW_BOUND * size || total > UP_BOUND * size || size > SIZE_UPBOUND) {
                    throw new MtopGateway.Refusal("FAIL_BIZ_AMOUNT::红包金额超出范围");
                }
                if (sPackets.containsKey(id)) {
                    throw new MtopGateway.Refusal("FAIL_BIZ_EXIST::红包已存在");
                }
                String note = p.optString("note").length() == 0 ? NOTE : p.getString("note");
                sPackets.put(id, new JSONObject().put("id", id).put("sender", nick).put("total", total).put("size", size)
                        .put("type", p.optInt("type")).put("cvs_id", p.optString("cvs_id")).put("note", note)
                        .put("time", now).put("paid", false).put("grabs", new JSONArray()));
                JSONObject template = new JSONObject().put("title", note).put("summary", "红包").put("hongbao_id", id);
                return new JSONObject().put("alipayParam", new JSONObject().put("url",
                        "https://pay.example/hongbao?hongbao_id=" + id + "&total_fee=" + total))
                        .put("templateData", template.toString());
            }
            case "notify":
                paid(p.optString("hongbao_id"));
                return new JSONObject();
            case "sent":
            case "received":
                return list(api.endsWith("sent"), nick);
            case "detail": {
                JSONObject packet = paid(p.optString("hongbao_id"));
                JSONArray grabs = packet.getJSONArray("grabs");
                JSONArray details = new JSONArray();
                long taken = 0;
                for (int i = 0; i < grabs.length(); i++) {
                    JSONObject grab = grabs.getJSONObject(i);
                    taken += grab.getLong("amount");
                    details.put(new JSONObject().put("amount", grab.getLong("amount")).put("receiver", grab.getString("receiver"))
                            .put("timestamp", grab.getLong("time")).put("message", grab.optString("message")).put("is_most", 0));
                }
                return new JSONObject().put("amount", packet.getLong("total")).put("details", details)
                        .put("note", packet.getString("note")).put("size", packet.getInt("size"))
                        .put("status", status(packet, nick)).put("taken_amount", taken).put("taken_num", grabs.length())
                        .put("total_amount", packet.getLong("total")).put("next_key", "");
            }
            case "status":
                return new JSONObject().put("status", status(paid(p.optString("unique_id")), nick));
            case "grab": {
                JSONObject packet = paid(p.optString("unique_id"));
                int status = status(packet, nick);
                if (status == CAN_OPEN) {
                    JSONArray grabs = packet.getJSONArray("grabs");
                    long left = packet.getLong("total");
                    for (int i = 0; i < grabs.length(); i++) {
                        left -= grabs.getJSONObject(i).getLong("amount");
                    }
                    int sharesLeft = packet.getInt("size") - grabs.length();
                    grabs.put(new JSONObject().put("receiver", nick).put("amount", left / sharesLeft).put("time", now));
                    status = GOT;
                }
                return new JSONObject().put("status", status);
            }
            case "message": {
                JSONArray grabs = paid(p.optString("hongbao_id")).getJSONArray("grabs");
                for (int i = 0; i < grabs.length(); i++) {
                    if (grabs.getJSONObject(i).getString("receiver").equals(nick)) {
                        grabs.getJSONObject(i).put("message", p.optString("message"));
                        return new JSONObject();
                    }
                }
                throw new MtopGateway.Refusal("FAIL_BIZ_NOT_RECEIVED::没有领取这个红包");
            }
            default:
                return null;
        }
    }

    private static JSONObject paid(String id) throws MtopGateway.Refusal, JSONException {
        JSONObject packet = sPackets.get(id);
        if (packet == null) {
            throw new MtopGateway.Refusal("FAIL_BIZ_NOT_FOUND::红包不存在");
        }
        if (!packet.getBoolean("paid")) {
            throw new MtopGateway.Refusal("FAIL_BIZ_NOT_PAID::红包未支付");
        }
        return packet;
    }

    /** 1 can open, 2 already got by nick, 3 all shares taken */
    private static int status(JSONObject packet, String nick) throws JSONException {
        JSONArray grabs = packet.getJSONArray("grabs");
        for (int i = 0; i < grabs.length(); i++) {
            if (grabs.getJSONObject(i).getString("receiver").equals(nick)) {
                return GOT;
            }
        }
        return grabs.length() < packet.getInt("size") ? CAN_OPEN : ALL_TAKEN;
    }

    /** the paid packets that nick sent, or the shares that nick got, newest first; amounts in cents */
    private static JSONObject list(boolean sent, String nick) throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        long total = 0;
        for (JSONObject packet : sPackets.values()) {
            if (!packet.getBoolean("paid")) {
                continue;
            }
            JSONArray grabs = packet.getJSONArray("grabs");
            JSONObject row = new JSONObject().put("unique_id", packet.getString("id")).put("size", packet.getInt("size"))
                    .put("taken_num", grabs.length()).put("type", packet.getInt("type"))
                    .put("status", grabs.length() < packet.getInt("size") ? 0 : 1);
            if (sent && packet.getString("sender").equals(nick)) {
                rows.add(0, row.put("amount", packet.getLong("total")).put("timestamp", packet.getLong("time")));
                total += packet.getLong("total");
            }
            for (int i = 0; !sent && i < grabs.length(); i++) {
                JSONObject grab = grabs.getJSONObject(i);
                if (grab.getString("receiver").equals(nick)) {
                    // the payout to the receiver's payment account is the payment service's: not got
                    rows.add(0, new JSONObject(row.toString()).put("status", 0).put("amount", grab.getLong("amount"))
                            .put("timestamp", grab.getLong("time")).put("sender", packet.getString("sender")));
                    total += grab.getLong("amount");
                }
            }
        }
        return new JSONObject().put(sent ? "sentHongbaoList" : "receivedHongbaoList", new JSONArray(rows))
                .put("total_amount", total).put("total_num", rows.size()).put("next_key", "");
    }
}
