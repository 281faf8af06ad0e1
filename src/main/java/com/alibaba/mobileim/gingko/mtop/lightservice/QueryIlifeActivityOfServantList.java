/*
 * Fetches a page of activities for a servant and caches the first page. getTopObject copies
 * servantId, page and pageSize into a new request and always sets isAdmin; for code 1,
 * onApiResponse maps the response string to ServantActListResponse and posts a database job that,
 * for page 1, replaces the stored list with the raw JSON. Any other code returns null without
 * touching the cache.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.lightservice.lsActivityListOfServant;
import com.alibaba.mobileim.gingko.model.lightservice.lsActivityListOfServantDao;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.servantActList.ServantActListResponse;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

class QueryIlifeActivityOfServantList implements
		MtopServiceManager.MTopBiz<ServantActListResponse> {
	public QueryIlifeActivityOfServantList(long servantId, long page, long pageSize) {
		super();
		this.servantId = servantId;
		this.page = page;
		this.pageSize = pageSize;
	}

	/**
	 * These fields are public and mutable, and the posted job reads page and servantId only when
	 * it runs, so changing them after onApiResponse changes what gets cached.
	 */
	public long page = 0;
	public long servantId = 0;
	public long pageSize = 0;

	@Override
	public IMTOPDataObject getTopObject() {
		MtopTaobaoIlifeActivityServantlistRequest request = new MtopTaobaoIlifeActivityServantlistRequest();
		request.servantId = servantId;
		request.isAdmin = true;
		request.page = page;
		request.pageSize = pageSize;
		return request;
	}

	@Override
	public ServantActListResponse onApiResponse(int code,
			ApiResponse apiResponse, MtopResponse mtopResponse) {

		ServantActListResponse servantActListResponse = null;
		if (code == 1) {			
			final String result = (String) apiResponse.getData();
			servantActListResponse = JSONWrapper.fromJson(result,
					ServantActListResponse.class);			
			
			DataBaseUtils.getHandler().post(new Runnable() {				
				@Override
				public void run() {
					if (page == 1) {
						LightServiceManager addlsm = WangXinApi.getInstance().getAccount().getLightServiceManager();
						// With no manager or DAO session the first page is simply not cached,
						// while the parsed result is still returned.
						if(addlsm != null && addlsm.getDaoSession() != null) {
							lsActivityListOfServantDao daoOfActivity = addlsm.getDaoSession().getLsActivityListOfServantDao();
							daoOfActivity.deleteAll();	
							lsActivityListOfServant servant = new lsActivityListOfServant();
							// Unlike the fans cache, the row is keyed by the requested servantId.
							servant.setServantId(String.valueOf(servantId));
							servant.setFirstPageDetail(result);
							daoOfActivity.insertOrReplace(servant);
						}
					}
				}
			});
		}
		return servantActListResponse;
	}
}
