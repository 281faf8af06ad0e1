/*
 * Sends an application ID plus a map of string parameters as one request and maps the reply's data
 * JSON into a ChatRobotResponse. getTopObject flattens the map into a single data string with
 * ReflectUtil.converMapToDataStr, and onApiResponse ignores code and rsp and reads only the
 * MtopResponse. Parse failures are reported to a monitoring counter and logged, and the method
 * then returns null.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.biz;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.robot.ChatRobotResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopRelationrecommendWirelessRecommendRecommendRequest;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;
import com.alibaba.wxlib.util.AppMonitorWrapper;

import java.util.HashMap;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.ReflectUtil;

public class ChatRobotMtopBiz implements MtopServiceManager.MTopBiz<ChatRobotResponse> {
    private static final String TAG = "ChatRobotMtopBiz";
    private long appid;
    private HashMap<String,String> params;

    public ChatRobotMtopBiz(long appid,HashMap<String,String> params){
        this.appid=appid;
        this.params=params;
    }
    @Override
    public IMTOPDataObject getTopObject() {
        MtopRelationrecommendWirelessRecommendRecommendRequest req=new MtopRelationrecommendWirelessRecommendRecommendRequest();
        req.appId=appid;
        // The map is read when getTopObject runs, not at construction, so entries changed on the
        // caller's map before this call are what get sent.
        req.params=ReflectUtil.converMapToDataStr(params);
        return req;
    }

    @Override
    public ChatRobotResponse onApiResponse(int code, ApiResponse rsp, MtopResponse mrsp) {
        ChatRobotResponse result=null;
        // No success check is made; any exception from reading or parsing mrsp, including one
        // caused by a null mrsp, falls into the catch.
        try {
            result=JSONWrapper.fromJson(mrsp.getDataJsonObject().toString(), ChatRobotResponse.class);
        }catch (Exception e){
            // The counter records the exception text together with the whole response under the
            // chatRobot module, adding 1.0 per failure.
            AppMonitorWrapper.counterCommit("chatRobot","mtopResponseParseError",e.toString()+" rsp data = "+mrsp,1.0);
            WxLog.d(TAG, "onApiResponse: ",e);
        }
        return result;
    }
}
