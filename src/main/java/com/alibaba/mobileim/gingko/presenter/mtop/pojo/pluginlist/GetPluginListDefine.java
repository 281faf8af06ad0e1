/*
 * Requests the plugin config list and turns the reply into PluginList. It keeps no state, and each
 * getTopObject call builds a new request. The reply's data object is unwrapped before mapping, as
 * in GetNonConfigPluginIDListBiz.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoWxpluginsConfigListRequest;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONObject;

public class GetPluginListDefine implements MtopServiceManager.MTopBiz<PluginList> {
    private static final String TAG = "GetPluginListDefine";

    @Override
    public IMTOPDataObject getTopObject() {
        MtopTaobaoWxpluginsConfigListRequest topRequest = new MtopTaobaoWxpluginsConfigListRequest();
        topRequest.setVersion(50L);
        return topRequest;
    }

    @Override
    public PluginList onApiResponse(int ret_code, ApiResponse response, MtopResponse mtopResponse) {
        // Null is returned when ret_code is not 1, or when the reply lacks a data object or fails
        // to map; the failure is logged.
        PluginList pluginList = null;
        if (ret_code == 1) {
            String resultStr = (String) response.getData();
            try {
                JSONObject jsonObject = new JSONObject(resultStr);
                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                pluginList = JSONWrapper.fromJson(jsonObjectData.toString(), PluginList.class);
                WxLog.d(TAG, "finish parse plugin list!");
            } catch (Exception e) {
                WxLog.e(TAG, e.toString());
            }
        }
        return pluginList;
    }
}
