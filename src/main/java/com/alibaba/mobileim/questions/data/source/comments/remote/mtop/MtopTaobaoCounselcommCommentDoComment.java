/*
 * Adapts comment creation to MtopServiceManager.MTopBiz. getTopObject builds a
 * MtopTaobaoCounselcommCommentDoCommentRequest from the request's content, answer id and replied
 * id. onApiResponse parses the returned data JSON into a CommentResponse inside
 * CreateComment.ResponseValue.
 */
package com.alibaba.mobileim.questions.data.source.comments.remote.mtop;

import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.comments.CreateComment;
import com.alibaba.mobileim.questions.base.domain.entity.createcomment.CommentResponse;
import com.alibaba.mobileim.utility.JSONUtil;

import org.json.JSONObject;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopTaobaoCounselcommCommentDoComment implements MtopServiceManager.MTopBiz<CreateComment.ResponseValue> {

    private CreateComment.RequestValues requestValues;

    public MtopTaobaoCounselcommCommentDoComment(CreateComment.RequestValues requestValues) {
        this.requestValues = requestValues;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        // A new request object is built on each call, copying the request values at that moment.
        return new MtopTaobaoCounselcommCommentDoCommentRequest(requestValues);
    }

    @Override
    public CreateComment.ResponseValue onApiResponse(int requestType, ApiResponse responseObj, MtopResponse response) {

        // No isApiSuccess check is made here; parsing is simply attempted. Any exception, for
        // instance from a null data object, is swallowed and leaves result null.
        CreateComment.ResponseValue result = null;
        try {
            JSONObject json = response.getDataJsonObject();
            CommentResponse resp = JSONUtil.make(json.toString(), CommentResponse.class);
            result = new CreateComment.ResponseValue(resp);
        } catch(Exception ex) {
        }
        return result;
    }
}
