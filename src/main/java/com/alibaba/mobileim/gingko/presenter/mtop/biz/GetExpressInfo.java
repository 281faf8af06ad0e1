/*
 * Requests the trace for one mail number and deserializes a successful reply into
 * MailTraceWrapper, returning null when the call did not succeed.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.biz;

import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.datamodel.MailTraceWrapper;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopEtaoKakaMailtraceRequest;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 获取物流信息
 */
public class GetExpressInfo implements MtopServiceManager.MTopBiz<MailTraceWrapper>{
	private String mailNo;

	public GetExpressInfo(String mailNo) {
		this.mailNo = mailNo;
	}

	@Override
	public IMTOPDataObject getTopObject() {
		MtopEtaoKakaMailtraceRequest request = new MtopEtaoKakaMailtraceRequest();
		request.mailNo = mailNo;
		return request;
	}

	@Override
	public MailTraceWrapper onApiResponse(int code, ApiResponse rsp,MtopResponse mrsp) {
		// Parsing runs outside any try/catch, so an exception thrown by JSONWrapper propagates to
		// the caller.
		if(mrsp.isApiSuccess()) {
			return  JSONWrapper.fromJson(mrsp.getDataJsonObject().toString(),MailTraceWrapper.class);
		}
		return null;
	}

}
