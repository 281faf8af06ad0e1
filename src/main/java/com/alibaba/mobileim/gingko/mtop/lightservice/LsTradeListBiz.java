/*
 * Fetches one page of the user's trade list. The page number and page size are sent in the request
 * and copied onto the result, which holds the reply's raw JSON text for later parsing.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.model.lightservice.LsActEnrollList;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

class LsTradeListBiz implements MtopServiceManager.MTopBiz<LsActEnrollList> {

	private int mPage;
	private int mPageSize;

	/**
	 * @param mPage     页号
	 * @param mPageSize 页内数量
	 */
	public LsTradeListBiz(int mPage, int mPageSize) {
		this.mPage = mPage;
		this.mPageSize = mPageSize;
	}

	@Override
	public IMTOPDataObject getTopObject() {
		MtopTaobaoIlifeTradeListRequest request = new MtopTaobaoIlifeTradeListRequest();

		request.page = mPage;
		request.pageSize = mPageSize;
		return request;
	}

	@Override
	public LsActEnrollList onApiResponse(int code, ApiResponse apiResponse, MtopResponse mtopResult) {
		LsActEnrollList actList = null;
		// Any code other than 1 gives null.
		if (code != 1) {
			return actList;
		}
		actList = new LsActEnrollList();
		String params = (String) apiResponse.getData();

		// The data text is stored unparsed. mPage and mPageSize are copied so the receiver knows
		// which page it holds, for example page 2 with size 20.
		actList.setJsonDetail(params);
		actList.mPage = mPage;
		actList.mPageSize = mPageSize;
		return actList;
	}

}
