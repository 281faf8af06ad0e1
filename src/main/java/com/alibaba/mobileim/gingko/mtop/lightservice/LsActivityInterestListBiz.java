/*
 * Builds the request for one page of favorite activities and turns the reply into an
 * LsActInterestList. getTopObject supplies the request object, and onApiResponse converts what
 * comes back.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.model.lightservice.LsActInterestList;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 感兴趣的活动列表
 */
class LsActivityInterestListBiz implements MtopServiceManager.MTopBiz<LsActInterestList> {
	private int mPage;
	private int mPageSize;

	public LsActivityInterestListBiz(int page, int pageSize) {
		mPage = page;
		mPageSize = pageSize;
}

	public IMTOPDataObject getTopObject() {

		MtopTaobaoIlifeActivityFavorListRequest api = new MtopTaobaoIlifeActivityFavorListRequest();
		api.page = mPage;
		api.pageSize = mPageSize;
		return api;
	}

	public LsActInterestList onApiResponse(int errCode, ApiResponse data, MtopResponse response) {
		LsActInterestList list = null;

		// Only errCode 1 yields a list, holding the raw response data as a JSON string plus the
		// page and page size it was requested with; any other code returns null.
		switch(errCode) {
			case 1:
				list = new LsActInterestList();
				list.setJsonDetail((String) data.getData());
				list.mPage = mPage;
				list.mPageSize = mPageSize;
				break;
			default:
				break;
		}
		return list;
	}
}
