// Stand-in for the mtop gateway, the server behind the mtop SDK and the app's HTTP mtop channel:
// it answers each API that the app sends by doing that API's work on data kept in memory, one
// store per user and kind of data, and answers in the gateway's JSON shape
// ({"api", "v", "ret": ["CODE::msg"], "data"}).
package mtopsdk.gateway;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

public class MtopGateway {
    private static final String SUCCESS = "SUCCESS::调用成功";
    static final String API_NOT_FOUND = "FAIL_SYS_API_NOT_FOUNDED::API不存在";
    static final String NOT_FOUND = "FAIL_BIZ_NOT_FOUND::数据不存在";
    static final String PARAM_ERROR = "FAIL_BIZ_PARAM_ERROR::参数错误";
    /**
     * The page size of the followed-shop list, whose request names no page size.
     */
    private static final int FOLLOW_PAGE_SIZE = 15;
    private static final MtopGateway instance = new MtopGateway();

    private KeyPair keyPair;
    private final QuestionApis questionApis = new QuestionApis(this);
    /**
     * user -> kind of data -> key -> record. What belongs to no one user (shops, public accounts,
     * devices, sign-in names and sessions) is kept under the user "", as is the data of requests
     * sent without a signed-in user.
     */
    final Map<String, Map<String, LinkedHashMap<String, JSONObject>>> stores = new HashMap<String, Map<String, LinkedHashMap<String, JSONObject>>>();

    /**
     * Everything this gateway knows is kept only in this one object's maps, so each new process
     * starts again from the catalogues read here, with no users, orders or sessions, unlike the
     * real gateway, which keeps users' data on its servers.
     */
    private MtopGateway() {
        store("", "shop").putAll(Catalogue.read("shops", "sellerId"));
        store("", "pluginCatalogue").putAll(Catalogue.read("plugins", "id"));
        store("", "product").putAll(Catalogue.read("products", "barcode"));
    }

    public static MtopGateway getInstance() {
        return instance;
    }

    /**
     * Answers one request: the API's name and version, its JSON data and the user whose session
     * sent it (null without a session).
     */
    public synchronized byte[] call(String api, String v, String data, String user) {
        JSONObject p;
        try {
            p = new JSONObject(data == null || data.length() == 0 ? "{}" : data);
        } catch (JSONException e) {
            return answer(api, v, PARAM_ERROR, new JSONObject());
        }
        try {
            JSONObject out = handle(api == null ? "" : api, p, user == null ? "" : user);
            if (out == null) {
                return answer(api, v, NOT_FOUND, new JSONObject());
            }
            return answer(api, v, SUCCESS, out);
        } catch (Refusal e) {
            return answer(api, v, e.getMessage(), e.data);
        } catch (JSONException e) {
            return answer(api, v, PARAM_ERROR, new JSONObject());
        }
    }

