/*
 * Posts an answer to a question in an activity over mtop and turns the reply into a
 * QueryQuestionReply. MtopServiceManager calls getTopObject to build the request from the three
 * values fixed at construction, then passes the request state and responses to onApiResponse. A
 * successful call yields the reply parsed from the data object; a failed one yields a reply
 * holding only an error code taken from the first ret entry; any other case yields null.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionReply;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.utility.JSONUtil;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONException;
import org.json.JSONObject;

class ActAnswer implements MtopServiceManager.MTopBiz<QueryQuestionReply> {

    private long activityId;
    private long questionId;
    private String content;

    public ActAnswer(long act, long question, String con) {
        this.activityId = act;
        this.questionId = question;
        this.content = con;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        // A new request is built on every call from the constructor values, so each send carries
        // the same activity, question and text.
        MtopTaobaoIlifeActivityAnswerRequest request = new MtopTaobaoIlifeActivityAnswerRequest();
        request.activityId = activityId;
        request.questionId = questionId;
        request.content = content;
        return request;
    }

    @Override
    public QueryQuestionReply onApiResponse(int mtopRequestState, ApiResponse response, MtopResponse rawResponse) {

        QueryQuestionReply result = null;
        // state 1: request succeeded
        if (mtopRequestState == 1) {
            try {
                if (response != null && response.getData() != null) {
                    String resultStr = (String) response.getData();
                    JSONObject jobj = new JSONObject(resultStr);
                    if (jobj != null) {
                        // Only the nested data object is mapped; a body without it, or a parse
                        // failure logged below, leaves the result null.
                        JSONObject data = jobj.optJSONObject("data");
                        if (data != null) {
                            result = JSONUtil.make(data.toString(), QueryQuestionReply.class);
                        }
                    }
                }
            } catch (JSONException e) {
                WxLog.e("test", e.getMessage(), e);
            }
        } else {
            if (response != null) {
                List<String> sets = response.getRet();

                if (null != sets && sets.size() > 0) {

                    String errorMsg = sets.get(0);
                    if (!TextUtils.isEmpty(errorMsg)) {
                        // The error code is the second ::-separated part, minus its last two
                        // characters when it is longer than two: X::abcde gives abcde and then
                        // abc, while X::ab stays ab. X:: splits into one element because trailing
                        // empty strings are dropped, so null is returned.
                        String[] errorRets = errorMsg.split("::");
                        if (errorRets == null || errorRets.length < 2)
                            return null;
                        String ret = errorRets[1];

                        result = new QueryQuestionReply();

                        if (ret.length() > 2) {
                            result.setErrorRet(ret.substring(0, ret.length() - 2));
                        } else {
                            result.setErrorRet(ret);
                        }
                    }
                }
            }
        }

        return result;
    }
}
