/*
 * ApiResponse filled from JSON text by edcode. It keeps data as the raw string instead of parsing
 * it into an object.
 */
package com.taobao.cli.vo;

import com.taobao.cli.util.TaoLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TopApiResponse implements ApiResponse{

    private String api;
    private String v;
    private String data; // data指返回结果
    private List<String> ret = new ArrayList<String>();
    private static final String TAG = "TopApiResponse";
	
	@Override
	public List<String> getRet() {
		return ret;
	}
	
	@Override
	public Object getData() {
		return data;
	}

	@Override
	public String getApi() {
		return api;
	}

	@Override
	public String getV() {
		return v;
	}

    /**
     * Copies only the keys that are present, so absent keys keep their earlier values. ret is
     * appended to, so two calls on one object leave two entries. On malformed JSON, the error is
     * logged and the object is returned without the remaining fields set.
     */
    public TopApiResponse edcode(String jsonSrc){
        try {
            JSONObject json = new JSONObject(jsonSrc);
            if(json.has("api"))
                this.api = json.getString("api");
            if(json.has("v"))
                this.v = json.getString("v");
            if(json.has("data"))
                this.data = json.getString("data");
            if(json.has("ret"))
                this.ret.add(json.getString("ret"));
        } catch (JSONException e) {
            e.printStackTrace();
            TaoLog.Loge(TAG,"" + e);
        }

        return this;
    }

    @Override
    public String toString() {
        return "TopApiResponse [api=" + api + ", v=" + v + ", data=" + data
                + ", ret=" + ret + "]";
    }
}
