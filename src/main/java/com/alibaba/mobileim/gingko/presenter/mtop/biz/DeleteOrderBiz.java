/*
 * Asks the order service to delete one order, identified by orderNo, and returns the parsed
 * OrderOpResult. The result is null whenever mrsp is null, the API call did not succeed, or the
 * data cannot be parsed.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.biz;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.order.OrderOpResult;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopOrderDoOpRequest;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

public class DeleteOrderBiz implements MtopServiceManager.MTopBiz<OrderOpResult> {
	private static final String TAG="DeleteOrderBiz";
	private String orderNo;
	public DeleteOrderBiz(String orderNo){
		this.orderNo=orderNo;
	}
	@Override
	public IMTOPDataObject getTopObject() {
		MtopOrderDoOpRequest req=new MtopOrderDoOpRequest();
		req.setOrderId(orderNo);
		// The operation code on this shared request type selects deletion, and archiving is
		// switched off alongside it.
		req.setCode("delOrder");
		req.setArchive(false);
		return req;
	}
	@Override
	public OrderOpResult onApiResponse(int code, ApiResponse rsp, MtopResponse mrsp) {
		OrderOpResult result=null;
		if(mrsp!=null&&mrsp.isApiSuccess()) {
			try {
				result = JSONWrapper.fromJson(mrsp.getDataJsonObject().toString(), OrderOpResult.class);
			}catch (Exception e){
				// Only the response is logged, not the exception, so the log shows what arrived
				// but not why parsing failed.
				WxLog.d(TAG,"onApiResponse: "+mrsp);
			}
		}
		return result;
	}
}
