/*
 * Fetches one page of logistics entries: the constructor stores page and pageSize, getTopObject
 * copies them into a new list request each time it is called, and onApiResponse turns a code-1
 * reply straight into a LogisticsList, returning null otherwise.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoWxpluginsLogisticsListRequest;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 获取物流列表
 *
 */
public class GetLogisticsListBiz implements MtopServiceManager.MTopBiz<LogisticsList> {

    private static final String TAG = "GetLogisticsListBiz";
    private long page;
    private long pageSize;

    public GetLogisticsListBiz(long page, long pageSize) {
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopTaobaoWxpluginsLogisticsListRequest request = new MtopTaobaoWxpluginsLogisticsListRequest();
        request.setPage(page);
        request.setPageSize(pageSize);
        return request;
    }

    @Override
    public LogisticsList onApiResponse(int code, ApiResponse response, MtopResponse mtopResponse) {
        LogisticsList list = null;
        if (code == 1) {
            String json = (String) response.getData();
            try {
                // Unlike the follow defines, the raw string goes to JSONWrapper without a
                // JSONObject pass first.
                list = JSONWrapper.fromJson(json, LogisticsList.class);
                WxLog.d(TAG, "finish parse logistics list!");
            } catch (Exception e) {
                // On failure both a debug and an error line are logged and null is returned, the
                // same result as for a non-1 code.
                WxLog.d(TAG, "finish parse logistics list! + parse error！");
                WxLog.e(TAG, e.toString());
                list = null;
            }
        }

        return list;
    }
}
