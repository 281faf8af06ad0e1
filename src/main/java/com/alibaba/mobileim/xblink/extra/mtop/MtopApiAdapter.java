package com.alibaba.mobileim.xblink.extra.mtop;

import android.net.Uri;

import com.alibaba.mobileim.xblink.config.GlobalConfig;
import com.alibaba.mobileim.xblink.connect.api.ApiRequest;
import com.alibaba.mobileim.xblink.connect.api.IApiAdapter;

import org.json.JSONObject;

import java.util.Map;

/**
 * Builds the URL of a gateway (mtop) API: GlobalConfig.baseUrl with the params api and v, the
 * app key, ttid and time, and the data params as one JSON object in "data".
 */
public class MtopApiAdapter implements IApiAdapter {

    @Override
    public String formatUrl(ApiRequest request) {
        if (request == null || GlobalConfig.baseUrl == null || GlobalConfig.baseUrl.length() == 0) {
            return "";
        }
        Uri.Builder builder = Uri.parse(GlobalConfig.baseUrl).buildUpon();
        builder.appendQueryParameter("api", request.getParam("api"));
        builder.appendQueryParameter("v", request.getParam("v"));
        builder.appendQueryParameter("appKey", GlobalConfig.getInstance().getAppKey());
        builder.appendQueryParameter("ttid", GlobalConfig.getInstance().getTtid());
        builder.appendQueryParameter("t", String.valueOf(System.currentTimeMillis() / 1000));
        builder.appendQueryParameter("data", formatBody(request));
        return builder.toString();
    }

    @Override
    public String formatBody(ApiRequest request) {
        JSONObject data = new JSONObject();
        if (request != null) {
            Map<String, String> params = request.getDataParams();
            if (params != null) {
                try {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        data.put(e.getKey(), e.getValue());
                    }
                } catch (org.json.JSONException ignored) {
                    // keys are never null
                }
            }
        }
        return data.toString();
    }
}
