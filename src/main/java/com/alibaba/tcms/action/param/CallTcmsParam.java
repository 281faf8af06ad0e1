/*
 * Carries the arguments of an action request and converts them to and from a JSON object string.
 * toString writes each field under a fixed key and parse reads the same keys, so
 * parse(p.toString()) restores appKey, str1, str2, bool1, gcmToken and a non-empty token list; an
 * empty list comes back null because it is never written.
 */
package com.alibaba.tcms.action.param;

import com.alibaba.tcms.DeviceToken;
import com.alibaba.tcms.utils.PushLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallTcmsParam {

    private static final String KEY_STR1 = "str1";
    private static final String KEY_STR2 = "str2";
    private static final String KEY_BOOL1 = "bool1";
    private static final String APPKEY = "appKey";
    /**
     * Key for the device token array; each element is an object with cert, type and value.
     */
    private static final String KEY_TOKENS="tokensKey";
    private static final String GCM_TOKEN="gcm_token";
    /**
     * Defaults keep str1, str2 and bool1 non-null when their keys are absent; appKey, gcmToken and
     * tokens stay null instead.
     */
    public String str1 = "";
    public String str2 = "";
    public String appKey;
    public Boolean bool1 = false;
    public List<DeviceToken> tokens;
    public String gcmToken;


    public CallTcmsParam() {
    }

    public CallTcmsParam(String key) {
        appKey = key;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();

        try {
            object.put(KEY_STR1, str1);
            object.put(KEY_STR2, str2);
            // org.json's put with a null value removes the key, so a null appKey or gcmToken is
            // left out of the output.
            object.put(APPKEY, appKey);
            object.put(KEY_BOOL1, bool1);
            object.put(GCM_TOKEN, gcmToken);

            if (tokens != null && tokens.size() > 0) {
                JSONArray ja = new JSONArray();
                JSONObject jo;
                for (DeviceToken token : tokens) {
                    jo = new JSONObject();
                    jo.put("cert", token.getCert());
                    jo.put("type", token.getType());
                    jo.put("value", token.getValue());
                    ja.put(jo);
                }
                object.put(KEY_TOKENS, ja);
            }

        } catch (Exception e) {
            // A failure part way still returns the fields written so far.
            PushLog.e("TagParam", e);
        }
        return object.toString();
    }

    public static CallTcmsParam parse(String paramStr) {
        CallTcmsParam param = null;
        try {
            // Text that is not a JSON object throws here, and parse then returns null.
            JSONObject object = new JSONObject(paramStr);

            param = new CallTcmsParam();

            if (object.has(APPKEY))
                param.appKey = object.getString(APPKEY);
            if (object.has(KEY_STR1))
                param.str1 = object.getString(KEY_STR1);
            if (object.has(KEY_STR2))
                param.str2 = object.getString(KEY_STR2);
            if (object.has(KEY_BOOL1))
                param.bool1 = object.getBoolean(KEY_BOOL1);
            if(object.has(GCM_TOKEN))
                param.gcmToken=object.getString(GCM_TOKEN);
            // If a step here throws, e.g. an element that is not an object or a non-integer type,
            // param is still returned with earlier fields set and tokens null.
            if (object.has(KEY_TOKENS)) {
                List<DeviceToken> tokens = new ArrayList<DeviceToken>();
                JSONObject jo;
                JSONArray array = object.getJSONArray(KEY_TOKENS);
                for (int i = 0; i < array.length(); i++) {
                    jo = array.getJSONObject(i);
                    DeviceToken token = new DeviceToken();
                    if (jo.has("cert"))
                        token.setCert(jo.getString("cert"));
                    if (jo.has("type"))
                        token.setType(jo.getInt("type"));
                    if (jo.has("value"))
                        token.setValue(jo.getString("value"));
                    tokens.add(token);
                }
                param.tokens = tokens;
            }
        } catch (Exception e) {
        }
        return param;
    }

}
