/*
 * Queries the robot market list for one domain and deserializes the reply into RobotMarketsResult.
 * getTopObject wraps the domain in a query request, and onApiResponse parses the data JSON only
 * when mrsp reports API success. Failures leave the result null: a parse exception is logged, and
 * an unsuccessful or missing response logs code, rsp and mrsp.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.biz;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.robot.market.RobotMarketsResult;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.robot.MtopBotsMarketQueryRequest;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * @desc 从网络获取市场（市场）
 */
public class GetBotsMarketBiz implements MtopServiceManager.MTopBiz<RobotMarketsResult>{
    private static final String TAG = "GetBotsMarketBiz";
    /**
     * domain is passed to the request unchanged, so a null given to the constructor is sent as
     * null.
     */
    private String domain=null;

    public GetBotsMarketBiz(String domain){
        this.domain=domain;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        WxLog.d(TAG, "getTopObject: ");
        MtopBotsMarketQueryRequest request=new MtopBotsMarketQueryRequest();
        request.setDomain(domain);
        return request;
    }

    @Override
    public RobotMarketsResult onApiResponse(int code, ApiResponse rsp, MtopResponse mrsp) {
        RobotMarketsResult results=null;
        WxLog.d(TAG, "onApiResponse: ");
        if(mrsp!=null&&mrsp.isApiSuccess()){
            try {
                results = JSONWrapper.fromJson(mrsp.getDataJsonObject().toString(),RobotMarketsResult.class);
            }catch (Exception e){
                WxLog.d(TAG, "onApiResponse: "+e);
            }
        }else{
            // This branch also covers a null mrsp, which is printed as "null" in the log instead
            // of causing an exception.
            WxLog.d(TAG, "onApiResponse() called with: " + "code = [" + code + "], rsp = [" + rsp + "], mrsp = [" + mrsp + "]");
        }
        return results;
    }

}
