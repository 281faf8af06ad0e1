/*
 * Submits a URL string as the content of a barcode search request and parses a successful reply
 * into DBarCodeResult; a failed call returns null.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.biz;

import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.datamodel.DBarCodeResult;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopEtaoDbarcodeSearchRequest;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class JudgeSafeUrlBiz implements MtopServiceManager.MTopBiz<DBarCodeResult> {
	private String url;
    public JudgeSafeUrlBiz(String url) {
		super();
		this.url = url;
	}

	@Override
    public IMTOPDataObject getTopObject() {
		MtopEtaoDbarcodeSearchRequest request=new MtopEtaoDbarcodeSearchRequest();
		request.content = url;
		return request;
    }
    
	@Override
	public DBarCodeResult onApiResponse(int code, ApiResponse rsp,MtopResponse mrsp) {
		// Parsing is not wrapped in try/catch, so exceptions from JSONWrapper propagate to the
		// caller.
		if(mrsp.isApiSuccess()) {
			return  JSONWrapper.fromJson(mrsp.getDataJsonObject().toString(),DBarCodeResult.class);
		}
		return null;
	}

}
