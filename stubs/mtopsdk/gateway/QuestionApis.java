// Stand-in for the mtop gateway's Q&A APIs (counselcomm): questions, video answers, comments,
// favors and users, kept in MtopGateway's stores and answered in the {"success", "module"} shape
// that the Q&A data layer parses. A user's nick is the one that the sign-in stand-in gave the
// session of that user id.
package mtopsdk.gateway;

import com.taobao.login4android.Login;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class QuestionApis {
    /** The favor target types: a user, a question, an answer liked, a comment, an answer opposed. */
    private static final int USER = 50;
    private static final int QUESTION = 51;
    private static final int ANSWER = 52;
    private static final int ANSWER_OPPOSED = 54;

    private final MtopGateway gateway;
    private long lastId;

    QuestionApis(MtopGateway gateway) {
        this.gateway = gateway;
    }

    /**
     * The module of a Q&A API's answer; null when what it names is not stored.
     */
    JSONObject handle(String api, JSONObject p, String user) throws JSONException, MtopGateway.Refusal {
        LinkedHashMap<String, JSONObject> questions = gateway.store("", "qaQuestion");
        LinkedHashMap<String, JSONObject> answers = gateway.store("", "qaAnswer");
        LinkedHashMap<String, JSONObject> comments = gateway.store("", "qaComment");
        learnUser(user);
        switch (api) {
            case "com.taobao.counselcomm.question": {
                MtopGateway.signedIn(user);
                if (p.optString("content").trim().length() == 0) {
                    throw new MtopGateway.Refusal(MtopGateway.PARAM_ERROR);
                }
                String id = nextId();
                questions.put(id, new JSONObject().put("id", Long.parseLong(id)).put("content", p.optString("content"))
                        .put("pics", p.optString("pics", "")).put("anon", p.optBoolean("isAnon") ? 0 : 1)
                        .put("createrId", Long.parseLong(user)).put("gmtCreate", String.valueOf(System.currentTimeMillis())));
                return ok(Long.parseLong(id));
            }
            case "com.taobao.counselcomm.deleteQuestion": {
                JSONObject question = ownedBy(questions.get(p.optString("questionId")), user);
                questions.remove(question.getString("id"));
                for (JSONObject answer : new ArrayList<JSONObject>(answers.values())) {
                    if (answer.getLong("questionId") == question.getLong("id")) {
                        removeAnswer(answer);
                    }
                }
                return ok("true");
            }
            case "com.taobao.counselcomm.pagingQueryQuestions": {
                List<JSONObject> found = new ArrayList<JSONObject>();
                List<String> ids = ids(p.optString("questionIds"));
                String source = p.optString("source");
                String keyWord = p.optString("keyWord").trim().toLowerCase();
                if (!"2".equals(p.optString("cardTypes"))) {
                    for (JSONObject question : questions.values()) {
                        String id = question.getString("id");
                        if ((ids.isEmpty() || ids.contains(id))
                                && (!"3".equals(source) || question.getLong("createrId") == p.optLong("userId"))
                                && (!"1".equals(source) || favors(String.valueOf(p.optLong("userId")), QUESTION).containsKey(id))
                                && question.getString("content").toLowerCase().contains(keyWord)) {
                            found.add(0, question);
                        }
                    }
                }
                if ("5".equals(source)) {
                    Collections.sort(found, new Comparator<JSONObject>() {
                        public int compare(JSONObject a, JSONObject b) {
                            return answersOf(b.optLong("id")).size() - answersOf(a.optLong("id")).size();
                        }
                    });
                }
                JSONArray cards = new JSONArray();
                for (JSONObject question : page(found, p)) {
                    JSONObject content = card(question, user).put("highLightWord", keyWord);
                    JSONArray latest = new JSONArray();
                    List<JSONObject> itsAnswers = answersOf(question.getLong("id"));
                    for (int i = 0; i < itsAnswers.size() && i < 3; i++) {
                        latest.put(answer(itsAnswers.get(i), user, false));
                    }
                    cards.put(new JSONObject().put("cardType", 1).put("cardContent", content.put("answers", latest)));
                }
                return pageModule(cards, found.size(), p);
            }
            case "com.taobao.counselcomm.answerQuestion": {
                MtopGateway.signedIn(user);
                if (!questions.containsKey(p.optString("questionId"))) {
                    return null;
                }
                JSONArray videoUrl = new JSONArray().put(new JSONObject().put("videoUrl", p.optString("videoOriUrl"))
                        .put("width", p.optLong("videoWidth")).put("height", p.optLong("videoHeight")));
                JSONObject content = new JSONObject().put("prePic", p.optString("prePic")).put("videoSize", p.optLong("videoSize"))
                        .put("videoHeight", p.optLong("videoHeight")).put("videoWidth", p.optLong("videoWidth"))
                        .put("videoTime", p.optDouble("videoTime", 0)).put("videoUrl", videoUrl.toString());
                String id = nextId();
                answers.put(id, new JSONObject().put("id", Long.parseLong(id)).put("questionId", p.optLong("questionId"))
                        .put("createrId", Long.parseLong(user)).put("answerContent", content.toString()));
                return ok(Long.parseLong(id));
            }
            case "com.taobao.counselcomm.deleteAnswer":
                removeAnswer(ownedBy(answers.get(p.optString("answerId")), user));
                return ok("true");
            case "com.taobao.counselcomm.pagingQueryAnswers": {
                List<JSONObject> found = new ArrayList<JSONObject>();
                List<String> ids = ids(p.optString("answerIds"));
                int source = p.optInt("source");
                String id = String.valueOf(p.optLong("id"));
                for (JSONObject answer : answers.values()) {
                    if (ids.isEmpty() ? source == 1 && answer.getString("questionId").equals(id)
                            || source == 3 && answer.getString("createrId").equals(id)
                            || source == 2 && favors(id, ANSWER).containsKey(answer.getString("id"))
                            : ids.contains(answer.getString("id"))) {
                        found.add(0, answer);
                    }
                }
                JSONArray list = new JSONArray();
                for (JSONObject answer : page(found, p)) {
                    list.put(answer(answer, user, p.optBoolean("withQuestion")));
                }
                return pageModule(list, found.size(), p);
            }
            case "com.taobao.counselcomm.badReport":
                gateway.store("", "qaReport").put(nextId(), new JSONObject().put("id", p.optLong("id"))
                        .put("type", p.optLong("type")).put("userId", user));
                return ok("true");
            case "mtop.taobao.counselcomm.favor.user.doFavor": {
                MtopGateway.signedIn(user);
                LinkedHashMap<String, JSONObject> favors = favors(user, p.optInt("targetType"));
                if (p.optBoolean("doCancel")) {
                    favors.remove(p.optString("targetId"));
                } else {
                    favors.put(p.optString("targetId"), new JSONObject());
                }
                return ok("true");
            }
            case "mtop.taobao.counselcomm.favor.user.queryFavoredTargetIds": {
                List<String> ids = new ArrayList<String>(favors(user, p.optInt("targetType")).keySet());
                Collections.reverse(ids);
                return pageModule(longs(page(ids, p)), ids.size(), p);
            }
            case "mtop.taobao.counselcomm.favor.target.queryFavoredUserIds": {
                List<String> ids = favorers(p.optString("targetId"), p.optInt("targetType"));
                return pageModule(longs(page(ids, p)), ids.size(), p);
            }
            case "mtop.taobao.counselcomm.comment.queryComments": {
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject comment : comments.values()) {
                    if (comment.getLong("answerId") == p.optLong("answerId")) {
                        found.add(0, comment);
                    }
                }
                JSONArray list = new JSONArray();
                for (JSONObject comment : page(found, p)) {
                    list.put(comment(comment, user));
                }
                return pageModule(list, found.size(), p);
            }
            case "mtop.taobao.counselcomm.comment.doComment": {
                MtopGateway.signedIn(user);
                if (p.optString("content").trim().length() == 0) {
                    throw new MtopGateway.Refusal(MtopGateway.PARAM_ERROR);
                }
                if (!answers.containsKey(p.optString("answerId"))) {
                    return null;
                }
                int floor = 1;
                for (JSONObject comment : comments.values()) {
                    if (comment.getLong("answerId") == p.optLong("answerId")) {
                        floor++;
                    }
                }
                String id = nextId();
                JSONObject comment = new JSONObject().put("id", Long.parseLong(id)).put("answerId", p.optLong("answerId"))
                        .put("content", p.optString("content")).put("userId", Long.parseLong(user))
                        .put("repliedId", p.optLong("repliedId")).put("floor", String.valueOf(floor))
                        .put("gmtCreate", System.currentTimeMillis());
                comments.put(id, comment);
                return ok(comment(comment, user));
            }
            case "mtop.taobao.counselcomm.comment.deleteComment":
                comments.remove(ownedBy(comments.get(p.optString("commentId")), user).getString("id"));
                return ok("true");
            case "com.taobao.counselcomm.pagingQueryFans": {
                String of = String.valueOf(p.optLong("userId"));
                List<String> ids = p.optBoolean("bFans") ? favorers(of, USER)
                        : new ArrayList<String>(favors(of, USER).keySet());
                JSONArray list = new JSONArray();
                for (String id : page(ids, p)) {
                    list.put(profile(id, user));
                }
                return pageModule(list, ids.size(), p);
            }
            case "com.taobao.counselcomm.usersProfile": {
                JSONArray list = new JSONArray();
                for (String id : ids(p.optString("userIds"))) {
                    list.put(profile(id, user));
                }
                for (String nick : ids(p.optString("userNicks"))) {
                    for (JSONObject known : gateway.store("", "qaUser").values()) {
                        if (nick.equals(known.optString("userNick"))) {
                            list.put(profile(known.getString("userId"), user));
                        }
                    }
                }
                return ok(list);
            }
            default:
                throw new MtopGateway.Refusal(MtopGateway.API_NOT_FOUND);
        }
    }

    private String nextId() {
        lastId = Math.max(lastId + 1, System.currentTimeMillis());
        return String.valueOf(lastId);
    }

    /**
     * Records the signed-in user, named with the nick of the sign-in session that has that user id.
     */
    private void learnUser(String user) throws JSONException {
        if (user.length() > 0 && !gateway.store("", "qaUser").containsKey(user) && user.equals(Login.getUserId())) {
            gateway.store("", "qaUser").put(user, new JSONObject().put("userId", user).put("userNick", Login.getNick()));
        }
    }

    private static JSONObject ownedBy(JSONObject record, String user) throws MtopGateway.Refusal {
        if (record == null) {
            throw new MtopGateway.Refusal(MtopGateway.NOT_FOUND);
        }
        String owner = record.has("createrId") ? record.optString("createrId") : record.optString("userId");
        if (!owner.equals(user)) {
            throw new MtopGateway.Refusal("FAIL_BIZ_NO_PERMISSION::无权操作");
        }
        return record;
    }

    private void removeAnswer(JSONObject answer) throws JSONException {
        gateway.store("", "qaAnswer").remove(answer.getString("id"));
        for (JSONObject comment : new ArrayList<JSONObject>(gateway.store("", "qaComment").values())) {
            if (comment.getLong("answerId") == answer.getLong("id")) {
                gateway.store("", "qaComment").remove(comment.getString("id"));
            }
        }
    }

    /** A question's answers, newest first. */
    private List<JSONObject> answersOf(long questionId) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject answer : gateway.store("", "qaAnswer").values()) {
            if (answer.optLong("questionId") == questionId) {
                found.add(0, answer);
            }
        }
        return found;
    }

    /** What user has favored of a target type: target id -> record. */
    private LinkedHashMap<String, JSONObject> favors(String user, int targetType) {
        return gateway.store(user, "qaFavor" + targetType);
    }

    /** The users who favored a target. */
    private List<String> favorers(String targetId, int targetType) {
        List<String> users = new ArrayList<String>();
        for (Map.Entry<String, Map<String, LinkedHashMap<String, JSONObject>>> entry : gateway.stores.entrySet()) {
            LinkedHashMap<String, JSONObject> favors = entry.getValue().get("qaFavor" + targetType);
            if (favors != null && favors.containsKey(targetId)) {
                users.add(entry.getKey());
            }
        }
        return users;
    }

    private JSONObject card(JSONObject question, String user) throws JSONException {
        String id = question.getString("id");
        JSONObject creator = gateway.store("", "qaUser").get(question.getString("createrId"));
        boolean anon = question.getInt("anon") == 0;
        List<String> pics = ids(question.getString("pics"));
        return new JSONObject(question.toString()).put("answerNu", answersOf(question.getLong("id")).size())
                .put("favorNu", favorers(id, QUESTION).size()).put("isFavor", favors(user, QUESTION).containsKey(id))
                .put("picList", new JSONArray(pics)).put("status", 0).put("env", 0)
                .put("createrNick", anon || creator == null ? "" : creator.optString("userNick"));
    }

    private JSONObject answer(JSONObject answer, String user, boolean withQuestion) throws JSONException {
        String id = answer.getString("id");
        JSONObject creator = gateway.store("", "qaUser").get(answer.getString("createrId"));
        int comments = 0;
        for (JSONObject comment : gateway.store("", "qaComment").values()) {
            if (comment.getLong("answerId") == answer.getLong("id")) {
                comments++;
            }
        }
        JSONObject out = new JSONObject(answer.toString()).put("commentNu", comments)
                .put("collectNu", favorers(id, ANSWER).size()).put("isCollect", favors(user, ANSWER).containsKey(id))
                .put("disLikeNu", favorers(id, ANSWER_OPPOSED).size())
                .put("isDisLike", favors(user, ANSWER_OPPOSED).containsKey(id))
                .put("createrNick", creator == null ? "" : creator.optString("userNick"));
        JSONObject question = gateway.store("", "qaQuestion").get(answer.getString("questionId"));
        if (withQuestion && question != null) {
            out.put("questionContent", card(question, user));
        }
        return out;
    }

    private JSONObject comment(JSONObject comment, String user) throws JSONException {
        String id = comment.getString("id");
        JSONObject author = gateway.store("", "qaUser").get(comment.getString("userId"));
        JSONObject out = new JSONObject(comment.toString()).put("nick", author == null ? "" : author.optString("userNick"))
                .put("favour_count", favorers(id, 53).size()).put("hasFavoured", favors(user, 53).containsKey(id));
        JSONObject replied = gateway.store("", "qaComment").get(comment.optString("repliedId"));
        if (replied != null) {
            JSONObject repliedAuthor = gateway.store("", "qaUser").get(replied.getString("userId"));
            out.put("repliedContent", replied.getString("content")).put("repliedUserId", replied.getString("userId"))
                    .put("repliedNick", repliedAuthor == null ? "" : repliedAuthor.optString("userNick"));
        }
        return out;
    }

    private JSONObject profile(String id, String user) throws JSONException {
        JSONObject known = gateway.store("", "qaUser").get(id);
        return new JSONObject().put("userId", Long.parseLong(id)).put("userNick", known == null ? "" : known.optString("userNick"))
                .put("favorNu", favors(id, USER).size()).put("favorerNu", favorers(id, USER).size())
                .put("isFavor", favors(user, USER).containsKey(id));
    }

    /** The items of a list given as "[a, b]" or "a,b". */
    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<String>();
        for (String id : list.replace("[", "").replace("]", "").split(",")) {
            if (id.trim().length() > 0) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    private static JSONArray longs(List<String> ids) {
        JSONArray array = new JSONArray();
        for (String id : ids) {
            array.put(Long.parseLong(id));
        }
        return array;
    }

    private static <T> List<T> page(List<T> all, JSONObject p) {
        int size = pageSize(p);
        int from = Math.max(p.optInt("pageNo", 1) - 1, 0) * size;
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }

    private static int pageSize(JSONObject p) {
        return p.optInt("pageSize") > 0 ? p.optInt("pageSize") : 10;
    }

    private static JSONObject pageModule(JSONArray list, int total, JSONObject p) throws JSONException {
        return ok(new JSONObject().put("list", list).put("page", String.valueOf(Math.max(p.optInt("pageNo", 1), 1)))
                .put("totalPage", String.valueOf((total + pageSize(p) - 1) / pageSize(p)))
                .put("totalRecord", String.valueOf(total)));
    }

    private static JSONObject ok(Object module) throws JSONException {
        return new JSONObject().put("success", true).put("module", module);
    }
}
