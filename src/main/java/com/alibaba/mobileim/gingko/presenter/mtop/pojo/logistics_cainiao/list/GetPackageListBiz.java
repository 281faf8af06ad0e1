/*
 * Builds a paged package-list query for a logistics service and turns the service's JSON reply
 * into a PackageList. The constructor fixes the page, page size, app name and temporality flag,
 * and getTopObject copies them into a new request object on each call, with station info always
 * turned off. onApiResponse parses the reply only when the result code is 1.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics_cainiao.list;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.logistics_cainiao.list.PackageList;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopCainiaoLpcPackageserviceQuerypackagedatalistRequest;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class GetPackageListBiz implements MtopServiceManager.MTopBiz<PackageList> {
    private static final String TAG = "GetPackageListBiz";
    private long page;
    private String appName;
    private boolean needTemporality;
    private long pageSize;

    public GetPackageListBiz(String appName, boolean needTemporality, long _page, long _pagesize) {
        this.page = _page;
        this.appName = appName;
        this.needTemporality = needTemporality;
        this.pageSize = _pagesize;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopCainiaoLpcPackageserviceQuerypackagedatalistRequest apiCall =
                new MtopCainiaoLpcPackageserviceQuerypackagedatalistRequest();
        apiCall.appName = appName;
        // The page and page size pass through unchanged, with no range check here.
        apiCall.currentPage = page;
        apiCall.pageSize = pageSize;
        apiCall.needTemporality = needTemporality;
        apiCall.needStationInfo = false;

        return apiCall;
    }

    @Override
    public PackageList onApiResponse(int resultCode, ApiResponse apiResponse, MtopResponse mtopResponse) {
        PackageList ret = null;

        // Any other result code leaves ret null, and a parse exception also resets it to null, so
        // a caller gets null for both kinds of failure and cannot tell them apart.
        if (resultCode == 1) {
            String response = (String) apiResponse.getData();

            try {
                ret = JSONWrapper.fromJson(response, PackageList.class);
                //打印日志
                WxLog.d(TAG, "finish parse logistics list!");
            } catch (Exception e) {
                WxLog.d(TAG, "finish parse logistics list! + parse error！");
                ret = null;
            }
        }

        return ret;
    }
}
