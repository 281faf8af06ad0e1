/*
 * Adapts the comment-list query to MtopServiceManager.MTopBiz. getTopObject builds a
 * MtopTaobaoCounselcommCommentQueryCommentsRequest with paging and answer id. onApiResponse parses
 * the returned data JSON into a CommentsResponse inside GetComments.ResponseValue.
 */
package com.alibaba.mobileim.questions.data.source.comments.remote.mtop;

import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.GetComments;
import com.alibaba.mobileim.questions.base.domain.entity.getcommentlist.CommentsResponse;
import com.alibaba.mobileim.utility.JSONUtil;

import org.json.JSONObject;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopTaobaoCounselcommCommentQueryComments implements MtopServiceManager.MTopBiz<GetComments.ResponseValue> {

    private GetComments.RequestValues requestValues;

    public MtopTaobaoCounselcommCommentQueryComments(GetComments.RequestValues requestValues) {
        this.requestValues = requestValues;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        // Built fresh on each call from the request values held since construction.
        return new MtopTaobaoCounselcommCommentQueryCommentsRequest(requestValues);
    }

    @Override
    public GetComments.ResponseValue onApiResponse(int requestType, ApiResponse responseObj, MtopResponse response) {

        GetComments.ResponseValue result = null;
        // A failed API result returns null, which the remote source emits as its single item. The
        // local source's getComments, by contrast, never emits null.
        if (response.isApiSuccess()) {
            JSONObject json = response.getDataJsonObject();
            CommentsResponse resp = JSONUtil.make(json.toString(), CommentsResponse.class);
            result = new GetComments.ResponseValue(resp);
        }
        return result;
    }
}
