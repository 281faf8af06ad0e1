/*
 * Plugs the paged user-list query into MtopServiceManager, mirroring the profile adapter.
 * getTopObject wraps the stored GetUsers.RequestValues in a fresh paging request body.
 * onApiResponse parses the response's data JSON into a UsersResponse. Any exception is logged and
 * gives a null result, which UsersRemoteDataSource passes straight to its subscriber.
 */
package com.alibaba.mobileim.questions.data.source.users.remote.mtop;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.questions.base.domain.entity.getfanlist.UsersResponse;
import com.alibaba.mobileim.questions.base.domain.usecase.base.GetUsers;
import com.alibaba.mobileim.utility.JSONUtil;

import android.support.annotation.NonNull;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopQueryUsers implements MtopServiceManager.MTopBiz<GetUsers.ResponseValue> {

    private static final String TAG = "MtopQueryFans";
    GetUsers.RequestValues requestValues = null;

    public MtopQueryUsers(@NonNull GetUsers.RequestValues requestValues) {
        this.requestValues = requestValues;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        // Built anew each call, so the page number and size are read from requestValues at request
        // time.
        return new ComTaobaoCounselcommPagingQueryUsersRequest(requestValues);
    }

    @Override
    public GetUsers.ResponseValue onApiResponse(int responseId, ApiResponse apiResponse, MtopResponse response) {
        GetUsers.ResponseValue responseValue = null;
        UsersResponse usersrResponse;
        try {
            // Ignores responseId and apiResponse; a null response or absent data throws here and
            // leaves the null result.
            usersrResponse = JSONUtil.make(response.getDataJsonObject().toString(), UsersResponse.class);
            responseValue = new GetUsers.ResponseValue(usersrResponse);
        } catch (Exception ex) {
            WxLog.w(TAG, "onApiResponse: ", ex);
        }
        return responseValue;
    }
}
