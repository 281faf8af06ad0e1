/*
 * Builds the mtop request that stores one bot's subscribe status, and reads the answer's data into
 * a SubscribeResult.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.biz;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.robot.SubscribeResult;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.robot.MtopBotsSubscribeRelationSaveRequest;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;
import com.taobao.cli.vo.ApiResponse;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * Saves whether the user subscribes to one bot.
 */
public class SaveBotsRelationsBiz implements MtopServiceManager.MTopBiz<SubscribeResult> {
    private static final String TAG = "SaveBotsRelationsBiz";
    private String botNick;
    private boolean status;

    /**
     * status is sent as given, the new subscribe state for botNick.
     */
    public SaveBotsRelationsBiz(String botNick, boolean status) {
        this.botNick = botNick;
        this.status = status;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        // A new request object on each call, filled from the two constructor values.
        MtopBotsSubscribeRelationSaveRequest request = new MtopBotsSubscribeRelationSaveRequest();
        request.setBotNick(botNick);
        request.setStatus(status);
        return request;
    }

    @Override
    public SubscribeResult onApiResponse(int code, ApiResponse rsp, MtopResponse mrsp) {
        SubscribeResult result = null;
        // A null or failed response gives a null result without trying to parse.
        if (mrsp != null && mrsp.isApiSuccess()) {
            try {
                // The whole data object is parsed, not one field inside it.
                result = JSONWrapper.fromJson(mrsp.getDataJsonObject().toString(), SubscribeResult.class);
            } catch (Exception e) {
                // A parse failure is logged at debug level and gives null, so callers must handle
                // null for every failure.
                WxLog.d(TAG, "onApiResponse: " + e);
            }
        }
        return result;
    }
}
