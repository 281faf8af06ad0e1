// Part of the mtop gateway stand-in: the light service's APIs (mtop.taobao.ilife.* and those its
// requests name), doing their work on the gateway's in-memory stores. Activities, enrolments
// (trades), favours, questions, feedback and dynamics are kept under the user "", each person's
// light-service profile under "" too, keyed by the gateway user.
package mtopsdk.gateway;

import com.alibaba.mobileim.imserver.ImServer;
import com.taobao.login4android.Login;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Builds every answer from the gateway's in-memory stores, so unlike a server-side service nothing
 * outlives the process. In this stub the banner and tab-config lists are always empty, as are
 * every tag, sku and skill list.
 */
public final class LightServiceApis {

    private static final String FREE = "-998";
    /** the tribe type of an activity's chat group */
    private static final int HJ_TRIBE = 2;

    private LightServiceApis() {
    }

    /**
     * The shopping account's side: user keeps a delivery address (province, city, area,
     * addressDetail), which the gateway numbers as its deliverId.
     */
    public static void addDeliverAddress(String user, JSONObject address) throws JSONException {
        MtopGateway g = MtopGateway.getInstance();
        synchronized (g) {
            String id = next(g);
            g.store(user, "lsAddress").put(id, address.put("deliverId", Long.parseLong(id)));
        }
    }

    static boolean serves(String api) {
        return api.contains(".ilife.") || api.equals("com.taobao.mtop.deliver.getAddressList")
                || api.equals("mtop.taobao.wxplugins.tabConfig.get");
    }

