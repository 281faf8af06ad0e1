/*
 * Requests one page of a servant's activity list and maps the JSON reply onto a
 * ServantActListResponse through JSONUtil. getTopObject puts the constructor's servant id, page
 * and page size into each new request it builds.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.servantActList.ServantActListResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.utility.JSONUtil;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

class ServantActListBiz implements MtopServiceManager.MTopBiz<ServantActListResponse> {
	private long servantId;
	/**
	 * The defaults 1 and 10 are always replaced by the only constructor, so callers supply the
	 * values actually sent.
	 */
	private int page = 1;
	private int pageSize = 10;

	public ServantActListBiz(long servantId, int page, int pageSize) {
		this.servantId = servantId;
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
	public IMTOPDataObject getTopObject() {
		MtopTaobaoIlifeActivityServantlistByBuyerRequest request = new MtopTaobaoIlifeActivityServantlistByBuyerRequest();
		request.servantId = servantId;
		request.page = page;
		request.pageSize = pageSize;
		return request;
	}

	@Override
	public ServantActListResponse onApiResponse(int what, ApiResponse response,
			MtopResponse target) {
		// Only a what of 1 is parsed. A missing response or payload, or any other what, gives
		// null.
		if (what == 1) {
			if (response == null || null == response.getData()) {
				return null;
			}
			String jsonStr = (String) response.getData();
			// The parser's result is returned as it is, with no check and no extra fields.
			ServantActListResponse servantActListResponse = JSONUtil.make(jsonStr, ServantActListResponse.class);
			return servantActListResponse;
		}
		return null;
	}
}
