/*
 * Parses rule JSON into a list of RuleData entries and, as a side effect, sets the global
 * WVServerConfig.URL_FILTER flag from the lock field. The input is unwrapped with ApiResponse;
 * when that reports no success, the rule list stays null, which WVUrlResolver.parseRule treats as
 * invalid. Each rule carries a target code, a regex and either group-index or query-name mappings,
 * which WVUrlResolver.parseByRule reads.
 */
package com.alibaba.mobileim.xblink.filter.rule;

import android.text.TextUtils;

import com.alibaba.mobileim.xblink.config.WVServerConfig;
import com.alibaba.mobileim.xblink.connect.api.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * url过滤规则
 *
 */
public class URLRule {
    /** 过滤规则是否过期 */
    private boolean expired = false;

    /** url过滤规则列表 */
    private List<RuleData> ruleList = null;

    /**
     * 过滤规则
     */
    public class RuleData {
        /** 返回值 */
        private int target;
        /** 正则表达式 */
        private String pattern;
        /** 参数解析方式：0按索引位置，1按参数名 */
        private int rutype;
        /** 索引位置 */
        private Map<String, Integer> indexp;
        /** 参数名 */
        private Map<String, String> namep;

        /**
         * Both maps start empty, so parseByRule can iterate them for rules that give no mappings.
         */
        public RuleData() {
            this.indexp = new HashMap<String, Integer>();
            this.namep = new HashMap<String, String>();
        }

        public int getTarget() {
            return target;
        }

        public void setTarget(int target) {
            this.target = target;
        }

        public String getPattern() {
            return pattern;
        }

        public void setPattern(String pattern) {
            this.pattern = pattern;
        }

        public int getRutype() {
            return rutype;
        }

        public void setRutype(int rutype) {
            this.rutype = rutype;
        }

        public Map<String, Integer> getIndexp() {
            return indexp;
        }

        public void addIndexp(String key, int value) {
            this.indexp.put(key, value);
        }

        public Map<String, String> getNamep() {
            return namep;
        }

        public void addNamep(String key, String value) {
            this.namep.put(key, value);
        }

    }

    public URLRule(String json) throws JSONException {
        ApiResponse resp = new ApiResponse();
        JSONObject des = null;
        if (resp.parseJsonResult(json).success) {
            des = resp.data;
        }

        if (des != null) {
            this.ruleList = new ArrayList<RuleData>();
            // A lock of 0, or no lock field, turns filtering on, and any other value turns it off.
            // This is set before any rule is read, so it holds even if a later rule makes the
            // constructor throw.
            int lock = des.optInt("lock", 0);
            WVServerConfig.URL_FILTER = lock == 0 ? true : false;
            // Without a rules key the list stays empty but non-null, so the content still counts
            // as valid.
            if (des.has("rules")) {
                JSONArray rules = des.getJSONArray("rules");
                for (int i = 0; i < rules.length(); i++) {
                    JSONObject rule = (JSONObject) rules.get(i);
                    RuleData data = new RuleData();
                    // target and pattern are required; a missing one throws JSONException, and
                    // parseRule then rejects the whole content.
                    data.setTarget(rule.getInt("target"));
                    data.setPattern(rule.getString("pattern"));
                    // rutype defaults to 0, the group-index mode.
                    data.setRutype(rule.optInt("rutype"));
                    // 索引位置
                    String idxp = rule.optString("indexp");
                    // indexp is a comma list of key:group pairs, e.g. "id:1,cat:2". A pair is kept
                    // only with exactly one colon and a digits-only group number, and an absent
                    // field adds nothing.
                    for (String ip : idxp.split(",")) {
                        String[] tmp = ip.split(":");
                        if (tmp.length == 2 && !TextUtils.isEmpty(tmp[1].trim()) && TextUtils.isDigitsOnly(tmp[1].trim())) {
                            data.addIndexp(tmp[0].trim(), Integer.parseInt(tmp[1].trim()));
                        }
                    }
                    // 参数key
                    String namep = rule.optString("namep");
                    // namep pairs are written outKey:urlParam but stored reversed, keyed by the
                    // URL parameter, so "id:itemId" becomes itemId -> id.
                    for (String np : namep.split(",")) {
                        String[] tmp = np.split(":");
                        if (tmp.length == 2) {
                            data.addNamep(tmp[1].trim(), tmp[0].trim());
                        }
                    }

                    ruleList.add(data);
                }
            }

        }
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public List<RuleData> getRuleList() {
        return ruleList;
    }
}
