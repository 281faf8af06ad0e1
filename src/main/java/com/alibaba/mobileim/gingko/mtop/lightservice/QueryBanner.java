/*
 * Fetches a page of banners: the constructor stores type, city, page and pageSize, getTopObject
 * copies all four into a new banner request on each call, and onApiResponse maps the response data
 * to a BannerList.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.banner.BannerList;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

class QueryBanner implements MtopServiceManager.MTopBiz<BannerList>{
	public QueryBanner(String type, String city, long page, long pageSize) {
		super();
		this.type = type;
		this.city = city;
		this.page = page;
		this.pageSize = pageSize;
	}
	private String type;
	private String city;
	private long page;
	private long pageSize;
	
	@Override
	public IMTOPDataObject getTopObject() {
		MtopTaobaoIlifeQueryBannerRequest request = new MtopTaobaoIlifeQueryBannerRequest();
		request.city = city;
		request.page = page;
		request.pageSize = pageSize;
		request.type = type;
		return request;
	}

	@Override
	public BannerList onApiResponse(int code, ApiResponse apiResponse,
			MtopResponse mtopResponse) {
		BannerList responseObj = null;
		try {
			// Only code 1 is parsed; for any other code the result stays null.
			if(code==1){
			String result =apiResponse.getData().toString();
			responseObj = JSONWrapper.fromJson(result, BannerList.class);
			}
		} catch (Exception e) {
			// Any exception while reading or mapping the data, such as null data failing on
			// toString, is logged here and null is returned, as with a failed code.
			WxLog.e("WxException", e.getMessage(), e);
		}
		
		return responseObj;
	}

}
