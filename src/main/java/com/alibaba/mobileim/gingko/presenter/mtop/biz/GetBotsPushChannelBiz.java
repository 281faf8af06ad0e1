/*
 * Looks up the push relation for one robot nickname and returns it as BotsPushResult. The nickname
 * given to the constructor is copied into the request in getTopObject. onApiResponse parses the
 * data JSON only on API success, and returns null for a null response, a failed call or a parse
 * error, logging just the exception in the last case.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.biz;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.robot.push.BotsPushResult;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.robot.MtopBotsPushRelationRequest;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class GetBotsPushChannelBiz implements MtopServiceManager.MTopBiz<BotsPushResult> {
    private static final String TAG = "GetBotsPushChannelBiz";
    private String botsNick=null;

    public GetBotsPushChannelBiz(String botsNick){
        this.botsNick=botsNick;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopBotsPushRelationRequest request=new MtopBotsPushRelationRequest();
        request.setBotNick(botsNick);
        return request;
    }

    @Override
    public BotsPushResult onApiResponse(int code, ApiResponse rsp, MtopResponse mrsp) {
        BotsPushResult result=null;
        // code and rsp are not consulted; success is decided from mrsp alone.
        if(mrsp!=null&&mrsp.isApiSuccess()){
            try {
                result = JSONWrapper.fromJson(mrsp.getDataJsonObject().toString(),BotsPushResult.class);
            }catch (Exception e){
                WxLog.d(TAG, "onApiResponse: "+e);
            }
        }
        return result;
    }
}