    /**
     * The API's data, or null when what it asks for is not stored.
     */
    private JSONObject handle(String api, JSONObject p, String user) throws JSONException, Refusal {
        long now = System.currentTimeMillis();
        switch (api) {
            // followed shops
            case "mtop.taobao.circles.b2c.follow": {
                String seller = p.optString("targetUserId");
                if (p.optLong("targetUserId") <= 0) {
                    return null;
                }
                if (p.optBoolean("isCancel")) {
                    store(user, "shopFollow").remove(seller);
                } else if (!store(user, "shopFollow").containsKey(seller)) {
                    store(user, "shopFollow").put(seller, new JSONObject().put("collectTime", String.valueOf(now)));
                }
                return new JSONObject();
            }
            case "mtop.taobao.vapor.queryShopCollectWithNewArrivalMtop":
                return shopPage(user, p.optInt("page", 1), p.optInt("pageSize", FOLLOW_PAGE_SIZE));
            case "mtop.taobao.circles.b2c.myfollow":
                return shopPage(user, p.optInt("page", 1), FOLLOW_PAGE_SIZE);
            case "mtop.taobao.vapor.queryNewArrivalShopBySellerId": {
                JSONArray list = new JSONArray();
                if (store(user, "shopFollow").containsKey(p.optString("sellerId"))) {
                    list.put(new JSONObject().put("sellerId", p.optLong("sellerId")).put("recommendItemTotalCount", "0")
                            .put("recommendItems", new JSONArray()));
                }
                return new JSONObject().put("resultList", list);
            }
            case "mtop.taobao.geb.shopabout.queryShopBrief": {
                JSONObject shop = learnShop(p.optLong("sellerId"), p.optLong("shopId"), p.optString("userNick", null));
                if (shop == null) {
                    throw new Refusal("ERR_SELLER_ID::卖家ID错误");
                }
                return new JSONObject().put("id", shop.optString("shopId")).put("sellerId", shop.optLong("sellerId"))
                        .put("nick", shop.optString("sellerNick")).put("isMall", false)
                        .put("indexData", new JSONObject().put("shopName", shop.optString("shopTitle")));
            }
            case "mtop.shop.getWapShopInfo": {
                JSONObject shop = learnShop(p.optLong("sellerId"), p.optLong("shopId"), p.optString("userNick", null));
                if (shop == null) {
                    return null;
                }
                return new JSONObject().put("id", shop.optString("shopId")).put("title", shop.optString("shopTitle"))
                        .put("isMall", "false");
            }
            // followed public accounts
            case "mtop.cybertron.follow.add":
                store(user, "accountFollow").put(p.optString("pubAccountId"), new JSONObject().put("followedTime", now));
                return new JSONObject();
            case "mtop.cybertron.follow.remove":
                return store(user, "accountFollow").remove(p.optString("pubAccountId")) == null ? null : new JSONObject();
            case "mtop.cybertron.follow.detail":
                return new JSONObject().put("accountId", p.optString("pubAccountId"))
                        .put("follow", String.valueOf(store(user, "accountFollow").containsKey(p.optString("pubAccountId"))))
                        .put("dynamic", "false").put("quiet", "false");
            // robot subscriptions
            case "mtop.bots.subscribe.relation.save":
                if (p.optString("botNick").length() == 0) {
                    return null;
                }
                store(user, "botSubscription").put(p.optString("botNick"), new JSONObject()
                        .put("botNick", p.optString("botNick")).put("status", String.valueOf(p.optBoolean("status"))));
                return new JSONObject().put("result", true);
            case "mtop.bots.subscribe.relation.get": {
                JSONObject bot = store(user, "botSubscription").get(p.optString("botNick"));
                return new JSONObject().put("result", bot != null ? bot
                        : new JSONObject().put("botNick", p.optString("botNick")).put("status", "false"));
            }
            case "mtop.bots.subscribe.relation":
                return new JSONObject().put("result", list(store(user, "botSubscription"), 0, Integer.MAX_VALUE));
            case "mtop.bots.market.query": {
                JSONArray bots = new JSONArray();
                for (JSONObject bot : store(user, "botSubscription").values()) {
                    bots.put(new JSONObject().put("botNick", bot.get("botNick")).put("subStatus", bot.get("status")));
                }
                return new JSONObject().put("result", bots);
            }
            case "mtop.bots.push.relation":
                return new JSONObject().put("result", list(store(user, "botPush:" + p.optString("botNick")), 0, Integer.MAX_VALUE));
            // plugins
            case "mtop.taobao.wxplugins.install": {
                String id = p.optString("pluginId");
                if (!store("", "pluginCatalogue").containsKey(id)) {
                    return null;
                }
                store(user, "plugin").put(id, new JSONObject().put("id", id).put("installed", p.optBoolean("isInstall"))
                        .put("gmtModify", String.valueOf(now)));
                return new JSONObject().put("data", "true");
            }
            case "mtop.taobao.wxplugins.list": {
                int type = p.optInt("type");
                JSONArray installed = new JSONArray();
                JSONArray uninstalled = new JSONArray();
                for (String id : store("", "pluginCatalogue").keySet()) {
                    JSONObject plugin = installState(user, id);
                    if (plugin.getBoolean("installed")) {
                        installed.put(plugin);
                    } else {
                        uninstalled.put(plugin);
                    }
                }
                return new JSONObject().put("data", new JSONObject().put("installList", type == 2 ? new JSONArray() : installed)
                        .put("uninstallList", type == 1 ? new JSONArray() : uninstalled));
            }
            case "mtop.taobao.wxplugins.detail.list": {
                JSONArray plugins = new JSONArray();
                for (String id : p.optString("pluginIdList").split(",")) {
                    JSONObject plugin = store("", "pluginCatalogue").get(id.trim());
                    if (plugin != null) {
                        JSONObject state = installState(user, id.trim());
                        plugins.put(new JSONObject(plugin.toString()).put("installed", String.valueOf(state.get("installed")))
                                .put("gmtModify", state.get("gmtModify")));
                    }
                }
                return new JSONObject().put("dataList", plugins);
            }
            case "mtop.taobao.wxplugins.config.list":
                return new JSONObject().put("data", new JSONObject().put("myTabConfigList", new JSONArray())
                        .put("msgTabConfigList", new JSONArray()));
            // goods collected and looked at
            case "mtop.taobao.mercury.checkCollect": {
                JSONObject result = new JSONObject();
                for (String id : p.optString("ids").split(",")) {
                    if (id.trim().length() > 0) {
                        result.put(id.trim(), String.valueOf(store(user, "goodsCollect").containsKey(id.trim())));
                    }
                }
                return new JSONObject().put("result", result);
            }
            case "mtop.taobao.mercury.collect.queryGoodsByCursor":
                return new JSONObject().put("result", new JSONObject().put("hasMore", false).put("nextStartTime", "")
                        .put("resultList", list(store(user, "goodsCollect"), 0, Integer.MAX_VALUE)));
            case "mtop.taobao.mustang.newmypath3":
                return new JSONObject().put("myPathDOs", list(store(user, "goodsVisit"), 0, Integer.MAX_VALUE));
            case "mtop.trade.queryBag":
                return new JSONObject().put("data", new JSONObject(store(user, "bag")));
            // orders (OrderApis): the app lists, reads, deletes and ships them; none is made through the app
            case "mtop.order.queryOrderList":
                return OrderApis.orderList(store(user, "order"), p);
            case "mtop.order.queryBoughtList":
                return OrderApis.boughtList(store(user, "order"), p);
            case "mtop.im.order.queryOrderList":
            case "mtop.im.order.searchOrderList":
                signedIn(user);
                return new JSONObject().put("total", store(user, "order").size())
                        .put("cell", list(store(user, "order"), 0, Integer.MAX_VALUE));
            case "mtop.im.order.queryOrderDetail":
                signedIn(user);
                return store(user, "order").get(p.optString("orderId"));
            case "mtop.order.queryDetail": {
                JSONObject order = store(user, "order").get(p.optString("bizOrderId"));
                if (order == null) {
                    throw new Refusal(OrderApis.ORDER_NOT_FOUND);
                }
                return OrderApis.detail(order);
            }
            case "mtop.order.doOp":
                if ("delOrder".equals(p.optString("code"))) {
                    return store(user, "order").remove(p.optString("orderId")) == null ? null : new JSONObject();
                }
                return store(user, "order").get(p.optString("orderId"));
            // public accounts, found by nick, followed by id
            case "mtop.sns.pubAccount.infoByNick": {
                String nick = p.optString("tbNick");
                if (nick.length() == 0) {
                    return null;
                }
                JSONObject account = store("", "pubAccount").get(nick);
                if (account == null) {
                    account = new JSONObject().put("wangwang", nick).put("nick", nick).put("id", store("", "pubAccount").size() + 1);
                    store("", "pubAccount").put(nick, account);
                }
                JSONObject follow = store(user, "accountFollow").get(account.getString("id"));
                return new JSONObject(account.toString()).put("followed", follow != null)
                        .put("followedTime", follow != null ? follow.getLong("followedTime") : 0);
            }
            case "mtop.transformer.pubAccount.helper": {
                JSONArray accounts = new JSONArray();
                for (JSONObject account : store("", "pubAccount").values()) {
                    if (store(user, "accountFollow").containsKey(account.getString("id"))) {
                        accounts.put(new JSONObject(account.toString()).put("followed", true));
                    }
                }
                return new JSONObject().put("list", accounts);
            }
            // sign-in of the HTTP channel: the first password given for a name stays its password
            case "mtop.im.user.getPubKey": {
                String token = UUID.randomUUID().toString();
                store("", "loginToken").put(token, new JSONObject().put("loginId", p.optString("loginId")));
                return new JSONObject().put("pubKey", Base64.encodeToString(keys().getPublic().getEncoded(), Base64.NO_WRAP))
                        .put("token", token);
            }
            case "mtop.im.user.login": {
                String name = p.optString("username");
                String password = decrypt(p.optString("password"));
                if (store("", "loginToken").remove(p.optString("token")) == null || name.length() == 0 || password == null) {
                    throw new Refusal("ERR_SID_INVALID::令牌无效");
                }
                JSONObject account = store("", "login").get(name);
                if (account == null) {
                    store("", "login").put(name, new JSONObject().put("password", digest(name + ":" + password)));
                } else if (!account.getString("password").equals(digest(name + ":" + password))) {
                    throw new Refusal("ERR_PASSWORD_WRONG::密码错误");
                }
                String sessionToken = UUID.randomUUID().toString();
                store("", "sessionToken").put(sessionToken, new JSONObject().put("user", name));
                return session(name).put("token", sessionToken);
            }
            case "mtop.im.user.autoLogin": {
                JSONObject owner = store("", "sessionToken").get(p.optString("token"));
                if (owner == null) {
                    throw new Refusal("ERR_AUTOLOGIN_REJECTED::自动登录被拒绝");
                }
                return session(owner.getString("user"));
            }
            // a scanned link: no link is known as black or white
            case "mtop.etao.dbarcode.search":
                return new JSONObject().put("content", p.optString("content")).put("urlBlack", false).put("urlWhite", false);
            // a scanned product code: the product of products.json, not found for another code
            case "mtop.etao.kaka.barcode4tb.search":
                return store("", "product").get(p.optString("content"));
            // a scanned waybill: the shipped parcel of that mail number, its company and its steps
            case "mtop.etao.kaka.mailtrace":
                for (Map<String, LinkedHashMap<String, JSONObject>> kinds : stores.values()) {
                    JSONObject parcel = kinds.containsKey("parcel") ? kinds.get("parcel").get(p.optString("mailNo")) : null;
                    if (parcel != null) {
                        StringBuilder steps = new StringBuilder();
                        JSONArray nodes = parcel.optJSONArray("logisticsNodeList");
                        for (int i = 0; nodes != null && i < nodes.length(); i++) {
                            steps.append(nodes.getJSONObject(i).optString("nodeTime")).append(' ')
                                    .append(nodes.getJSONObject(i).optString("nodeDesc")).append('\n');
                        }
                        return new JSONObject().put("traces", new JSONArray().put(new JSONObject()
                                .put("companyName", parcel.optString("logisticsCompany")).put("stepInfo", steps.toString().trim())
                                .put("taobaoExpress", parcel.has("tradeId"))));
                    }
                }
                return null;
            // what no request of the app stores (items, menus, backgrounds, recommendations): not
            // found
            case "mtop.wdetail.getItemDetailStatic":
            case "mtop.barcode.shopping.cspu.info.query.v2":
            case "mtop.cb.custom.background":
            case "mtop.taobao.cbinteraction.association.query":
            case "mtop.relationrecommend.WirelessRecommend.recommend":
                return null;
            case "mtop.atlas.getBaseUpdateList":
                return UpdateApis.baseUpdateList(this, p);
            // the device, the clock and the account
            case "mtop.common.getTimestamp":
                return new JSONObject().put("t", String.valueOf(now));
            case "mtop.sys.createDeviceId": {
                String key = digest(p.optString("c0") + p.optString("c1") + p.optString("c2") + p.optString("c3")
                        + p.optString("c4") + p.optString("c5") + p.optString("c6"));
                JSONObject device = store("", "device").get(key);
                if (device == null) {
                    device = new JSONObject().put("device_id", UUID.randomUUID().toString().replace("-", ""));
                    store("", "device").put(key, device);
                }
                return device;
            }
            case "mtop.transformer.account.autoCreate":
                if (user.length() == 0) {
                    return null;
                }
                store("", "account").put(user, new JSONObject().put("userId", user));
                return new JSONObject().put("succ", true);
            case SelfHelpMenuApis.LOAD:
                return SelfHelpMenuApis.load(this, p);
            default:
                if (LightServiceApis.serves(api)) {
                    return LightServiceApis.handle(this, api, p, user);
                }
                if (api.contains(".counselcomm.")) {
                    return questionApis.handle(api, p, user);
                }
                if (TaoPasswordApis.serves(api)) {
                    return TaoPasswordApis.handle(this, api, p);
                }
                if (HongbaoApis.serves(api)) {
                    return HongbaoApis.handle(api, p, now);
                }
                return SocialApis.handle(this, api, p, user, now);
        }
    }

