// The mtop gateway stand-in's social APIs: the corner (posts, their comments and feels) and the
// shopping circle (a seller's items, topics, shares and favourites), each doing its work on the
// gateway's in-memory stores. Reached from MtopGateway for the API names that it does not serve.
package mtopsdk.gateway;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SocialApis {
    private static final int COMMENT_PAGE_SIZE = 20;

    /**
     * The API's data, or null when what it asks for is not stored; other names go on to the
     * logistics APIs.
     */
    static JSONObject handle(MtopGateway gateway, String api, JSONObject p, String user, long now)
            throws JSONException, MtopGateway.Refusal {
        LinkedHashMap<String, JSONObject> posts = gateway.store("", "dsPost");
        LinkedHashMap<String, JSONObject> comments = gateway.store("", "dsComment");
        LinkedHashMap<String, JSONObject> shares = gateway.store("", "gwqShare");
        switch (api) {
            // the corner: posts are seen by everyone, newest first
            case "mtop.im.ds.publish": {
                if (p.optString("content").trim().length() == 0) {
                    throw new MtopGateway.Refusal(MtopGateway.PARAM_ERROR);
                }
                long dsId = posts.size() + 1;
                posts.put(String.valueOf(dsId), new JSONObject().put("dsId", dsId).put("owner", user)
                        .put("type", p.optString("type")).put("itemId", p.optString("itemId"))
                        .put("content", p.optString("content")).put("poster", p.optString("poster"))
                        .put("title", p.optString("title")).put("link", p.optString("link")).put("lastModified", now)
                        .put("commentCount", 0).put("feelCount", 0).put("isSystemPost", 0));
                return result(new JSONObject().put("dsId", dsId).put("lastModified", now));
            }
            case "mtop.im.ds.list": {
                List<JSONObject> all = new ArrayList<JSONObject>(posts.values());
                JSONArray page = new JSONArray();
                for (int i = all.size() - 1; i >= 0 && page.length() < p.optInt("pageSize", COMMENT_PAGE_SIZE); i--) {
                    if (p.optInt("type") != 1 || all.get(i).getLong("lastModified") < p.optLong("lastModified")) {
                        page.put(all.get(i));
                    }
                }
                return result(page);
            }
            case "mtop.im.ds.detail":
                return posts.containsKey(p.optString("dsId")) ? result(posts.get(p.optString("dsId"))) : null;
            case "mtop.im.ds.redflag": {
                int count = 0;
                for (JSONObject post : posts.values()) {
                    count += post.getLong("lastModified") > p.optLong("minTime") ? 1 : 0;
                }
                return result(new JSONObject().put("redflag", count));
            }
            case "mtop.im.ds.comment.publish": {
                JSONObject post = posts.get(p.optString("dsId"));
                if (post == null) {
                    return null;
                }
                boolean feel = p.optInt("type") == 1;
                for (JSONObject c : comments.values()) {
                    if (feel && c.getLong("dsId") == post.getLong("dsId") && c.getInt("type") == 1
                            && user.equals(c.getString("owner"))) {
                        throw new MtopGateway.Refusal("FAIL_BIZ_HAD_FEEL::已经表达过心情");
                    }
                }
                String counter = feel ? "feelCount" : "commentCount";
                post.put(counter, post.getInt(counter) + 1);
                JSONObject comment = new JSONObject().put("commentId", comments.size() + 1).put("dsId", post.getLong("dsId"))
                        .put("owner", user).put("type", p.optInt("type")).put("content", p.optString("content"))
                        .put("avatarId", avatar(gateway, user).getLong("avatarId")).put("lastModified", now).put("readed", 0);
                comments.put(comment.getString("commentId"), comment);
                return result(comment);
            }
            case "mtop.im.ds.comment.list": {
                // one post's comments by page, or those that others left on the user's own posts since minTime
                JSONArray list = new JSONArray();
                int from = Math.max(p.optInt("pageNo", 1) - 1, 0) * COMMENT_PAGE_SIZE;
                int i = 0;
                for (JSONObject c : comments.values()) {
                    JSONObject post = posts.get(c.getString("dsId"));
                    boolean match = p.optLong("dsId") > 0 ? c.getLong("dsId") == p.optLong("dsId")
                            : user.equals(post.getString("owner")) && !user.equals(c.getString("owner"))
                            && c.getLong("lastModified") > p.optLong("minTime");
                    if (match && i++ >= from && list.length() < COMMENT_PAGE_SIZE) {
                        list.put(c);
                    }
                }
                return result(list);
            }
            case "mtop.im.ds.avatar.list":
                return result(MtopGateway.list(gateway.store("", "dsAvatar"), 0, Integer.MAX_VALUE));
            case "mtop.im.ds.feel.list":
                return result(MtopGateway.list(Catalogue.read("feels", "feelId"), 0, Integer.MAX_VALUE));
            // the shopping circle: a seller's items, shared by users to topics
            case "com.taobao.search.api.getShopItemList": {
                JSONArray items = new JSONArray();
                int from = Math.max(p.optInt("currentPage", 1) - 1, 0) * p.optInt("pageSize", 10);
                int i = 0;
                for (JSONObject item : gateway.store("", "shopItem:" + p.optLong("uid")).values()) {
                    if (item.getString("title").contains(p.optString("q")) && i++ >= from
                            && items.length() < p.optInt("pageSize", 10)) {
                        items.put(item);
                    }
                }
                return new JSONObject().put("itemsArray", items);
            }
            case "mtop.taobao.c2c.gwq.canshare.topic": {
                JSONObject topic = topic(gateway, p.optLong("topicId"));
                JSONObject map = new JSONObject();
                JSONArray itemIds = p.optJSONArray("itemIds");
                for (int i = 0; itemIds != null && i < itemIds.length(); i++) {
                    boolean shared = findShare(shares, user, topic.getLong("id"), itemIds.getString(i)) != null;
                    map.put(itemIds.getString(i), new JSONArray().put(new JSONObject(topic.toString()).put("allow", !shared)
                            .put("msg", shared ? "已经分享过" : "")));
                }
                return new JSONObject().put("dataMap", map);
            }
            case "mtop.taobao.c2c.gwq.item.share": {
                JSONObject item = null;
                for (String kind : gateway.store("", "shopItemIndex").keySet()) {
                    item = item != null ? item : gateway.store("", kind).get(p.optString("itemId"));
                }
                JSONObject topic = topic(gateway, p.optLong("topicId"));
                if (item == null || findShare(shares, user, topic.getLong("id"), p.optString("itemId")) != null) {
                    return new JSONObject().put("data", new JSONObject().put("code", 400).put("msg", "不能分享"));
                }
                long shareId = shares.size() + 1;
                shares.put(String.valueOf(shareId), new JSONObject().put("shareId", shareId).put("owner", user)
                        .put("itemId", item.getString("auctionId")).put("topicId", topic.getLong("id"))
                        .put("topicName", topic.getString("name")).put("shopId", item.getLong("sellerId"))
                        .put("pic", item.getString("pic")).put("price", item.getString("salePrice"))
                        .put("discountPrice", item.getString("salePrice")).put("description", p.optString("description"))
                        .put("summary", item.getString("title")).put("shareTime", String.valueOf(now)));
                topic.put("participants", topic.getInt("participants") + 1);
                return new JSONObject().put("data", new JSONObject().put("code", 200).put("shareId", shareId));
            }
            case "mtop.taobao.c2c.gwq.item.myshare.get": {
                List<JSONObject> mine = new ArrayList<JSONObject>();
                for (JSONObject share : shares.values()) {
                    if (user.equals(share.getString("owner"))) {
                        mine.add(share);
                    }
                }
                return goodsPage(mine, p.optInt("page", 1), p.optInt("pageSize", 20));
            }
            case "mtop.taobao.c2c.gwq.item.myfavour.get":
                return goodsPage(new ArrayList<JSONObject>(gateway.store(user, "gwqFavorShare").values()),
                        p.optInt("page", 1), p.optInt("pageSize", 20));
            case "mtop.taobao.c2c.gwq.hd.share": {
                JSONObject share = shares.get(p.optString("shareId"));
                if (share == null) {
                    return null;
                }
                favour(gateway.store(user, "gwqFavorShare"), share.getString("shareId"), share, p.optString("action"));
                return new JSONObject();
            }
            case "mtop.taobao.c2c.gwq.hd.share.delshare":
                for (String id : p.optString("shareIds").split(",")) {
                    JSONObject share = shares.get(id.trim());
                    if (share != null && user.equals(share.getString("owner"))) {
                        shares.remove(id.trim());
                    }
                }
                return new JSONObject();
            case "mtop.taobao.c2c.gwq.topic.favor": {
                LinkedHashMap<String, JSONObject> favored = gateway.store(user, "gwqFavorTopic");
                int size = Math.max(p.optInt("pageSize", 20), 1);
                return new JSONObject().put("favTopicCount", favored.size())
                        .put("topics", MtopGateway.list(favored, Math.max(p.optInt("pageNo", 1) - 1, 0) * size, size));
            }
            case "mtop.taobao.c2c.gwq.hd.topic": {
                JSONObject topic = topic(gateway, p.optLong("topicId"));
                favour(gateway.store(user, "gwqFavorTopic"), topic.getString("id"), new JSONObject().put("topicId", topic.getLong("id"))
                        .put("name", topic.getString("name")).put("imageUrl", topic.getString("picture"))
                        .put("activeCount", topic.getInt("participants")), p.optString("action"));
                return new JSONObject();
            }
            default:
                return LogisticsApis.handle(gateway, api, p, user);
        }
    }

    /**
     * A seller's item as the seller lists it in the shop, which the shop item search then finds.
     */
    public static void listShopItem(long sellerId, String auctionId, String title, String pic, String salePrice) throws JSONException {
        MtopGateway gateway = MtopGateway.getInstance();
        synchronized (gateway) {
            gateway.store("", "shopItemIndex").put("shopItem:" + sellerId, new JSONObject());
            gateway.store("", "shopItem:" + sellerId).put(auctionId, new JSONObject().put("auctionId", auctionId)
                    .put("sellerId", sellerId).put("title", title).put("pic", pic).put("salePrice", salePrice));
        }
    }

    private static JSONObject result(Object result) throws JSONException {
        return new JSONObject().put("result", result);
    }

    /**
     * The avatar that a user comments under, made on first use.
     */
    private static JSONObject avatar(MtopGateway gateway, String user) throws JSONException {
        LinkedHashMap<String, JSONObject> avatars = gateway.store("", "dsAvatar");
        if (!avatars.containsKey(user)) {
            avatars.put(user, new JSONObject().put("avatarId", avatars.size() + 1).put("name", user).put("icon", ""));
        }
        return avatars.get(user);
    }

    /**
     * A topic that a request names, known from then on.
     */
    private static JSONObject topic(MtopGateway gateway, long id) throws JSONException {
        LinkedHashMap<String, JSONObject> topics = gateway.store("", "gwqTopic");
        if (!topics.containsKey(String.valueOf(id))) {
            topics.put(String.valueOf(id), new JSONObject().put("id", id).put("name", "").put("picture", "").put("participants", 0));
        }
        return topics.get(String.valueOf(id));
    }

    private static JSONObject findShare(LinkedHashMap<String, JSONObject> shares, String user, long topicId, String itemId)
            throws JSONException {
        for (JSONObject share : shares.values()) {
            if (user.equals(share.getString("owner")) && share.getLong("topicId") == topicId && itemId.equals(share.getString("itemId"))) {
                return share;
            }
        }
        return null;
    }

    private static void favour(LinkedHashMap<String, JSONObject> favored, String key, JSONObject record, String action) {
        if ("unfav".equalsIgnoreCase(action)) {
            favored.remove(key);
        } else {
            favored.put(key, record);
        }
    }

    /**
     * One page (from 1) of goods, as the shopping circle's lists read them.
     */
    private static JSONObject goodsPage(List<JSONObject> goods, int page, int pageSize) throws JSONException {
        JSONArray list = new JSONArray();
        int from = Math.max(page - 1, 0) * Math.max(pageSize, 1);
        for (int i = from; i < goods.size() && list.length() < pageSize; i++) {
            list.put(goods.get(i));
        }
        return new JSONObject().put("list", list).put("totalNumber", goods.size()).put("pageNo", page)
                .put("hasNext", from + list.length() < goods.size());
    }
}
