/*
 * Turns the traces array of an mtop answer into a list of ExpressResult, one per entry and in the
 * same order, keeping each entry's company name, step text and Taobao flag.
 */
package com.cyrarex.kakalib.api.beans;

import com.cyrarex.kakalib.express.ExpressResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The express companies' traces of a scanned waybill number.
 */
public class MailTraceWrapper {

    private final ArrayList<ExpressResult> traces = new ArrayList<ExpressResult>();

    public MailTraceWrapper(JSONObject data) throws JSONException {
        JSONArray array = data.optJSONArray("traces");
        // A missing traces array leaves the list empty. An entry that is not an object makes
        // getJSONObject throw JSONException, which fails the whole constructor.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject trace = array.getJSONObject(i);
            traces.add(new ExpressResult(trace.optString("companyName"), trace.optString("stepInfo"),
                    trace.optBoolean("taobaoExpress")));
        }
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes show in the wrapper.
     */
    public ArrayList<ExpressResult> getTraces() {
        return traces;
    }

    @Override
    public String toString() {
        return "MailTraceWrapper" + traces;
    }
}