    /**
     * A catalogue plugin's id, install state and modify time for the user: uninstalled, as the
     * catalogue has it, until the user installs it.
     */
    private JSONObject installState(String user, String id) throws JSONException {
        JSONObject state = store(user, "plugin").get(id);
        return state != null ? state : new JSONObject().put("id", id).put("installed", false)
                .put("gmtModify", store("", "pluginCatalogue").get(id).getString("gmtModify"));
    }

    /**
     * The user that a session id was given to; null for an unknown one.
     */
    public synchronized String userOf(String sid) {
        JSONObject session = sid == null ? null : store("", "session").get(sid);
        return session != null ? session.optString("user") : null;
    }

    /**
     * The HTTP channel's order APIs ask for a session that its sign-in gave.
     */
    static void signedIn(String user) throws Refusal {
        if (user.length() == 0) {
            throw new Refusal("ERR_SID_INVALID::会话无效");
        }
    }

    private JSONObject session(String user) throws JSONException {
        String sid = UUID.randomUUID().toString().replace("-", "");
        store("", "session").put(sid, new JSONObject().put("user", user));
        return new JSONObject().put("sid", sid).put("ecode", digest(sid + user));
    }

    private KeyPair keys() {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                keyPair = generator.generateKeyPair();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return keyPair;
    }

