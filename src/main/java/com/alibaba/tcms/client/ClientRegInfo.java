/*
 * Holds a client's registration data and serializes it to a JSON object string keyed by the public
 * field-name constants.
 */
package com.alibaba.tcms.client;

import com.alibaba.tcms.utils.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientRegInfo {

    public boolean disable;
    public int clientPriority;
    public Integer servicePriority;
    public String appname;
    public String appKey;
    /**
     * Defaults to the construction time in milliseconds.
     */
    public Long regTime = System.currentTimeMillis();

    public static final String DISABLE_FIELD = "disable";
    public static final String CLIENT_PRIORITY_FIELD = "clientPriority";
    public static final String SERVICE_PRIORITY_FIELD = "servicePriority";
    public static final String APP_KEY = "appKey";
    public static final String REG_TIME_FIELD = "regTime";
    public static final String CALL_COUNT = "callCount";
    public byte callCount;

    /**
     * servicePriority, when set, overrides clientPriority; e.g. clientPriority 5 with
     * servicePriority 1 gives 1, and with servicePriority null gives 5.
     */
    public int getPriority() {
        return servicePriority != null ? servicePriority
                : clientPriority;
    }

    public boolean isDisable() {
        return disable;
    }

    private static final String TAG = "ClientRegInfo";

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put(DISABLE_FIELD, disable);
            object.put(CLIENT_PRIORITY_FIELD, clientPriority);
            // Null servicePriority and appKey are left out rather than written; appname is never
            // serialized.
            if (servicePriority != null)
                object.put(SERVICE_PRIORITY_FIELD, servicePriority);
            if (appKey != null)
                object.put(APP_KEY, appKey);
            // regTime is a boxed Long; if set to null, org.json's put removes the key.
            object.put(REG_TIME_FIELD, regTime);
            object.put(CALL_COUNT, callCount);
        } catch (JSONException e) {
            PushLog.e(TAG, e);
        }

        return object.toString();
    }
}
