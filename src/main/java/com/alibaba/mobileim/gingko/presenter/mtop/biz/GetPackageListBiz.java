/*
 * Pages through a package list: constructor arguments set the app name, a temporality flag, the
 * page number and page size, and getTopObject copies them into the list request. onApiResponse
 * parses the String payload of rsp into PackageList when code is 1. Any other code, or a parse
 * exception, yields null.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.biz;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.logistics_cainiao.list.PackageList;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopCainiaoLpcPackageserviceQuerytaobaopackagelistRequest;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class GetPackageListBiz implements MtopServiceManager.MTopBiz<PackageList> {
    private static final String TAG = "GetPackageListBiz";
    private long page;
    private long pageSize;
    private String appName;
    private boolean needTemporality;


    /**
     * Argument order differs from field order: currentPage is the third argument and is stored in
     * page, while pageSize comes last.
     */
    public GetPackageListBiz(String appName,boolean needTemporality,long currentPage,long pageSize) {
        this.page = currentPage;
        this.appName = appName;
        this.needTemporality=needTemporality;
        this.pageSize=pageSize;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopCainiaoLpcPackageserviceQuerytaobaopackagelistRequest req=new MtopCainiaoLpcPackageserviceQuerytaobaopackagelistRequest();
        req.appName = appName;
        req.currentPage = page;
        req.pageSize = pageSize;
        req.needTemporality = needTemporality;
        return req;
    }

    @Override
    public PackageList onApiResponse(int code, ApiResponse rsp, MtopResponse mrsp) {
        PackageList pl = null;
        if (code == 1) {
            // As in the detail query, the rsp access and cast are outside the try, so only
            // deserialization errors are caught.
            String output = (String) rsp.getData();
            try {
                pl = JSONWrapper.fromJson(output, PackageList.class);
                WxLog.d(TAG, "list ： " + output);
            }catch (Exception e){
                WxLog.d(TAG, "error "+e);
            }
        }

        return pl;
    }
}
