package com.alibaba.mobileim.imserver;

import com.alibaba.mobileim.channel.itf.mimsc.ImReqTribe;
import com.alibaba.mobileim.itfpack.MimscPacker.ImNtfTribe;
import com.alibaba.mobileim.itfpack.MimscPacker.ImRspTribe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the IM server's tribe (group chat) service: the JSON operations that the tribe
 * plugin sends in ImReqTribe, answered in ImRspTribe with the JSON that its packers read back
 * (TribeListPacker, TribeInfoPacker, TribeMembersPacker), and tribe messages pushed to the other
 * members as ImNtfTribe "tribeMsg" in the form that PushTribeMsgPacker reads.
 */
final class TribeService {

    private static class Tribe {
        long tid;
        String name;
        int type;
        String icon = "";
        String bulletin = "";
        int lastModified = (int) (System.currentTimeMillis() / 1000);
        final Map<String, String> roles = new LinkedHashMap<String, String>();
        /** each member's receive setting, as its saveRecSetting stored it */
        final Map<String, Integer> recvFlags = new LinkedHashMap<String, Integer>();
        /** what the creator and the managers set: checkmode, cloudRecentMsgs, bulletin, name... */
        JSONObject properties = new JSONObject();
        /** the accounts that asked to join (check mode 1) and wait for an answer */
        final Set<String> asks = new LinkedHashSet<String>();
    }

    /** a member's receive setting on joining: receive and remind */
    private static final int RECEIVE_AND_REMIND = 2;

    private final ImServer mServer;
    private final Map<Long, Tribe> mTribes = new LinkedHashMap<Long, Tribe>();
    private long mNextTid = 1000;

    TribeService(ImServer server) {
        mServer = server;
    }

    /** a join that waits for the host (check mode 1), a wrong password (2), no one may join (3) */
    static final int ASKED = 11;
    static final int WRONG_PASSWORD = 8;
    static final int REFUSED = 4;
    /** the tribe notice of a join request */
    private static final int ASK_JOIN = 109;