    /**
     * The password that the app encrypted with the public key; null when it does not decrypt.
     */
    private String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys().getPrivate());
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Merges what a request tells of a shop into the shared shop store; null when the request
     * names no seller.
     */
    private JSONObject learnShop(long sellerId, long shopId, String nick) throws JSONException {
        LinkedHashMap<String, JSONObject> shops = store("", "shop");
        JSONObject shop = sellerId > 0 ? shops.get(String.valueOf(sellerId)) : null;
        for (JSONObject s : shops.values()) {
            if (shop == null && (nick != null && nick.equals(s.optString("sellerNick"))
                    || sellerId <= 0 && shopId > 0 && shopId == s.optLong("shopId"))) {
                shop = s;
            }
        }
        if (shop == null) {
            if (sellerId <= 0) {
                return null;
            }
            shop = new JSONObject().put("sellerId", sellerId);
            shops.put(String.valueOf(sellerId), shop);
        }
        if (shopId > 0) {
            shop.put("shopId", shopId);
        }
        if (nick != null && nick.length() > 0) {
            shop.put("sellerNick", nick);
        }
        return shop;
    }

    /**
     * One page (from 1) of the user's followed shops, newest first, with what is known of each.
     */
    private JSONObject shopPage(String user, int page, int pageSize) throws JSONException {
        List<String> sellers = new ArrayList<String>(store(user, "shopFollow").keySet());
        JSONArray result = new JSONArray();
        int from = Math.max(page - 1, 0) * Math.max(pageSize, 1);
        for (int i = sellers.size() - 1 - from; i >= 0 && result.length() < pageSize; i--) {
            String seller = sellers.get(i);
            JSONObject shop = store("", "shop").get(seller);
            result.put(new JSONObject().put("sellerId", Long.parseLong(seller))
                    .put("shopId", shop != null ? shop.optLong("shopId") : 0)
                    .put("sellerNick", shop != null ? shop.optString("sellerNick") : "")
                    .put("shopTitle", shop != null ? shop.optString("shopTitle") : "")
                    .put("collectTime", store(user, "shopFollow").get(seller).get("collectTime"))
                    .put("recommendItemTotalCount", 0));
        }
        return new JSONObject().put("currentPage", page).put("pageSize", pageSize).put("total", sellers.size())
                .put("hasMore", from + result.length() < sellers.size()).put("resultCodeInfo", "SUCCESS")
                .put("resultList", result);
    }

    LinkedHashMap<String, JSONObject> store(String user, String kind) {
        Map<String, LinkedHashMap<String, JSONObject>> kinds = stores.get(user);
        if (kinds == null) {
            kinds = new HashMap<String, LinkedHashMap<String, JSONObject>>();
            stores.put(user, kinds);
        }
        LinkedHashMap<String, JSONObject> records = kinds.get(kind);
        if (records == null) {
            records = new LinkedHashMap<String, JSONObject>();
            kinds.put(kind, records);
        }
        return records;
    }

    static JSONArray list(LinkedHashMap<String, JSONObject> records, int from, int count) {
        JSONArray array = new JSONArray();
        int i = 0;
        for (JSONObject record : records.values()) {
            if (i++ >= from && array.length() < count) {
                array.put(record);
            }
        }
        return array;
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return text;
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    private static byte[] answer(String api, String v, String ret, JSONObject data) {
        try {
            return new JSONObject().put("api", api).put("v", v).put("ret", new JSONArray().put(ret)).put("data", data)
                    .toString().getBytes("UTF-8");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static class Refusal extends Exception {
        final JSONObject data;

        Refusal(String ret) {
            this(ret, new JSONObject());
        }

        /** A refusal whose answer still carries data (the code's "error", say). */
        Refusal(String ret, JSONObject data) {
            super(ret);
            this.data = data;
        }
    }
}
