/*
 * Builds a fastjson template message from a summary and a list of item maps. It fills the SKETCH
 * JSON, takes out the first child of the body, and adds one child per item parsed from ITEM after
 * placeholder replacement. It then appends the removed child at the end. Image URLs pass through
 * mobilePicCut and action URLs get a log suffix from getLogPoint. Any exception during assembly
 * yields an empty JSONObject instead of a partial result.
 */
package com.alibaba.mobileim.gingko.presenter.robot;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ChatRootTemplateMsgGenerator {
    public static final String SKETCH = "{\"header\":{\"groupType\":0,\"title\":\"小旺\",\"summary\":\"SUMMARY\",\"degrade\":{\"alternative\":\"消息类型不支持\",\"strategy\":{\"default\":0}},\"groupid\":1269100658712581000},\"template\":{\"data\":{\"body\":{\"f\":[0,0,12,8.33],\"sv\":[{\"f\":[0,0,0.54,8.33],\"cs\":\"box\",\"ds\":\"fix\"}],\"fd\":\"row\",\"cs\":\"box\",\"ds\":\"flex\"},\"layout\":\"fullscreen\"},\"id\":20014}}";
    public static final String ITEM = "";
    public static final String DUMY_ITEM_URL = "";


    /**
     * Returns the filled template, so callers must accept an empty object as the failure result.
     */
    public static JSONObject generatorTemplateMsg(String summary, List<HashMap<String, String>> items) {
        JSONObject res;
        try {
            // The quoted "SUMMARY" token is swapped for the JSON-encoded summary, so quotes or
            // backslashes in the summary stay valid JSON.
            res = JSON.parseObject(SKETCH.replace("\"SUMMARY\"", JSON.toJSONString(summary)));
            JSONArray children = res.getJSONObject("template").getJSONObject("data")
                    .getJSONObject("body").getJSONArray("");
            // The first existing child is held aside and re-added after the loop, so it always
            // ends up last after the item children.
            JSONObject dummyItem = (JSONObject) children.remove(0);

            // Items are appended in list order; a null list or a missing map value throws and
            // sends control to the catch block.
            for (HashMap itemData : items) {
                JSONObject item = JSON.parseObject(ITEM
                        .replace("", mobilePicCut((String) itemData.get(""), 500, 500))
                        .replace("TITLE", (CharSequence) itemData.get("title"))
                        .replace("PRICE", "" + (String) itemData.get("purchasePrice"))
                        .replace("ACTION", DUMY_ITEM_URL + (String) itemData.get("itemId") + getLogPoint((String) itemData.get(""),
                                (String) itemData.get("pvid")))
                );
                children.add(item);
            }
            children.add(dummyItem);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the partly built result is discarded.
            res = new JSONObject();
        }
        return res;
    }

    /**
     * Returns url + "&pvid=" + pvid only when both are non-empty, e.g. "a?x=1" and "p9" give
     * "a?x=1&pvid=p9"; otherwise it returns "".
     */
    private static String getLogPoint(String url, String pvid) {
        String logPointName = "";
        if (url != null && !url.isEmpty() && pvid != null && !pvid.isEmpty()) {
            logPointName = url + "&pvid=" + pvid;
        }
        return logPointName;
    }

    // Rewrites an image url to https on the CDN host with a resize suffix
    public static String mobilePicCut(String url, int width, int height) {
        // Blank input, including all-whitespace, maps to null rather than an empty string.
        if (isBlank(url)) {
            return null;
        }
        // For 500 by 500 the suffix is "_500500xz.jpg".
        String suffix = "_" + width + "" + height + "xz.jpg";
        // URLs not matching this pattern are returned unchanged.
        if (Pattern.matches("", url)) {
            String httpsUrl = url.replaceAll("", "").replaceAll("^http://", "https://")
                    .replaceAll("", "img.alicdn.com");
            // If the rewritten URL does not match, the suffix is appended; otherwise the matched
            // part is replaced by it.
            if (!Pattern.matches("", httpsUrl)) {
                url = httpsUrl + suffix;
            } else {
                url = httpsUrl.replaceAll("", suffix);
            }
        }
        return url;
    }

    /**
     * True for null, empty, or strings made only of characters Character.isWhitespace accepts,
     * e.g. " \t".
     */
    public static boolean isBlank(String str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
