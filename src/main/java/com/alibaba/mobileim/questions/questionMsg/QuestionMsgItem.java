/*
 * Parses a message's JSON detail content into four public strings. optString returns an empty
 * string for any missing key, and malformed JSON prints a stack trace and leaves all four fields
 * unchanged.
 */
package com.alibaba.mobileim.questions.questionMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionMsgItem {
    public String action;
    public String avatar;
    public String content;
    public String title;


    public void unpack(String json){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            this.action = jsonObject.optString("action");
            this.avatar = jsonObject.optString("avatar");
            this.content = jsonObject.optString("content");
            this.title = jsonObject.optString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