    /**
     * The API's data, null when what it asks for is not stored.
     */
    static JSONObject handle(MtopGateway g, String api, JSONObject p, String user) throws JSONException, MtopGateway.Refusal {
        long now = System.currentTimeMillis();
        switch (api) {
            // the user, the city and the home's lists
            case "mtop.taobao.ilife.user.info": {
                JSONObject me = person(g, user);
                return wrap(new JSONObject().put("artist", me.optBoolean("artist"))
                        .put("userInfo", new JSONObject().put("nick", me.getString("nick")).put("userId", me.getLong("userId"))
                                .put("name", me.optString("name")).put("phone", me.optString("phone"))
                                .put("address", me.optString("address"))));
            }
            case "mtop.taobao.ilife.location": {
                JSONArray open = new JSONArray();
                List<String> cities = new ArrayList<String>();
                for (JSONObject act : g.store("", "lsActivity").values()) {
                    if (act.optString("city").length() > 0 && !cities.contains(act.optString("city"))) {
                        cities.add(act.optString("city"));
                        open.put(act.optString("city"));
                    }
                }
                return wrap(new JSONObject().put("location", p.optString("city")).put("openCityList", open));
            }
            case "mtop.taobao.ilife.query": {
                List<JSONObject> cards = new ArrayList<JSONObject>();
                String city = p.optString("city");
                for (JSONObject act : newestFirst(g.store("", "lsActivity"))) {
                    if (!act.optBoolean("cancelled") && (city.length() == 0 || act.optString("city").length() == 0
                            || city.equals(act.optString("city")))
                            && (p.optString("condition").length() == 0 || p.optString("condition").equals("0")
                            || p.optString("condition").equals(act.optString("category")))
                            && act.optString("title").contains(p.optString("title"))) {
                        cards.add(new JSONObject().put("type", "4").put("targetId", act.getString("activityId"))
                                .put("card", activityCard(g, act, user)));
                    }
                }
                return page(cards, p.optInt("page", 1), p.optInt("page_size", 10));
            }
            case "mtop.taobao.ilife.queryBanner":
                return new JSONObject().put("dataList", new JSONArray()).put("hasMore", "false");
            case "mtop.taobao.ilife.query.rule": {
                // the navigation: all activities, then one entry a category that activities name
                JSONArray rules = new JSONArray();
                if (p.optString("groupName").contains("navigation")) {
                    rules.put(new JSONObject().put("groupName", "navigation").put("ruleName", "全部").put("parameters", "{}"));
                    JSONArray categories = handle(g, "mtop.taobao.ilife.frontCategory.get", p, user).getJSONArray("dataList");
                    for (int i = 0; i < categories.length(); i++) {
                        rules.put(new JSONObject().put("groupName", "navigation").put("ruleName", categories.getJSONObject(i).getString("name"))
                                .put("parameters", new JSONObject().put("condition", categories.getJSONObject(i).getString("id")).toString()));
                    }
                }
                return new JSONObject().put("dataList", rules).put("hasMore", "false");
            }
            case "mtop.taobao.ilife.frontCategory.get": {
                JSONArray categories = new JSONArray();
                List<String> seen = new ArrayList<String>();
                for (JSONObject act : g.store("", "lsActivity").values()) {
                    String category = act.optString("category");
                    if (category.length() > 0 && !seen.contains(category)) {
                        seen.add(category);
                        categories.put(new JSONObject().put("id", category).put("name", act.optString("categoryName", category)));
                    }
                }
                return new JSONObject().put("dataList", categories);
            }
            case "mtop.taobao.ilife.division":
                return new JSONObject().put("dataList", divisions(g));
            // an activity: publish (new or edited), detail, cancel
            case "mtop.taobao.sell.ilife.publish":
                return publish(g, new JSONObject(p.optString("jsonItem", "{}")), user, now);
            case "mtop.taobao.ilife.activity.detail": {
                JSONObject act = g.store("", "lsActivity").get(p.optString("activityId"));
                return act == null ? null : wrap(detail(g, act, user));
            }
            case "mtop.taobao.ilife.activity.cancel": {
                JSONObject act = own(g, p.optString("activityId"), user);
                act.put("cancelled", true).put("cancelReason", p.optString("reason"));
                return new JSONObject().put("data", true);
            }
            case "mtop.taobao.ilife.activity.servantlist":
            case "mtop.taobao.ilife.activity.servantlist.by.buyer": {
                String owner = p.optLong("servantId") > 0 ? p.optString("servantId") : person(g, user).getString("userId");
                List<JSONObject> items = new ArrayList<JSONObject>();
                for (JSONObject act : newestFirst(g.store("", "lsActivity"))) {
                    if (owner.equals(act.getString("ownerId"))) {
                        items.add(new JSONObject().put("baseInfo", baseInfo(g, act)).put("canEdit", String.valueOf(user.equals(act.getString("ownerUser"))))
                                .put("canEnroll", String.valueOf(!act.optBoolean("cancelled"))).put("enrollCount", String.valueOf(enrolled(g, act)))
                                .put("fanCount", String.valueOf(fans(g, "activity", act.getString("activityId")))).put("fee", act.optString("price"))
                                .put("frontStatus", frontStatus(act)));
                    }
                }
                JSONObject answer = page(items, p.optInt("page", 1), p.optInt("pageSize", 10));
                return answer.put("hasMore", answer.getString("hasMore").equals("true")).put("totalCount", items.size());
            }
            // enrolment, the organiser's candidates, orders
            case "mtop.taobao.ilife.activity.enroll":
                return enroll(g, new JSONObject(p.optString("buyerVOStr", "{}")), user, now);
            case "mtop.taobao.ilife.activity.enroll.cancel": {
                JSONObject trade = g.store("", "lsTrade").get(p.optString("buyerTradeId"));
                if (trade == null || !user.equals(trade.getString("buyerUser"))) {
                    return null;
                }
                trade.put("userStatus", "4").put("cancelled", true);
                JSONObject act = g.store("", "lsActivity").get(trade.getString("activityId"));
                return wrap(new JSONObject().put("recordId", trade.getString("tradeRecordId")).put("status", "4")
                        .put("maxNum", act.optString("maxNum")).put("enrollCount", String.valueOf(enrolled(g, act))));
            }
            case "mtop.taobao.ilife.artist.candidate.list":
                return wrap(candidates(g, own(g, p.optString("activityId"), user), p.optString("type"),
                        (int) p.optLong("offset"), p.optInt("pageSize", 10)));
            case "mtop.taobao.ilife.artist.candidate.audit": {
                JSONArray ids = new JSONArray(p.optString("tradeRecordIds", "[]"));
                String status = String.valueOf(p.optLong("type"));
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject trade = g.store("", "lsTrade").get(ids.getString(i));
                    if (trade == null) {
                        return null;
                    }
                    own(g, trade.getString("activityId"), user);
                    trade.put("userStatus", status);
                    joinChat(g, trade);
                }
                return new JSONObject().put("data", true);
            }
            case "mtop.taobao.ilife.activity.buyerlist": {
                List<JSONObject> buyers = new ArrayList<JSONObject>();
                for (JSONObject trade : g.store("", "lsTrade").values()) {
                    if (trade.getString("activityId").equals(p.optString("activityId")) && counts(trade)) {
                        JSONObject buyer = person(g, trade.getString("buyerUser"));
                        buyers.add(new JSONObject().put("nick", buyer.getString("nick")).put("name", buyer.optString("name"))
                                .put("avatar", buyer.optString("avatar")).put("gender", buyer.optString("gender"))
                                .put("age", buyer.optString("age")).put("career", buyer.optString("career"))
                                .put("enrollCount", trade.optString("buyNum")));
                    }
                }
                JSONObject answer = page(buyers, p.optInt("page", 1), p.optInt("pageSize", 10));
                return answer.put("hasMore", answer.getString("hasMore").equals("true"));
            }
            case "mtop.taobao.ilife.trade.list": {
                List<JSONObject> orders = new ArrayList<JSONObject>();
                for (JSONObject trade : newestFirst(g.store("", "lsTrade"))) {
                    if (user.equals(trade.getString("buyerUser")) && !trade.optBoolean("cancelled")) {
                        orders.add(enrolledActivity(g, trade, user));
                    }
                }
                return page(orders, p.optInt("page", 1), p.optInt("pageSize", 10));
            }
            case "mtop.taobao.ilife.trade.detail": {
                JSONObject trade = g.store("", "lsTrade").get(p.optString("recordId"));
                return trade == null ? null : wrap(tradeDetail(g, trade));
            }
            case "mtop.taobao.ilife.trade.pay.confirm": {
                JSONObject trade = g.store("", "lsTrade").get(p.optString("recordId"));
                if (trade == null) {
                    return null;
                }
                // the buyer confirms attending an enrolment that was approved; a paid fee goes to the organiser
                if (!user.equals(trade.getString("buyerUser")) || !"2".equals(trade.getString("userStatus"))) {
                    throw refusal("FAIL_BIZ_NO_PERMISSION::不能确认参加");
                }
                trade.put("userStatus", "11");
                if (!FREE.equals(trade.getString("paymentStatus"))) {
                    trade.put("paymentStatus", "2").put("settlementTime", String.valueOf(now));
                }
                return new JSONObject().put("data", true);
            }
            // favours: activities that interest a user, artists that a user follows
            case "mtop.taobao.ilife.favor.add": {
                String key = p.optString("type") + ":" + p.optString("targetId") + ":" + user;
                if (p.optBoolean("isCancel")) {
                    g.store("", "lsFavor").remove(key);
                } else {
                    g.store("", "lsFavor").put(key, new JSONObject().put("type", p.optString("type"))
                            .put("targetId", p.optString("targetId")).put("user", user).put("time", now));
                }
                return new JSONObject().put("data", true);
            }
            case "mtop.taobao.ilife.activity.favorList": {
                List<JSONObject> acts = new ArrayList<JSONObject>();
                for (JSONObject favor : g.store("", "lsFavor").values()) {
                    JSONObject act = g.store("", "lsActivity").get(favor.getString("targetId"));
                    if (favor.getString("type").equals("activity") && favor.getString("user").equals(user) && act != null) {
                        acts.add(enrolledActivity(g, act, user));
                    }
                }
                return page(acts, p.optInt("page", 1), p.optInt("pageSize", 10));
            }
            case "mtop.taobao.ilife.artist.favor.list": {
                List<JSONObject> artists = new ArrayList<JSONObject>();
                for (JSONObject favor : g.store("", "lsFavor").values()) {
                    JSONObject artist = byUserId(g, favor.getString("targetId"));
                    if (favor.getString("type").equals("artist") && favor.getString("user").equals(user) && artist != null) {
                        artists.add(new JSONObject().put("userId", artist.getString("userId")).put("name", artist.optString("name"))
                                .put("avatar", artist.optString("avatar")).put("status", "1").put("skills", new JSONArray())
                                .put("summary", artist.optString("summary")).put("courseCount", String.valueOf(owned(g, artist))));
                    }
                }
                return page(artists, p.optInt("page", 1), p.optInt("pageSize", 10));
            }
            case "mtop.taobao.ilife.artist.getMyFans": {
                List<JSONObject> fans = new ArrayList<JSONObject>();
                for (JSONObject favor : g.store("", "lsFavor").values()) {
                    if (favor.getString("type").equals("artist") && favor.getString("targetId").equals(p.optString("artistId"))) {
                        JSONObject fan = person(g, favor.getString("user"));
                        fans.add(new JSONObject().put("userId", fan.getString("userId")).put("nick", fan.getString("nick"))
                                .put("name", fan.optString("name")).put("avatar", fan.optString("avatar"))
                                .put("gender", fan.optString("gender")).put("age", fan.optString("age")).put("career", fan.optString("career")));
                    }
                }
                return page(fans, p.optInt("page", 1), p.optInt("pageSize", 10));
            }
            // people: artists' detail and centre, buyers' detail and profile, their edits
            case "mtop.taobao.ilife.artist.detail": {
                JSONObject artist = byUserId(g, p.optString("artistId"));
                return artist == null ? null : wrap(artistDetail(g, artist, user));
            }
            case "mtop.taobao.ilife.artist.myCenter": {
                JSONObject me = person(g, user);
                int enrolledCount = 0;
                for (JSONObject trade : g.store("", "lsTrade").values()) {
                    enrolledCount += user.equals(trade.getString("buyerUser")) && !trade.optBoolean("cancelled") ? 1 : 0;
                }
                int interests = 0;
                int follows = 0;
                for (JSONObject favor : g.store("", "lsFavor").values()) {
                    if (favor.getString("user").equals(user)) {
                        interests += favor.getString("type").equals("activity") ? 1 : 0;
                        follows += favor.getString("type").equals("artist") ? 1 : 0;
                    }
                }
                return wrap(profile(me).put("ownedActivityCount", String.valueOf(owned(g, me)))
                        .put("enrolledActivityCount", String.valueOf(enrolledCount)).put("intrestedActivityCount", String.valueOf(interests))
                        .put("intrestedArtistCount", String.valueOf(follows)).put("fanCount", String.valueOf(fans(g, "artist", me.getString("userId")))));
            }
            case "mtop.taobao.ilife.artist.edit":
            case "mtop.taobao.ilife.buyer.editProfile": {
                JSONObject me = person(g, user);
                JSONObject edit = new JSONObject(p.optString("data", "{}"));
                for (java.util.Iterator<String> keys = edit.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!key.equals("userId") && !key.equals("nick")) {
                        me.put(key, edit.get(key));
                    }
                }
                return new JSONObject().put("data", true);
            }
            case "mtop.taobao.ilife.buyer.detail": {
                int count = 0;
                for (JSONObject trade : g.store("", "lsTrade").values()) {
                    count += user.equals(trade.getString("buyerUser")) && counts(trade) ? 1 : 0;
                }
                return wrap(new JSONObject().put("paticipateActivityCount", String.valueOf(count)));
            }
            case "mtop.taobao.ilife.buyer.profile": {
                for (String someone : new ArrayList<String>(g.store("", "lsUser").keySet())) {
                    JSONObject who = g.store("", "lsUser").get(someone);
                    if (who.getString("nick").equals(p.optString("nick")) || someone.equals(p.optString("nick"))) {
                        return wrap(profile(who).put("brief", who.optString("brief")).put("achievement", who.optString("achievement", "0")));
                    }
                }
                return null;
            }
            // questions and answers
            case "mtop.taobao.ilife.activity.askQuestion": {
                JSONObject act = g.store("", "lsActivity").get(p.optString("activityId"));
                if (act == null) {
                    return null;
                }
                if (p.optString("content").trim().length() == 0) {
                    throw refusal("FAIL_BIZ_CONTENT_EMPTY::提问内容不能为空");
                }
                String id = next(g);
                JSONObject me = person(g, user);
                JSONObject question = new JSONObject().put("feedbackId", id).put("activityId", act.getString("activityId"))
                        .put("activityTitle", act.optString("title")).put("userId", me.getString("userId")).put("nick", me.getString("nick"))
                        .put("name", me.optString("name")).put("avatar", me.optString("avatar")).put("content", p.optString("content"))
                        .put("gmtCreate", String.valueOf(now));
                g.store("", "lsQuestion").put(id, question);
                return wrap(question);
            }
            case "mtop.taobao.ilife.activity.answer":
            case "mtop.taobao.ilife.activity.editAnswer": {
                JSONObject question = null;
                for (JSONObject q : g.store("", "lsQuestion").values()) {
                    JSONObject reply = q.optJSONObject("reply");
                    if (api.endsWith(".answer") ? q.getString("feedbackId").equals(p.optString("questionId"))
                            : reply != null && reply.getString("feedbackId").equals(p.optString("answerId"))) {
                        question = q;
                    }
                }
                if (question == null) {
                    return null;
                }
                own(g, question.getString("activityId"), user);
                JSONObject me = person(g, user);
                JSONObject reply = question.optJSONObject("reply");
                if (reply == null) {
                    reply = new JSONObject().put("feedbackId", next(g));
                }
                reply.put("nick", me.getString("nick")).put("name", me.optString("name")).put("content", p.optString("content"))
                        .put("gmtCreate", String.valueOf(now));
                question.put("reply", reply);
                return wrap(reply);
            }
            case "mtop.taobao.ilife.activity.deleteAnswer":
                for (JSONObject q : g.store("", "lsQuestion").values()) {
                    JSONObject reply = q.optJSONObject("reply");
                    if (reply != null && reply.getString("feedbackId").equals(p.optString("feedId"))) {
                        own(g, q.getString("activityId"), user);
                        q.remove("reply");
                        return new JSONObject().put("data", true);
                    }
                }
                return null;
            case "mtop.taobao.ilife.activity.queryQuestions":
            case "mtop.taobao.ilife.activity.myQuestions.query": {
                boolean unanswered = api.contains("myQuestions");
                List<JSONObject> questions = new ArrayList<JSONObject>();
                for (JSONObject q : newestFirst(g.store("", "lsQuestion"))) {
                    if (q.getString("activityId").equals(p.optString("activityId")) && !(unanswered && q.has("reply"))) {
                        JSONObject item = new JSONObject(q.toString());
                        item.remove("reply");
                        item.put("replyList", q.has("reply") ? new JSONArray().put(q.getJSONObject("reply")) : new JSONArray());
                        questions.add(item);
                    }
                }
                JSONObject answer = page(questions, p.optInt("page", 1), p.optInt("pageSize", 10));
                return answer.put("hasMore", answer.getString("hasMore").equals("true")).put("totalCount", questions.size());
            }
            // feedback after an activity, dynamics
            case "mtop.taobao.ilife.activity.comment": {
                JSONObject trade = g.store("", "lsTrade").get(p.optString("tradeRecordId"));
                JSONObject act = g.store("", "lsActivity").get(p.optString("activityId"));
                for (JSONObject t : g.store("", "lsTrade").values()) {
                    // feedback written from the activity's detail names no record: the user's enrolment
                    if (trade == null && act != null && t.getString("activityId").equals(act.getString("activityId"))
                            && user.equals(t.getString("buyerUser")) && counts(t)) {
                        trade = t;
                    }
                }
                if (trade == null || act == null || !user.equals(trade.getString("buyerUser"))) {
                    return null;
                }
                String id = next(g);
                JSONObject me = person(g, user);
                g.store("", "lsFeedback").put(id, new JSONObject().put("feedbackId", id).put("activityId", act.getString("activityId"))
                        .put("activityTitle", act.optString("title")).put("servantId", act.getString("ownerId"))
                        .put("tradeRecordId", trade.getString("tradeRecordId")).put("userId", me.getString("userId"))
                        .put("nick", me.getString("nick")).put("name", me.optString("name")).put("avatar", me.optString("avatar"))
                        .put("content", p.optString("feedback")).put("gmtCreate", String.valueOf(now)));
                return new JSONObject().put("data", true);
            }
            case "mtop.taobao.ilife.feedback.list": {
                List<JSONObject> feedback = new ArrayList<JSONObject>();
                for (JSONObject f : newestFirst(g.store("", "lsFeedback"))) {
                    if ((p.optLong("activityId") <= 0 || f.getString("activityId").equals(p.optString("activityId")))
                            && (p.optLong("servantId") <= 0 || f.getString("servantId").equals(p.optString("servantId")))) {
                        feedback.add(f);
                    }
                }
                return page(feedback, p.optInt("page", 1), p.optInt("pageSize", 10));
            }
            case "mtop.taobao.ilife.sns.blog.publish":
                g.store(user, "lsBlog").put(next(g), new JSONObject().put("content", p.optString("content"))
                        .put("attachMsg", p.optString("attachMsg")).put("time", now));
                return new JSONObject().put("data", true);
            case "com.taobao.mtop.deliver.getAddressList":
                return new JSONObject().put("addressList", new JSONArray(g.store(user, "lsAddress").values()));
            // activity chat groups: a tribe of the IM server for each activity, its organiser's and approved buyers'
            case "mtop.taobao.ilife.tribe.list": {
                List<JSONObject> groups = new ArrayList<JSONObject>();
                for (JSONObject act : newestFirst(g.store("", "lsActivity"))) {
                    if (act.has("tribeId") && inChat(g, act, user)) {
                        groups.add(new JSONObject().put("servantId", act.getLong("ownerId")).put("activityId", act.getString("activityId"))
                                .put("tribeId", act.getString("tribeId")).put("mainPicture", act.optString("mainPicture"))
                                .put("title", act.optString("title")));
                    }
                }
                return page(groups, p.optInt("page", 1), p.optInt("pageSize", 10));
            }
            case "mtop.taobao.ilife.tribe.member.update": {
                // the buyer of the enrolment operatorId joins its activity's group once approved
                JSONObject trade = g.store("", "lsTrade").get(p.optString("operatorId"));
                JSONObject act = trade == null ? null : g.store("", "lsActivity").get(trade.getString("activityId"));
                if (act == null || !act.has("tribeId")) {
                    throw refusal("FAIL_BIZ_TRIBE_NOT_EXIST::活动群不存在");
                }
                if (!joinChat(g, trade)) {
                    throw refusal("FAIL_BIZ_NO_PERMISSION::报名未通过");
                }
                return new JSONObject().put("data", true);
            }
            case "mtop.taobao.wxplugins.tabConfig.get":
                return new JSONObject().put("dataList", new JSONArray());
            default:
                throw new MtopGateway.Refusal(MtopGateway.API_NOT_FOUND);
        }
    }

    /**
     * A new item needs its title; an item that exists may only be changed by its owner. The fields
     * given replace the stored ones.
     */
    private static JSONObject publish(MtopGateway g, JSONObject item, String user, long now) throws JSONException, MtopGateway.Refusal {
        String id = item.optString("itemId");
        JSONObject act = g.store("", "lsActivity").get(id);
        if (act == null) {
            if (item.optString("title").trim().length() == 0) {
                throw refusal("FAIL_BIZ_TITLE_EMPTY::活动标题不能为空");
            }
            if (id.length() == 0 || "0".equals(id)) {
                id = next(g);
            }
            JSONObject me = person(g, user);
            me.put("artist", true);
            act = new JSONObject().put("activityId", id).put("ownerUser", user).put("ownerId", me.getString("userId"))
                    .put("created", now).put("activityType", "0").put("needAudit", "false").put("price", "0")
                    .put("tribeId", String.valueOf(ImServer.getInstance().createTribe(imId(g, user), item.getString("title"), HJ_TRIBE)));
            g.store("", "lsActivity").put(id, act);
        } else {
            own(g, id, user);
        }
        for (String key : new String[]{"title", "mainPicture", "introduction", "category", "categoryName", "tel"}) {
            if (item.has(key)) {
                act.put(key, item.getString(key));
            }
        }
        if (item.has("price")) {
            act.put("price", String.valueOf(item.getDouble("price")));
        }
        if (item.has("audit")) {
            act.put("needAudit", String.valueOf("1".equals(item.optString("audit"))));
        }
        if (item.optJSONObject("quantity") != null) {
            act.put("maxNum", item.getJSONObject("quantity").optString("max"));
        }
        JSONObject time = item.optJSONObject("time");
        if (time != null) {
            act.put("activityType", time.optString("timeType", act.optString("activityType")))
                    .put("activeBeginTime", millis(time.optString("start"))).put("activeEndTime", millis(time.optString("end")));
            if (time.has("buyLimit")) {
                act.put("enrollEndTime", millis(time.optString("buyLimit")));
            }
        }
        JSONObject units = item.optJSONObject("venue") == null ? null : item.getJSONObject("venue").optJSONObject("locationUnits");
        if (units != null) {
            JSONObject location = new JSONObject();
            for (String level : new String[]{"province", "city", "district"}) {
                String code = units.optString(level);
                location.put(level + "Code", code).put(level, units.optString(level + "Name", divisionName(g, level, code)));
            }
            location.put("address", units.optString("address"));
            JSONObject at = lbsLocation(act);
            act.put("location", location).put("city", location.getString("city"))
                    .put("lbsLocation", new JSONObject().put("lat", String.valueOf(units.optDouble("lat", at.getDouble("lat"))))
                            .put("lng", String.valueOf(units.optDouble("lng", at.getDouble("lng")))));
        }
        return new JSONObject().put("itemId", id);
    }

    private static JSONObject enroll(MtopGateway g, JSONObject vo, String user, long now) throws JSONException, MtopGateway.Refusal {
        JSONObject act = g.store("", "lsActivity").get(vo.optString("activityId"));
        if (act == null || act.optBoolean("cancelled")) {
            throw refusal("FAIL_BIZ_ENROLL_SERVANT_CANCEL::发布者已取消活动");
        }
        for (JSONObject trade : g.store("", "lsTrade").values()) {
            if (trade.getString("activityId").equals(act.getString("activityId")) && user.equals(trade.getString("buyerUser"))
                    && counts(trade)) {
                throw refusal("FAIL_BIZ_ENROLL_EXIST::已经报过名了");
            }
        }
        int buyNum = Math.max(1, vo.optInt("buyNum", 1));
        if (act.optInt("maxNum") > 0 && enrolled(g, act) + buyNum > act.optInt("maxNum")) {
            MtopGateway.Refusal full = refusal("FAIL_BIZ_ENROLL_COUNT_OVERFLOW::报名人数超出剩余名额");
            full.data.put("data", new JSONObject().put("maxNum", act.optString("maxNum")).put("enrollCount", String.valueOf(enrolled(g, act))));
            throw full;
        }
        double price = act.optDouble("price", 0);
        String status = Boolean.parseBoolean(act.optString("needAudit")) ? "1" : price > 0 ? "0" : "2";
        String id = next(g);
        JSONObject me = person(g, user);
        g.store("", "lsTrade").put(id, new JSONObject().put("tradeRecordId", id).put("activityId", act.getString("activityId"))
                .put("buyerUser", user).put("buyerId", me.getString("userId")).put("buyerNick", user)
                .put("buyerName", vo.optString("buyerName")).put("buyerPhone", vo.optString("buyerPhone")).put("buyNum", buyNum)
                .put("remark", vo.optString("remark")).put("enrollDate", now).put("userStatus", status)
                .put("paymentStatus", price > 0 ? "0" : FREE).put("amount", String.valueOf(Math.round(price * 100) * buyNum))
                .put("created", now));
        joinChat(g, g.store("", "lsTrade").get(id));
        return wrap(new JSONObject().put("recordId", id).put("status", status).put("enrollCount", String.valueOf(enrolled(g, act)))
                .put("maxNum", act.optString("maxNum")).put("paymentStatus", price > 0 ? "0" : FREE));
    }

    /**
     * The candidates of an activity in each of the buckets asked for (a JSON list of 0 to pay, 1
     * to approve, 2 approved, 3 refused).
     */
    private static JSONObject candidates(MtopGateway g, JSONObject act, String types, int offset, int pageSize) throws JSONException {
        JSONObject data = new JSONObject().put("activityType", act.optString("activityType"));
        String[] countNames = {"toPayCount", "todoCount", "successCount", "failCount"};
        JSONArray asked = new JSONArray(types.length() == 0 ? "[0,1,2,3]" : types);
        for (int i = 0; i < asked.length(); i++) {
            int bucket = asked.getInt(i);
            if (bucket < 0 || bucket > 3) {
                continue;
            }
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject trade : g.store("", "lsTrade").values()) {
                if (trade.getString("activityId").equals(act.getString("activityId")) && !trade.optBoolean("cancelled")
                        && trade.getString("userStatus").equals(String.valueOf(bucket))) {
                    JSONObject buyer = person(g, trade.getString("buyerUser"));
                    list.add(new JSONObject().put("id", trade.getString("tradeRecordId")).put("activityId", act.getString("activityId"))
                            .put("enrollStatus", bucket).put("servantId", act.getString("ownerId")).put("buyerId", trade.getString("buyerId"))
                            .put("buyerPhone", trade.optString("buyerPhone")).put("buyerName", trade.optString("buyerName"))
                            .put("buyerNick", trade.getString("buyerNick")).put("avatar", buyer.optString("avatar"))
                            .put("remark", trade.optString("remark")).put("enrollDate", trade.getLong("enrollDate"))
                            .put("buyNum", trade.getLong("buyNum")).put("name", buyer.optString("name"))
                            .put("userStatus", trade.getString("userStatus")).put("paymentStatus", trade.getString("paymentStatus"))
                            .put("amount", trade.getString("amount")).put("settlementTime", trade.optString("settlementTime")));
                }
            }
            JSONArray shown = new JSONArray();
            for (int j = offset; j < list.size() && j < offset + pageSize; j++) {
                shown.put(list.get(j));
            }
            data.put(String.valueOf(bucket), new JSONObject().put(countNames[bucket], list.size())
                    .put("hasMore", offset + pageSize < list.size()).put("frontStatus", frontStatus(act))
                    .put("candidateList", shown));
        }
        return data;
    }

    private static JSONObject activityCard(MtopGateway g, JSONObject act, String user) throws JSONException {
        return new JSONObject().put("activityId", act.getString("activityId")).put("ownerId", act.getString("ownerId"))
                .put("ownerRealName", owner(g, act).optString("name")).put("title", act.optString("title"))
                .put("mainPicture", act.optString("mainPicture")).put("activeBeginTime", act.optString("activeBeginTime"))
                .put("activeEndTime", act.optString("activeEndTime")).put("enrollEndTime", act.optString("enrollEndTime"))
                .put("location", act.has("location") ? act.getJSONObject("location").toString() : "")
                .put("lbsLocation", lbsLocation(act)).put("city", act.optString("city"))
                .put("fanCount", String.valueOf(fans(g, "activity", act.getString("activityId"))))
                .put("enrollCount", String.valueOf(enrolled(g, act))).put("fan", String.valueOf(favoured(g, "activity", act, user)))
                .put("fee", act.optString("price")).put("price", act.optString("price")).put("activityType", act.optString("activityType"))
                .put("frontStatus", frontStatus(act));
    }

    private static JSONObject baseInfo(MtopGateway g, JSONObject act) throws JSONException {
        JSONObject owner = owner(g, act);
        return new JSONObject().put("activityId", act.getString("activityId")).put("ownerId", act.getString("ownerId"))
                .put("ownerName", owner.getString("nick")).put("ownerRealName", owner.optString("name"))
                .put("title", act.optString("title")).put("activityType", act.optString("activityType"))
                .put("activeBeginTime", act.optString("activeBeginTime")).put("activeEndTime", act.optString("activeEndTime"))
                .put("enrollEndTime", act.optString("enrollEndTime")).put("mainPicture", act.optString("mainPicture"))
                .put("location", act.has("location") ? act.getJSONObject("location").toString() : "")
                .put("lbsLocation", lbsLocation(act)).put("city", act.optString("city"))
                .put("price", act.optString("price")).put("hasSku", "false").put("maxNum", act.optString("maxNum"))
                .put("needAudit", act.optString("needAudit")).put("tribeId", act.opt("tribeId"));
    }

    private static JSONObject detail(MtopGateway g, JSONObject act, String user) throws JSONException {
        JSONObject owner = owner(g, act);
        JSONObject mine = null;
        for (JSONObject trade : g.store("", "lsTrade").values()) {
            if (trade.getString("activityId").equals(act.getString("activityId")) && user.equals(trade.getString("buyerUser"))
                    && !trade.optBoolean("cancelled")) {
                mine = trade;
            }
        }
        JSONArray covers = new JSONArray();
        if (act.optString("mainPicture").length() > 0) {
            covers.put(act.getString("mainPicture"));
        }
        return new JSONObject().put("baseInfo", baseInfo(g, act))
                .put("ownerInfo", new JSONObject().put("userId", owner.getString("userId")).put("nick", owner.getString("nick"))
                        .put("name", owner.optString("name")).put("avatar", owner.optString("avatar")).put("status", "1")
                        .put("summary", owner.optString("summary")).put("skills", new JSONArray()))
                .put("visitorInfo", new JSONObject().put("fan", String.valueOf(favoured(g, "activity", act, user)))
                        .put("artistFan", String.valueOf(g.store("", "lsFavor").containsKey("artist:" + owner.getString("userId") + ":" + user)))
                        .put("tradeRecordId", mine == null ? "" : mine.getString("tradeRecordId"))
                        .put("userStatus", mine == null ? "-1" : mine.getString("userStatus")).put("inChatRoom", String.valueOf(inChat(g, act, user))))
                .put("tags", new JSONArray()).put("skus", new JSONArray()).put("coverPictures", covers)
                .put("fee", act.optString("price")).put("introduction", act.optString("introduction"))
                .put("enrollCount", String.valueOf(enrolled(g, act))).put("fanCount", String.valueOf(fans(g, "activity", act.getString("activityId"))))
                .put("canEnroll", String.valueOf(!act.optBoolean("cancelled") && !user.equals(act.getString("ownerUser"))))
                .put("frontStatus", frontStatus(act)).put("canEdit", String.valueOf(user.equals(act.getString("ownerUser"))))
                .put("organizerTel", act.optString("tel")).put("consumerAvatars", new JSONArray())
                .put("extendInfo", new JSONObject().put("hasOrderAddress", false));
    }

    /**
     * An activity as the lists of one's enrolments and interests show it, with the trade when the
     * record is one.
     */
    private static JSONObject enrolledActivity(MtopGateway g, JSONObject record, String user) throws JSONException {
        JSONObject act = record.has("tradeRecordId") ? g.store("", "lsActivity").get(record.getString("activityId")) : record;
        JSONObject item = baseInfo(g, act);
        item.put("location", act.optJSONObject("location") == null ? new JSONObject() : act.getJSONObject("location"))
                .put("enrollCount", String.valueOf(enrolled(g, act))).put("fanCount", String.valueOf(fans(g, "activity", act.getString("activityId"))))
                .put("frontStatus", frontStatus(act)).put("canEnroll", String.valueOf(!act.optBoolean("cancelled")))
                .put("canEdit", String.valueOf(user.equals(act.getString("ownerUser"))));
        if (record.has("tradeRecordId")) {
            item.put("tradeRecordId", record.getString("tradeRecordId")).put("userStatus", record.getString("userStatus"))
                    .put("paymentStatus", record.getString("paymentStatus"))
                    .put("visitorInfo", new JSONObject().put("tradeRecordId", record.getString("tradeRecordId"))
                            .put("userStatus", record.getString("userStatus")).put("fan", String.valueOf(favoured(g, "activity", act, user))));
        }
        return item;
    }

    private static JSONObject tradeDetail(MtopGateway g, JSONObject trade) throws JSONException {
        JSONObject act = g.store("", "lsActivity").get(trade.getString("activityId"));
        JSONObject owner = owner(g, act);
        JSONArray feedback = new JSONArray();
        for (JSONObject f : g.store("", "lsFeedback").values()) {
            if (f.getString("tradeRecordId").equals(trade.getString("tradeRecordId"))) {
                feedback.put(f);
            }
        }
        return new JSONObject().put("tradeRecordId", trade.getString("tradeRecordId")).put("activityId", act.getString("activityId"))
                .put("ownerId", act.getString("ownerId")).put("title", act.optString("title")).put("activityType", act.optString("activityType"))
                .put("activeBeginTime", act.optString("activeBeginTime")).put("activeEndTime", act.optString("activeEndTime"))
                .put("mainPicture", act.optString("mainPicture")).put("location", act.optJSONObject("location"))
                .put("lbsLocation", lbsLocation(act)).put("ownerRealName", owner.optString("name"))
                .put("ownerPhone", act.optString("tel")).put("buyerName", trade.optString("buyerName"))
                .put("buyerPhone", trade.optString("buyerPhone")).put("buyNum", trade.optString("buyNum")).put("amount", trade.optString("amount"))
                .put("remark", trade.optString("remark")).put("gmtCreate", trade.optString("enrollDate"))
                .put("userStatus", trade.getString("userStatus")).put("frontStatus", frontStatus(act))
                .put("paymentStatus", trade.getString("paymentStatus")).put("settlementTime", trade.optString("settlementTime"))
                .put("feedCount", String.valueOf(feedback.length())).put("feedbackList", feedback);
    }

    private static JSONObject artistDetail(MtopGateway g, JSONObject artist, String user) throws JSONException {
        JSONArray fanAvatars = new JSONArray();
        for (JSONObject favor : g.store("", "lsFavor").values()) {
            if (favor.getString("type").equals("artist") && favor.getString("targetId").equals(artist.getString("userId"))) {
                fanAvatars.put(person(g, favor.getString("user")).optString("avatar"));
            }
        }
        return profile(artist).put("careerAge", artist.optString("careerAge")).put("story", artist.optString("story"))
                .put("mainPicture", artist.optString("avatar")).put("coverPictures", new JSONArray()).put("skills", new JSONArray())
                .put("fan", String.valueOf(g.store("", "lsFavor").containsKey("artist:" + artist.getString("userId") + ":" + user)))
                .put("fanCount", String.valueOf(fanAvatars.length())).put("fanAvatars", fanAvatars);
    }

    private static JSONObject profile(JSONObject who) throws JSONException {
        // fields never set stay out: the app reads birthday and career as numbers when present
        return new JSONObject().put("userId", who.getString("userId")).put("nick", who.getString("nick"))
                .put("name", who.optString("name")).put("avatar", who.optString("avatar")).put("gender", who.optString("gender"))
                .put("age", who.optString("age")).put("birthday", who.opt("birthday")).put("career", who.opt("career"))
                .put("relationshipStatus", who.optString("relationshipStatus")).put("email", who.optString("email"))
                .put("phone", who.optString("phone")).put("summary", who.optString("summary"));
    }

    /**
     * The activity's stage by its times: 8 cancelled, 4 ended, 3 under way, 5 enrolment closed,
     * else 2 open for enrolment.
     */
    private static String frontStatus(JSONObject act) {
        long now = System.currentTimeMillis();
        if (act.optBoolean("cancelled")) {
            return "8";
        }
        if (act.optLong("activeEndTime") > 0 && act.optLong("activeEndTime") <= now) {
            return "4";
        }
        if (act.optLong("activeBeginTime") > 0 && act.optLong("activeBeginTime") <= now) {
            return "3";
        }
        return act.optLong("enrollEndTime") > 0 && act.optLong("enrollEndTime") <= now ? "5" : "2";
    }

    /**
     * The coordinates that the app sent for the activity's place, 0 where it sent none.
     */
    private static JSONObject lbsLocation(JSONObject act) throws JSONException {
        JSONObject at = act.optJSONObject("lbsLocation");
        return at != null ? at : new JSONObject().put("lat", "0").put("lng", "0");
    }

    /**
     * The activity's organiser and its approved buyers are in its group.
     */
    private static boolean inChat(MtopGateway g, JSONObject act, String user) throws JSONException {
        JSONArray members = act.optJSONArray("tribeMembers");
        for (int i = 0; members != null && i < members.length(); i++) {
            if (members.getString(i).equals(user)) {
                return true;
            }
        }
        return user.equals(act.getString("ownerUser"));
    }

    /**
     * The trade's buyer joins its activity's group (at the IM server too) once approved; whether
     * the buyer is in it.
     */
    private static boolean joinChat(MtopGateway g, JSONObject trade) throws JSONException {
        JSONObject act = g.store("", "lsActivity").get(trade.getString("activityId"));
        String buyer = trade.getString("buyerUser");
        if (act == null || !act.has("tribeId") || trade.optBoolean("cancelled")
                || !("2".equals(trade.getString("userStatus")) || "11".equals(trade.getString("userStatus")))) {
            return false;
        }
        if (!inChat(g, act, buyer)) {
            ImServer.getInstance().addTribeMember(act.getLong("tribeId"), imId(g, buyer));
            if (act.optJSONArray("tribeMembers") == null) {
                act.put("tribeMembers", new JSONArray());
            }
            act.getJSONArray("tribeMembers").put(buyer);
        }
        return true;
    }

    /**
     * The IM account of a gateway user: its nick with the site prefix.
     */
    private static String imId(MtopGateway g, String user) throws JSONException {
        return "cnhhupan" + person(g, user).getString("nick");
    }

    /**
     * The light-service person of a gateway user, given a number on first sight and a nick: the
     * one that the sign-in stand-in gave that user id, else the id less its 8-character site prefix.
     */
    private static JSONObject person(MtopGateway g, String user) throws JSONException {
        LinkedHashMap<String, JSONObject> people = g.store("", "lsUser");
        JSONObject who = people.get(user);
        if (who == null) {
            String nick = user.length() > 0 && user.equals(Login.getUserId()) ? Login.getNick()
                    : user.length() > 8 && !user.matches("\\d+") ? user.substring(8) : user;
            who = new JSONObject().put("userId", String.valueOf(10001 + people.size())).put("nick", nick).put("name", nick)
                    .put("artist", false);
            people.put(user, who);
        }
        return who;
    }

    private static JSONObject byUserId(MtopGateway g, String userId) throws JSONException {
        for (JSONObject who : g.store("", "lsUser").values()) {
            if (who.getString("userId").equals(userId)) {
                return who;
            }
        }
        return null;
    }

    private static JSONObject owner(MtopGateway g, JSONObject act) throws JSONException {
        return person(g, act.getString("ownerUser"));
    }

    /**
     * The activity, when the user is its organiser; else refused.
     */
    private static JSONObject own(MtopGateway g, String activityId, String user) throws JSONException, MtopGateway.Refusal {
        JSONObject act = g.store("", "lsActivity").get(activityId);
        if (act == null || !user.equals(act.getString("ownerUser"))) {
            throw refusal("FAIL_BIZ_NO_PERMISSION::不是活动的发起人");
        }
        return act;
    }

    private static int owned(MtopGateway g, JSONObject who) throws JSONException {
        int count = 0;
        for (JSONObject act : g.store("", "lsActivity").values()) {
            count += act.getString("ownerId").equals(who.getString("userId")) ? 1 : 0;
        }
        return count;
    }

    /**
     * Enrolments that hold a place: neither cancelled nor refused.
     */
    private static boolean counts(JSONObject trade) throws JSONException {
        return !trade.optBoolean("cancelled") && !"3".equals(trade.getString("userStatus"));
    }

    private static int enrolled(MtopGateway g, JSONObject act) throws JSONException {
        int count = 0;
        for (JSONObject trade : g.store("", "lsTrade").values()) {
            count += trade.getString("activityId").equals(act.getString("activityId")) && counts(trade) ? trade.getInt("buyNum") : 0;
        }
        return count;
    }

    private static int fans(MtopGateway g, String type, String targetId) throws JSONException {
        int count = 0;
        for (JSONObject favor : g.store("", "lsFavor").values()) {
            count += favor.getString("type").equals(type) && favor.getString("targetId").equals(targetId) ? 1 : 0;
        }
        return count;
    }

    private static boolean favoured(MtopGateway g, String type, JSONObject act, String user) throws JSONException {
        return g.store("", "lsFavor").containsKey(type + ":" + act.getString("activityId") + ":" + user);
    }

    /**
     * Provinces, their cities and districts, as the activities' places name them (code and name).
     */
    private static JSONArray divisions(MtopGateway g) throws JSONException {
        LinkedHashMap<String, JSONObject> provinces = new LinkedHashMap<String, JSONObject>();
        for (JSONObject act : g.store("", "lsActivity").values()) {
            JSONObject at = act.optJSONObject("location");
            if (at == null || at.optString("provinceCode").length() == 0) {
                continue;
            }
            JSONObject province = provinces.get(at.getString("provinceCode"));
            if (province == null) {
                province = division(at, "province");
                provinces.put(at.getString("provinceCode"), province);
            }
            JSONObject city = child(province, division(at, "city"));
            child(city, division(at, "district"));
        }
        return new JSONArray(new ArrayList<JSONObject>(provinces.values()));
    }

    /**
     * The name that the stored places give a division's code; the code itself when none does.
     */
    private static String divisionName(MtopGateway g, String level, String code) throws JSONException {
        for (JSONObject act : g.store("", "lsActivity").values()) {
            JSONObject at = act.optJSONObject("location");
            if (at != null && code.equals(at.optString(level + "Code")) && !code.equals(at.optString(level))) {
                return at.optString(level);
            }
        }
        return code;
    }

    private static JSONObject division(JSONObject at, String level) throws JSONException {
        return new JSONObject().put("divisionId", at.optString(level + "Code")).put("name", at.optString(level))
                .put("children", new JSONArray());
    }

    private static JSONObject child(JSONObject parent, JSONObject division) throws JSONException {
        JSONArray children = parent.getJSONArray("children");
        for (int i = 0; i < children.length(); i++) {
            if (children.getJSONObject(i).getString("divisionId").equals(division.getString("divisionId"))) {
                return children.getJSONObject(i);
            }
        }
        children.put(division);
        return division;
    }

    private static List<JSONObject> newestFirst(LinkedHashMap<String, JSONObject> records) {
        List<JSONObject> list = new ArrayList<JSONObject>(records.values());
        java.util.Collections.reverse(list);
        return list;
    }

    /**
     * One page (from 1) of the records, with hasMore and totalCount as text.
     */
    private static JSONObject page(List<JSONObject> records, int page, int pageSize) throws JSONException {
        int size = pageSize > 0 ? pageSize : 10;
        int from = (Math.max(page, 1) - 1) * size;
        JSONArray shown = new JSONArray();
        for (int i = from; i < records.size() && i < from + size; i++) {
            shown.put(records.get(i));
        }
        return new JSONObject().put("dataList", shown).put("hasMore", String.valueOf(from + size < records.size()))
                .put("totalCount", String.valueOf(records.size()));
    }

    /**
     * A business refusal: its ret, and the data's "error" that the light service's parsers read.
     */
    private static MtopGateway.Refusal refusal(String ret) throws JSONException {
        return new MtopGateway.Refusal(ret, new JSONObject().put("error", ret.substring(0, ret.indexOf("::"))));
    }

    private static JSONObject wrap(JSONObject data) throws JSONException {
        return new JSONObject().put("data", data);
    }

    private static String next(MtopGateway g) throws JSONException {
        LinkedHashMap<String, JSONObject> seq = g.store("", "lsSeq");
        JSONObject counter = seq.get("id");
        if (counter == null) {
            counter = new JSONObject().put("next", 50001L);
            seq.put("id", counter);
        }
        long id = counter.getLong("next");
        counter.put("next", id + 1);
        return String.valueOf(id);
    }

    /**
     * A time the app sends as "yyyy-MM-dd HH:mm:ss", as milliseconds in text ("" when unreadable).
     */
    private static String millis(String time) {
        try {
            return String.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).parse(time).getTime());
        } catch (java.text.ParseException e) {
            return "";
        }
    }
}
