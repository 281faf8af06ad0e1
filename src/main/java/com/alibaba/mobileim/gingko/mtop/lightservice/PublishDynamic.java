/*
 * Publishes a blog post: the constructor stores content and attachment text, getTopObject copies
 * them into a new publish request, and onApiResponse passes the raw MtopResponse back unchanged.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

class PublishDynamic implements MtopServiceManager.MTopBiz<MtopResponse>{
	public PublishDynamic(String content, String attachMsg) {
		super();
		this.content = content;
		this.attachMsg = attachMsg;
	}
	private String content;
	private String attachMsg;
	
	@Override
	public IMTOPDataObject getTopObject() {
		MtopTaobaoIlifeSnsBlogPublishRequest request=new MtopTaobaoIlifeSnsBlogPublishRequest();
		request.content=content;
		request.attachMsg=attachMsg;
		return request;
	}

	@Override
	public MtopResponse onApiResponse(int code, ApiResponse apiResponse,
			MtopResponse mtopResponse) {
		// The code is not checked here, so callers must inspect the MtopResponse to tell success
		// from failure.
		return mtopResponse;
	}

}
