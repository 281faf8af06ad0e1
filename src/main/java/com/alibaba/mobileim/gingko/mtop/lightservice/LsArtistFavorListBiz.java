/*
 * Requests one page of followed artists and wraps the reply in an LsArtistFavorList, in the same
 * way as the favorite activity list request.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.model.lightservice.LsArtistFavorList;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 关注的艺人列表
 */
class LsArtistFavorListBiz implements MtopServiceManager.MTopBiz<LsArtistFavorList> {
	private int mPage;
	private int mPageSize;

	public LsArtistFavorListBiz(int page, int pageSize) {
		mPage = page;
		mPageSize = pageSize;
}

	public IMTOPDataObject getTopObject() {

		MtopTaobaoIlifeArtistFavorListRequest api = new MtopTaobaoIlifeArtistFavorListRequest();
		api.setPage(mPage);
		api.setPageSize(mPageSize);
		return api;
	}

	public LsArtistFavorList onApiResponse(int errCode, ApiResponse data, MtopResponse response) {
		LsArtistFavorList list = null;

		// Only errCode 1 builds a list carrying the raw JSON string and the requested page and
		// page size, so the caller can tell which page it holds; other codes give null.
		switch(errCode) {
			case 1:
				list = new LsArtistFavorList();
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
