/*
 * Adapts a delete-comment request to the MtopServiceManager.MTopBiz contract. getTopObject turns
 * the stored request values into a MtopTaobaoCounselcommCommentDeleteCommentRequest. onApiResponse
 * turns the server's data JSON into a BooleanResponse wrapped in DeleteComment.ResponseValue.
 */
package com.alibaba.mobileim.questions.data.source.comments.remote.mtop;

import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.questions.answerDetail.domain.usecase.DeleteComment;
import com.alibaba.mobileim.questions.base.domain.entity.base.BooleanResponse;
import com.alibaba.mobileim.utility.JSONUtil;

import org.json.JSONObject;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class MtopTaobaoCounselcommCommentDeleteComment implements MtopServiceManager.MTopBiz<DeleteComment.ResponseValue> {

    /**
     * Kept from construction until getTopObject builds the wire request from it.
     */
    private DeleteComment.RequestValues requestValues;

    public MtopTaobaoCounselcommCommentDeleteComment(DeleteComment.RequestValues requestValues) {
        this.requestValues = requestValues;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        return new MtopTaobaoCounselcommCommentDeleteCommentRequest(requestValues);
    }

    @Override
    public DeleteComment.ResponseValue onApiResponse(int requestType, ApiResponse responseObj, MtopResponse response) {

        DeleteComment.ResponseValue result = null;
        // Only a successful API result is parsed; otherwise null is returned, and
        // CommentsRemoteDataSource emits that null unchanged.
        if (response.isApiSuccess()) {
            JSONObject json = response.getDataJsonObject();
            // The data object is turned back into text because JSONUtil.make takes a JSON string.
            BooleanResponse resp = JSONUtil.make(json.toString(), BooleanResponse.class);
            result = new DeleteComment.ResponseValue(resp);
        }
        return result;
    }
}
