// Stand-in for the click-captcha client: there is no captcha server, so every call answers with
// a message that the service is unavailable (no image, no check code).
package com.taobao.omeo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class CaptchaSDK {
    private static final CaptchaSDK instance = new CaptchaSDK();
    private volatile int environment;

    public static CaptchaSDK getInstance() {
        return instance;
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    public JSONObject getCaptcha(String sessionId, String style, String identity, Map<String, String> extras) {
        return unavailable();
    }

    public JSONObject checkCaptcha(String sessionId, String style, String imgId, int width, int height, float x,
            float y, Map<String, String> extras) {
        return unavailable();
    }

    private JSONObject unavailable() {
        JSONObject json = new JSONObject();
        try {
            json.put("message", "FAIL_SERVICE_UNAVAILABLE");
        } catch (JSONException e) {
            // put of a plain string does not fail
        }
        return json;
    }
}
