/*
 * Queries the full logistics trace for a package identified by order code, mail number and carrier
 * code, returning PackageDetail. getTopObject fills those three values plus a fixed app name and
 * seven display flags, all set true. onApiResponse reads the payload from rsp, not mrsp, and
 * parses it only when code is 1; otherwise, or on a parse error, it returns null.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.biz;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.logistics_cainiao.detail.PackageDetail;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoLogisticstracedetailserviceQueryalltraceRequest;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class GetPackageDetailBiz implements MtopServiceManager.MTopBiz<PackageDetail> {
    private static final String TAG = "GetPackageListBiz";
    private String orderCode;
    private String mailNo;
    private String cpCode;


    public GetPackageDetailBiz(String orderCode,String mailNo,String cpCode) {
        this.orderCode = orderCode;
        this.mailNo = mailNo;
        this.cpCode = cpCode;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopTaobaoLogisticstracedetailserviceQueryalltraceRequest req=new MtopTaobaoLogisticstracedetailserviceQueryalltraceRequest();
        req.orderCode = orderCode;
        req.mailNo = mailNo;
        req.cpCode = cpCode;
        // These constant options are identical for every instance; only the three identifiers vary
        // per request.
        req.appName = "WANGXIN";
        req.ignoreInvalidNode = true;
        req.isShowConsignDetail = true;
        req.isUnique = true;
        req.isStandard = true;
        req.isShowItem = true;
        req.isAccoutOut = true;
        req.isShowLastOneService = true;
        return req;
    }

    @Override
    public PackageDetail onApiResponse(int code, ApiResponse rsp, MtopResponse mrsp) {
        PackageDetail pDetail = null;
        if (code == 1) {
            // The rsp access and the cast to String sit outside the try, so only exceptions thrown
            // by parsing are caught here.
            String output = (String) rsp.getData();
            try {
                pDetail = JSONWrapper.fromJson(output, PackageDetail.class);
                // The raw payload is logged only after parsing succeeds.
                WxLog.d(TAG, "detail : " + output);
            }catch (Exception e){
                WxLog.d(TAG,"error  : "+e);
            }
        }
        return pDetail;
    }
}
