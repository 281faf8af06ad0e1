/*
 * Fetches a subscribe-relation list with a request that sets no fields, so the class holds no
 * state besides its log tag. onApiResponse parses the data JSON into BotsSubscribeResult on API
 * success and returns null on a null response, a failed call or a parse error.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.biz;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.robot.subscribe.BotsSubscribeResult;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.robot.MtopBotsSubscribeRelationRequest;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class GetSubscribeBotsBiz implements MtopServiceManager.MTopBiz<BotsSubscribeResult> {
    private static final String TAG = "GetSubscribeBotsBiz";


    @Override
    public IMTOPDataObject getTopObject() {
        MtopBotsSubscribeRelationRequest request=new MtopBotsSubscribeRelationRequest();
        return request;
    }

    @Override
    public BotsSubscribeResult onApiResponse(int code, ApiResponse rsp, MtopResponse mrsp) {
        BotsSubscribeResult results=null;
        if(mrsp!=null&&mrsp.isApiSuccess()){
            try {
                results = JSONWrapper.fromJson(mrsp.getDataJsonObject().toString(), BotsSubscribeResult.class);
            } catch (Exception e) {
                // The stack trace goes to standard error while the log line carries no detail, so
                // diagnosis depends on the printed trace.
                e.printStackTrace();
                WxLog.d(TAG, "onApiResponse: " );
            }
        }
      return results;
    }
}
