/*
 * Describes one banner query for MtopServiceManager: the constructor stores type, city and paging
 * values, getTopObject copies them into a new request object, and onApiResponse turns the response
 * data into a BannerList or null.
 */
package com.alibaba.mobileim.gingko.model.banner;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 查询Banner
 */
public class QueryBanner implements MtopServiceManager.MTopBiz<BannerList> {
	
	private String type;
	private String city;
	private long page;
	private long pageSize;

	public QueryBanner(String type, String city, long page, long pageSize) {
		this.type = type;
		this.city = city;
		this.page = page;
		this.pageSize = pageSize;
	}

	@Override
	public IMTOPDataObject getTopObject() {
		// A new request is built on each call, so no request state is shared between calls.
		MtopTaobaoIlifeQueryBannerRequest topParameter = new MtopTaobaoIlifeQueryBannerRequest();
		topParameter.city = city;
		topParameter.page = page;
		topParameter.pageSize = pageSize;
		topParameter.type = type;
		return topParameter;
	}

	@Override
	public BannerList onApiResponse(int retCode, ApiResponse apiResponse, MtopResponse mtopResponse) {
		BannerList o = null;
		
		try {
			// Only a return code of 1 is parsed; any other code yields null.
			if (retCode == 1) {
				// If the data is null or the JSON does not match BannerList, the exception is
				// caught below, logged, and null is returned.
				o = JSONWrapper.fromJson(apiResponse.getData().toString(), BannerList.class);
			}
		} catch (Exception e) {
			WxLog.e("WxException", e.getMessage(), e);
		}
		// Callers must treat null as failure, whether from a non-1 code or a parse error.
		return o;
	}
}
