/*
 * Fetches a page of the user's questions for an activity and maps the JSON reply onto a
 * QueryQuestionsResponse through JSONUtil. The request carries the activity id, a lastTime marker,
 * the page size and the type from the constructor. The parsed response also keeps the reply text
 * itself through setContent.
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

class QueryMyQuestionsBiz implements MtopServiceManager.MTopBiz<QueryQuestionsResponse> {
	private long activityId;
	/**
	 * These initial values never reach a request, because the only constructor overwrites all four
	 * fields.
	 */
	private int pageSize = 10;
	private long lastTime = 1l;
	private int type;

	public QueryMyQuestionsBiz(long activityId, long lastTime, int pageSize,
			int type) {
		this.activityId = activityId;
		this.lastTime = lastTime;
		this.pageSize = pageSize;
		this.type = type;
	}

	@Override
	public IMTOPDataObject getTopObject() {
		MtopTaobaoIlifeActivityMyQuestionsQueryRequest request = new MtopTaobaoIlifeActivityMyQuestionsQueryRequest();
		request.activityId = activityId;
		request.lastTime = lastTime;
		request.pageSize = pageSize;
		request.type = type;
		return request;
	}

	@Override
	public QueryQuestionsResponse onApiResponse(int what, ApiResponse response,
			MtopResponse target) {
		// Anything other than a what of 1 with a non-null response returns null.
		if (what == 1 && response != null) {
			if (response != null && null == response.getData()) {
				return null;
			}
			String jsonStr = (String) response.getData();
			JSONObject json = null;
			try {
				// Parsing and re-serializing through JSONObject normalizes the text. An invalid
				// payload throws, and the method ends at the final return null.
				json = new JSONObject(jsonStr);
				if (json == null) {
					return null;
				}
				String s = json.toString();
				QueryQuestionsResponse queryQuestionsResponse = JSONUtil.make(s,
								QueryQuestionsResponse.class);
				if(queryQuestionsResponse!=null){
					// The normalized JSON string is stored so the reply text stays available
					// beside the typed fields.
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
