/*
 * Edits an existing answer in an activity over mtop and converts the reply into a
 * QueryQuestionReply. The request carries the activity id, answer id and new text given to the
 * constructor. onApiResponse first looks for a server error code on failed calls and returns as
 * soon as a ret list is present; otherwise it falls through to parsing the data object, the same
 * path a successful call takes.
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

class EditAnswer implements MtopServiceManager.MTopBiz<QueryQuestionReply> {

    private long activityId;
    private long answerId;
    private String content;

    public EditAnswer(long act, long answerId, String con) {
        this.activityId = act;
        this.answerId = answerId;
        this.content = con;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopTaobaoIlifeActivityEditAnswerRequest request = new MtopTaobaoIlifeActivityEditAnswerRequest();
        request.activityId = activityId;
        request.answerId = answerId;
        request.content = content;
        return request;
    }

    @Override
    public QueryQuestionReply onApiResponse(int mtopRequestState, ApiResponse response, MtopResponse rawResponse) {
        QueryQuestionReply result = null;
        // state 1: request succeeded; a failure without error codes still tries to parse the data
        if (mtopRequestState != 1 && response != null) {
            List<String> sets = response.getRet();

            if (null != sets && sets.size() > 0) {

                // Only the first ret entry counts; if it is empty the method returns null here
                // without trying the data.
                String errorMsg = sets.get(0);
                if (!TextUtils.isEmpty(errorMsg)) {
                    String[] errorRets = errorMsg.split("::");
                    if (errorRets == null || errorRets.length < 2)
                        return null;
                    // The code is the second ::-separated part, with its last two characters
                    // removed when it is longer than two, so Y::okay becomes ok.
                    String ret = errorRets[1];

                    result = new QueryQuestionReply();

                    if (ret.length() > 2) {
                        result.setErrorRet(ret.substring(0, ret.length() - 2));
                    } else {
                        result.setErrorRet(ret);
                    }

                }
                return result;
            }
        }
        // This is reached on success, or on a failure with no ret list; a missing response or body
        // gives null.
        if (response == null || response.getData() == null) {
            return null;
        }
        String resultStr = (String) response.getData();
        try {
            JSONObject jobj = new JSONObject(resultStr);
            if (jobj != null) {
                JSONObject data = jobj.optJSONObject("data");
                if (data != null) {
                    result = JSONUtil.make(data.toString(), QueryQuestionReply.class);
                }
            }
        } catch (JSONException e) {
            // A body that is not a JSON object is logged and the method returns null.
            WxLog.e("test", e.getMessage(), e);
        }

        return result;
    }
}
