/*
 * Requests a page of questions for an activity, filtered by servant id and type, and parses the
 * reply into a QueryQuestionsResponse. getTopObject copies the five constructor values into the
 * request. onApiResponse parses the JSON text through JSONUtil and attaches that text to the
 * result.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionsResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.utility.JSONUtil;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题列表
 * */
class QueryQuestions implements MtopServiceManager.MTopBiz<QueryQuestionsResponse> {
	private long activityId;
	private int pageSize;
	/**
	 * This field is public, so it can be changed after construction. getTopObject reads its value
	 * at call time.
	 */
	public long servantId = 0l;
	private int type = 0;
	private int page;

	public QueryQuestions(long activityId, long servantId, int page,
			int pageSize, int type) {
		this.activityId = activityId;
		this.pageSize = pageSize;
		this.type = type;
		this.servantId = servantId;
		this.page = page;
	}

	@Override
	public IMTOPDataObject getTopObject() {
		// A new request is built on each call from the current field values.
		MtopTaobaoIlifeActivityQueryQuestionsRequest request = new MtopTaobaoIlifeActivityQueryQuestionsRequest();
		request.activityId = activityId;
		request.pageSize = pageSize;
		request.type = type;
		request.servantId = servantId;
		request.page = page;
		return request;
	}

	@Override
	public QueryQuestionsResponse onApiResponse(int what, ApiResponse response,
			MtopResponse target) {
		// Parsing happens only when what is 1 and a response exists. Otherwise the method returns
		// null.
		if (what == 1 && response != null) {
			if (response != null && null == response.getData()) {
				return null;
			}
			String jsonStr = (String) response.getData();
			JSONObject json = null;
			try {
				// Invalid JSON throws JSONException, which is logged, and the method returns null.
				json = new JSONObject(jsonStr);
				if (json == null) {
					return null;
				}
				// The re-serialized string is both the parser input and the content stored on the
				// result, so the two always match.
				String s = json.toString();
				QueryQuestionsResponse queryQuestionsResponse = JSONUtil.make(s,
								QueryQuestionsResponse.class);
				if(queryQuestionsResponse!=null){
					queryQuestionsResponse.setContent(s);
				}
				return queryQuestionsResponse;
			} catch (JSONException e) {
				WxLog.e("test", e.getMessage(),e);
			}
		}
		return null;
	}

}
