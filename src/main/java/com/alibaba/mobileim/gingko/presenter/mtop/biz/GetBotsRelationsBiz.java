/*
 * Fetches the subscription relation for a single robot nickname and maps the reply to
 * GetBotRelationResult. The constructor stores the nickname, getTopObject puts it into a
 * subscribe-relation get request, and onApiResponse parses the data JSON when mrsp reports
 * success. Null is returned on a null response, an unsuccessful call, or a parse exception, which
 * is logged.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.biz;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.robot.relation.GetBotRelationResult;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.robot.MtopBotsSubscribeRelationGetRequest;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class GetBotsRelationsBiz implements MtopServiceManager.MTopBiz<GetBotRelationResult> {
    private static final String TAG = "GetBotsRelationsBiz";
    private String botNick=null;

    public GetBotsRelationsBiz(String botNick){
        this.botNick=botNick;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopBotsSubscribeRelationGetRequest request=new MtopBotsSubscribeRelationGetRequest();
        request.setBotNick(botNick);
        return request;
    }

    @Override
    public GetBotRelationResult onApiResponse(int code, ApiResponse rsp, MtopResponse mrsp) {
        GetBotRelationResult result=null;
        // The null check must come before isApiSuccess so that a missing response returns null
        // rather than throwing.
        if(mrsp!=null&&mrsp.isApiSuccess()){
            try{
                result=JSONWrapper.fromJson(mrsp.getDataJsonObject().toString(), GetBotRelationResult.class);
            }catch (Exception e){
                WxLog.d(TAG, "onApiResponse: "+e);
            }
        }
        return result;
    }
}
