/*
 * Asks a new question in an activity over mtop and converts the reply into a QueryQuestionItem.
 * getTopObject builds the request from the activity id and text captured by the constructor, and
 * onApiResponse reads the outcome after MtopServiceManager has run the call. State 1 maps the JSON
 * data object into the item; any other state creates an item carrying just the error code from the
 * first ret entry, or returns null when there is none.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionItem;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.utility.JSONUtil;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONException;
import org.json.JSONObject;

class AskQuestion implements MtopServiceManager.MTopBiz<QueryQuestionItem> {

    private long activityId;
    private String content;

    public AskQuestion(long act, String con) {
        this.activityId = act;
        this.content = con;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopTaobaoIlifeActivityAskQuestionRequest request = new MtopTaobaoIlifeActivityAskQuestionRequest();
        request.activityId = activityId;
        request.content = content;
        return request;
    }

    @Override
    public QueryQuestionItem onApiResponse(int mtopRequestState, ApiResponse response, MtopResponse rawResponse) {
        QueryQuestionItem result = null;
        // state 1: request succeeded
        if (mtopRequestState == 1) {
            try {
                if (response != null && response.getData() != null) {
                    String resultStr = (String) response.getData();
                    JSONObject jobj = new JSONObject(resultStr);
                    if (jobj != null) {
                        // A body that is not a JSON object throws and is logged, and a body
                        // without a data object is skipped; both cases return null.
                        JSONObject data = jobj.optJSONObject("data");
                        if (data != null) {
                            result = JSONUtil.make(data.toString(), QueryQuestionItem.class);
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
                        String[] errorRets = errorMsg.split("::");
                        if (errorRets == null || errorRets.length < 2)
                            return null;
                        // From a ret entry such as X::abcde the second part abcde is taken and its
                        // last two characters are cut, giving abc; parts of two characters or
                        // fewer are kept whole, and an entry with no second part returns null.
                        String ret = errorRets[1];

                        result = new QueryQuestionItem();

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
