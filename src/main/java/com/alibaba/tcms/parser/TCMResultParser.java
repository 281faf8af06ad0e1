package com.alibaba.tcms.parser;

import com.alibaba.tcms.TCMResult;
import com.alibaba.tcms.utils.PushLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a TCMResult from its JSON; convertData turns the "data" value into the result's type.
 */
public abstract class TCMResultParser<T> {

    protected abstract T convertData(Object data);

    /**
     * null when the text is not a result.
     */
    public TCMResult<T> unPackData(String text) {
        try {
            JSONObject json = new JSONObject(text);
            TCMResult<T> result = new TCMResult<T>(json.optInt("code", -1), json.optString("msg", null));
            Object data = json.opt("data");
            result.setData(data == null || data == JSONObject.NULL ? null : convertData(data));
            return result;
        } catch (JSONException e) {
            PushLog.e("TCMResultParser", text, e);
            return null;
        }
    }
}
