/*
 * Fetches one page of activity feedback over MTOP: getTopObject copies activityId, page, servantId
 * and pageSize into the request, and onApiResponse maps the reply JSON onto FeedbackResponse
 * through JSONUtil.make, or returns null when ret is not 1.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.utility.JSONUtil;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

class QueryIlifeFeedbackList implements MtopServiceManager.MTopBiz<FeedbackResponse> {
	public long activityId = 0;
	public long page = 0;
	public long servantId = 0;
	public long pageSize = 0;

	public QueryIlifeFeedbackList(long activityId, long page, long servantId,
			long pageSize) {
		this.activityId = activityId;
		this.page = page;
		this.servantId = servantId;
		this.pageSize = pageSize;
	}

	@Override
	public IMTOPDataObject getTopObject() {
		MtopTaobaoIlifeFeedbackListRequest object = new MtopTaobaoIlifeFeedbackListRequest();
		object.activityId = activityId;
		object.page = page;
		object.servantId = servantId;
		object.pageSize = pageSize;
		return object;
	}

	@Override
	public FeedbackResponse onApiResponse(int ret, final ApiResponse rsp,
			MtopResponse response) {
		if (ret != 1) {
			return null;
		}
		// The payload is cast to String, so it must arrive as raw JSON text; nothing from this
		// reply is cached.
		FeedbackResponse resp = JSONUtil.make((String) rsp.getData(),
				FeedbackResponse.class);

		return resp;
	}

}
