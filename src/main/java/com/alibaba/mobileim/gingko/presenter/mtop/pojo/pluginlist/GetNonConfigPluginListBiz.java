/*
 * Asks for plugin details for a given list of plugin IDs and maps the whole reply string onto
 * NonConfigPluginList. The ID list reaches the request as one string, unchanged.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoWxpluginsDetailListRequest;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class GetNonConfigPluginListBiz implements MtopServiceManager.MTopBiz<NonConfigPluginList> {
    private static final String TAG = "GetNonConfigPluginListBiz";

    /**
     * Passed as-is to setPluginIdList; its format is not checked here.
     */
    private String pluginIdList;


    public GetNonConfigPluginListBiz(String pluginIdList) {
        this.pluginIdList = pluginIdList;
    }


    @Override
    public IMTOPDataObject getTopObject() {
        MtopTaobaoWxpluginsDetailListRequest topRequest = new MtopTaobaoWxpluginsDetailListRequest();
        topRequest.setVersion(50L);
        topRequest.setPluginIdList(pluginIdList);
        return topRequest;
    }

    @Override
    public NonConfigPluginList onApiResponse(int ret_code, ApiResponse response, MtopResponse mtopResponse) {
        NonConfigPluginList pluginIDList = null;
        if (ret_code == 1) {
            String resultStr = (String) response.getData();
            try {
                // Unlike the ID list and config list parsers, this maps the full reply without
                // first unwrapping a data object. Any parse error is logged and leaves the result
                // null.
                pluginIDList = JSONWrapper.fromJson(resultStr, NonConfigPluginList.class);
                WxLog.d(TAG, "finish parse plugin list!");
            } catch (Exception e) {
                WxLog.e(TAG, e.toString());
            }
        }
        return pluginIDList;
    }
}