    /**
     * The answer to one operation: an ImRspTribe, an error code (Integer), or null when it is not
     * served or not allowed.
     */
    Object handle(String account, ImReqTribe req) {
        try {
            String op = req.getOperation();
            byte[] data = req.getReqData();
            JSONObject in = new JSONObject(data == null ? "{}" : new String(data, "UTF-8"));
            JSONObject out = new JSONObject();
            Tribe tribe = mTribes.get(in.optLong("tid", in.optLong("tribeId")));
            if ("create".equals(op)) {
                tribe = new Tribe();
                tribe.tid = ++mNextTid;
                tribe.name = in.optString("name");
                tribe.type = in.optInt("tribeType");
                if (in.optJSONObject("tribeProperties") != null) {
                    tribe.properties = in.getJSONObject("tribeProperties");
                }
                JSONArray members = in.optJSONArray("members");
                for (int i = 0; members != null && i < members.length(); i++) {
                    tribe.roles.put(mServer.resolve(members.getString(i)), "normal");
                }
                tribe.roles.put(account, "host");
                mTribes.put(tribe.tid, tribe);
                out.put("tid", tribe.tid);
                out.put("name", tribe.name);
                out.put("tribeType", tribe.type);
            } else if ("getTribeList".equals(op)) {
                JSONArray tribes = new JSONArray();
                for (Tribe t : mTribes.values()) {
                    if (t.roles.containsKey(account)) {
                        tribes.put(new JSONObject().put("tid", t.tid).put("name", t.name).put("icon", t.icon)
                                .put("sign", t.bulletin).put("recvFlag", recvFlag(t, account))
                                .put("role", t.roles.get(account)).put("tribeType", t.type));
                    }
                }
                out.put("tribes", tribes).put("lastModified", (int) (System.currentTimeMillis() / 1000));
            } else if ("saveRecSetting".equals(op)) {
                JSONArray settings = in.optJSONArray("settings");
                for (int i = 0; settings != null && i < settings.length(); i++) {
                    Tribe t = mTribes.get(settings.getJSONObject(i).optLong("tid"));
                    if (t != null && t.roles.containsKey(account)) {
                        t.recvFlags.put(account, settings.getJSONObject(i).getInt("flag"));
                    }
                }
            } else if (tribe == null || !tribe.roles.containsKey(account) && !"join".equals(op)
                    && !"getTribeInfo".equals(op)) {
                return null;
            } else if ("getTribeInfo".equals(op)) {
                out.put("tid", tribe.tid).put("name", tribe.name).put("icon", tribe.icon).put("bulletin", tribe.bulletin)
                        .put("lastModified", tribe.lastModified).put("tribeType", tribe.type)
                        .put("tribeProperties", shown(tribe));
            } else if ("getMySelfInfoInTribe".equals(op)) {
                out.put("tid", tribe.tid).put("role", tribe.roles.get(account)).put("recvFlag", recvFlag(tribe, account))
                        .put("atFlag", 1).put("atAll", tribe.properties.optInt("atAll")).put("tribeProperties", shown(tribe));
            } else if ("updateInfo".equals(op)) {
                JSONObject changes = in.optJSONObject("properties");
                if (in.has("headUrl")) {
                    tribe.icon = in.getString("headUrl");
                } else if (changes == null) {
                    tribe.properties.put("atAll", in.optInt("atAll"));
                }
                for (int i = 0; changes != null && i < changes.names().length(); i++) {
                    tribe.properties.put(changes.names().getString(i), changes.get(changes.names().getString(i)));
                }
                tribe.name = tribe.properties.optString("name", tribe.name);
                tribe.bulletin = tribe.properties.optString("bulletin", tribe.bulletin);
                tribe.lastModified = (int) (System.currentTimeMillis() / 1000);
                out.put("tid", tribe.tid);
            } else if ("getMembers".equals(op)) {
                JSONArray members = new JSONArray();
                for (Map.Entry<String, String> e : tribe.roles.entrySet()) {
                    String nick = mServer.nick(e.getKey());
                    members.put(new JSONObject().put("uid", e.getKey()).put("nick", nick == null ? "" : nick)
                            .put("role", e.getValue()));
                }
                out.put("tid", tribe.tid).put("members", members).put("lastModified", tribe.lastModified);
            } else if ("join".equals(op)) {
                // the tribe's check mode: 0 anyone joins, 1 the host is asked, 2 a password, 3 no one
                int mode = tribe.properties.optInt("checkmode");
                if (!tribe.roles.containsKey(account) && mode != 0
                        && (mode != 2 || !in.optString("vinfo").equals(tribe.properties.optString("password", null)))) {
                    if (mode == 1) {
                        askHosts(account, tribe, in.optString("vinfo"));
                    }
                    return mode == 1 ? ASKED : mode == 2 ? WRONG_PASSWORD : REFUSED;
                }
                if (!tribe.roles.containsKey(account)) {
                    tribe.roles.put(account, "normal");
                }
                out.put("tid", tribe.tid);
            } else if ("examAskJoinTribe".equals(op)) {
                // the host's or a manager's answer to a join request: type 1 accepts, 2 refuses
                String asker = in.optString("longUserId");
                if ("normal".equals(tribe.roles.get(account)) || !tribe.asks.remove(asker)) {
                    return null;
                }
                if (in.optInt("type") == 1) {
                    tribe.roles.put(asker, "normal");
                }
                out.put("tid", tribe.tid);
            } else if ("invite".equals(op)) {
                JSONArray members = in.optJSONArray("tribeMembers");
                for (int i = 0; members != null && i < members.length(); i++) {
                    tribe.roles.put(mServer.resolve(members.getString(i)), "normal");
                }
                out.put("tid", tribe.tid);
            } else if ("quitTribe".equals(op)) {
                tribe.roles.remove(account);
                out.put("tid", tribe.tid);
            } else if ("sendTribeMsg".equals(op)) {
                sendMessage(account, tribe, in);
                out.put("tid", tribe.tid).put("msgid", in.optLong("msgid"));
            } else {
                return null;
            }
            return ImServer.fill(new ImRspTribe(), "operation_", op, "rspData_", out.toString(), "cliData_",
                    req.getCliData());
        } catch (JSONException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** the properties that members see: all but the join password */
    private static JSONObject shown(Tribe tribe) throws JSONException {
        JSONObject shown = new JSONObject(tribe.properties.toString());
        shown.remove("password");
        return shown;
    }

    private static int recvFlag(Tribe tribe, String account) {
        Integer flag = tribe.recvFlags.get(account);
        return flag != null ? flag : RECEIVE_AND_REMIND;
    }

    /** a new tribe that another service keeps (an activity's chat group), with host as its host */
    long create(String host, String name, int type) {
        Tribe tribe = new Tribe();
        tribe.tid = ++mNextTid;
        tribe.name = name;
        tribe.type = type;
        tribe.roles.put(host, "host");
        mTribes.put(tribe.tid, tribe);
        return tribe.tid;
    }

    /** adds the account to the tribe as a member, when the tribe exists */
    void add(long tid, String account) {
        Tribe tribe = mTribes.get(tid);
        if (tribe != null && !tribe.roles.containsKey(account)) {
            tribe.roles.put(account, "normal");
        }
    }

    /** keeps the join request and tells the tribe's host and managers (a tribe notice of type 109) */
    private void askHosts(String account, Tribe tribe, String info) throws JSONException {
        tribe.asks.add(account);
        JSONObject message = new JSONObject().put("fromId", account).put("msgType", ASK_JOIN)
                .put("msgSendTime", (int) (System.currentTimeMillis() / 1000)).put("uuid", mServer.nextId())
                .put("msgContent", new JSONObject().put("userId", account).put("info", info).put("tribeName", tribe.name)
                        .put("tribeType", tribe.type));
        for (Map.Entry<String, String> e : tribe.roles.entrySet()) {
            if (!"normal".equals(e.getValue())) {
                push(e.getKey(), tribe, message);
            }
        }
    }

    /**
     * pushes a tribe message to every other member; plain text travels as one "T" part. The members
     * that its sender @-named (by uid and nick, or by uid), or all on an @ to all (flag 2), get its @
     * flag; the named members travel with it.
     */
    private void sendMessage(String account, Tribe tribe, JSONObject in) throws JSONException {
        int type = in.optInt("msgType");
        Object content = in.opt("msgContent");
        if (type == 0 && content instanceof String) {
            content = new JSONArray().put(new JSONArray().put("T").put(content).toString());
        }
        JSONArray named = in.optJSONArray("atUserPairList") != null ? in.getJSONArray("atUserPairList") : new JSONArray();
        JSONArray uids = in.optJSONArray("atUserList");
        for (int i = 0; uids != null && i < uids.length(); i++) {
            named.put(new JSONObject().put("uid", uids.getString(i)));
        }
        Set<String> atMembers = new LinkedHashSet<String>();
        for (int i = 0; i < named.length(); i++) {
            atMembers.add(mServer.resolve(named.getJSONObject(i).optString("uid")));
        }
        int atFlag = in.optInt("atFlag");
        JSONObject message = new JSONObject().put("fromId", account).put("msgType", type)
                .put("msgSendTime", (int) (System.currentTimeMillis() / 1000)).put("uuid", in.optLong("msgid"))
                .put("msgContent", content).put("atmembers", atFlag > 0 ? named : null);
        for (String member : tribe.roles.keySet()) {
            if (!member.equals(account)) {
                message.put("atflag", atFlag == 2 || atFlag == 1 && atMembers.contains(member) ? atFlag : 0);
                push(member, tribe, message);
            }
        }
    }

    /** pushes one entry to the account as ImNtfTribe "tribeMsg", or keeps it until the account signs in */
    private void push(String account, Tribe tribe, JSONObject message) throws JSONException {
        JSONObject push = new JSONObject().put("tid", tribe.tid).put("ackId", String.valueOf(mServer.nextId()))
                .put("messages", new JSONArray().put(message));
        ImNtfTribe ntf = ImServer.fill(new ImNtfTribe(), "operation_", "tribeMsg", "data_", push.toString());
        mServer.keep(account, ImNtfTribe.CMD_ID, PackerCodec.pack(ntf));
    }
}
