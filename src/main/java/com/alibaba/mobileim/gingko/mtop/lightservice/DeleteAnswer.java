/*
 * Deletes an answer feed from an activity over mtop and reports the outcome in a
 * DeleteAnswerResponse.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.DeleteAnswerResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

class DeleteAnswer implements MtopServiceManager.MTopBiz<DeleteAnswerResponse> {

    private long activityId;
    private long feedId;
    /**
     * Not part of the request; it is copied into the result so the caller can match the response
     * to its feed.
     */
    private String pFeedId;

    public DeleteAnswer(long act, long feed, String pFeed) {
        this.activityId = act;
        this.feedId = feed;
        this.pFeedId = pFeed;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopTaobaoIlifeActivityDeleteAnswerRequest request = new MtopTaobaoIlifeActivityDeleteAnswerRequest();
        request.activityId = activityId;
        request.feedId = feedId;
        return request;
    }

    @Override
    public DeleteAnswerResponse onApiResponse(int mtopRequestState, ApiResponse response, MtopResponse rawResponse) {
        DeleteAnswerResponse result = new DeleteAnswerResponse();
        result.setFeedId(pFeedId);
        // Only failure is marked here; for state 1 the result keeps whatever default
        // DeleteAnswerResponse gives, and the response bodies are not read.
        if (mtopRequestState != 1) {
            result.setResult(false);
        }
        return result;
    }
}
