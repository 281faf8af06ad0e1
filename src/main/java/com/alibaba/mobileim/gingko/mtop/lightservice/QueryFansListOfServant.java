/*
 * Fetches a page of an artist's fans and caches the first page. getTopObject copies page, pageSize
 * and artistId into a new request; for code 1, onApiResponse maps the data to ArtistFans and posts
 * a job to the database handler that, when page is 1, replaces the stored fans list with the raw
 * JSON. The parsed result is returned at once, without waiting for that job.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.lightservice.lsFansListOfServant;
import com.alibaba.mobileim.gingko.model.lightservice.lsFansListOfServantDao;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.artsitfans.ArtistFans;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

class QueryFansListOfServant implements MtopServiceManager.MTopBiz<ArtistFans> {
	/**
	 * These defaults are always overwritten, since the only constructor sets all three fields.
	 */
	private long page = 1;
	private long pageSize = 10;
	private long artistId;

	public QueryFansListOfServant(long page, long pageSize, long artistId) {
		super();
		this.page = page;
		this.pageSize = pageSize;
		this.artistId = artistId;
	}

	@Override
	public IMTOPDataObject getTopObject() {
		MtopTaobaoIlifeArtistGetMyFansRequest request = new MtopTaobaoIlifeArtistGetMyFansRequest();
		request.page = page;
		request.pageSize = pageSize;
		request.artistId = artistId;
		return request;
	}

	@Override
	public ArtistFans onApiResponse(int code, final ApiResponse apiResponse, MtopResponse mtopResponse) {
		ArtistFans artistFans = null;
		if (code == 1) {
			artistFans = JSONWrapper.fromJson(apiResponse.getData()
					.toString(), ArtistFans.class);
			//只把首页数据存入数据库
			DataBaseUtils.getHandler().post(new Runnable() {				
				@Override
				public void run() {
					if (page == 1) {
						LightServiceManager addlsm = WangXinApi.getInstance().getAccount().getLightServiceManager();
						lsFansListOfServantDao daoOfActivity = addlsm.getDaoSession().getLsFansListOfServantDao();
						// Earlier cached rows are cleared before the new first page is written, so
						// stale pages from a previous load do not linger.
						daoOfActivity.deleteAll();	
						
						lsFansListOfServant servant = new lsFansListOfServant();
						// The row is keyed by the logged-in user's id from the manager, not by
						// artistId.
						servant.setServantId(String.valueOf(addlsm.getUserId()));
						// The raw response JSON is stored, not the parsed ArtistFans, so reading
						// the cache needs the same mapping again.
						servant.setFirstPageDetail(apiResponse.getData().toString());
						daoOfActivity.insertOrReplace(servant);
					}
				}
			});
		}
		return artistFans;
	}

}
