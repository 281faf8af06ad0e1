/*
 * Requests one page of the user's tribe list and converts the reply into a TribeList with
 * JSONWrapper. getTopObject copies the page and page size into the request. onApiResponse parses
 * the reply and returns null whenever it cannot.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.tribeList.TribeList;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

class QueryMyChattingGroupList implements
	MtopServiceManager.MTopBiz<TribeList> {
	
	private long page;
	private long pageSize;

	public QueryMyChattingGroupList(long page,long pageSize) {
		this.page = page;
		this.pageSize=pageSize;
	}

	
	/**
	 * A new request is built on each call, with page and pageSize passed unchanged as longs.
	 */
	public IMTOPDataObject getTopObject() {
		MtopTaobaoIlifeTribeListRequest request = new MtopTaobaoIlifeTribeListRequest();
		request.page = page;
		request.pageSize = pageSize;
		return request;
	}

	
	/**
	 * Gated on the SDK's success flag rather than on what; any parse failure is logged and
	 * gives null.
	 */
	public TribeList onApiResponse(int what, ApiResponse response,MtopResponse resp) {
		TribeList chattingGroup =null;
		// resp must be non-null, because isApiSuccess is called on it outside the try.
		if(resp.isApiSuccess()){
		try {
			// A null payload throws a NullPointerException at toString, which the broad catch
			// turns into a null result.
			chattingGroup = JSONWrapper.fromJson(response.getData().toString(), TribeList.class);
		} catch (Exception e) {
			WxLog.w("QueryMyChattingGroupList", e);
		}
		}
		return chattingGroup;
	}
}
