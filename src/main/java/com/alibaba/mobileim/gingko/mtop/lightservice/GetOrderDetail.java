/*
 * Requests the trade detail for one record id, unwraps the nested "data" object from the reply and
 * maps it to TradeDetail through JSONWrapper.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.TradeDetail;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONObject;

class GetOrderDetail implements MtopServiceManager.MTopBiz<TradeDetail> {

	private long orderId = 0;

	public GetOrderDetail(long orderId) {
		this.orderId = orderId;
	}

	@Override
	public IMTOPDataObject getTopObject() {
		MtopTaobaoIlifeTradeDetailRequest request = new MtopTaobaoIlifeTradeDetailRequest();
		// The constructor's orderId is sent as the request's recordId.
		request.recordId = orderId;
		return request;
	}

	@Override
	public TradeDetail onApiResponse(int resultType, ApiResponse apiResult,
			MtopResponse response) {
		TradeDetail result = null;
		// Returns null on non-success, a missing "data" object or any parse error; exceptions are
		// logged.
		if (resultType == 1) {
			String data = (String) apiResult.getData();
			try {
				JSONObject jsonObject = new JSONObject(data);
				// The payload sits under a nested "data" key; only that inner object is mapped,
				// and a missing key throws and yields null.
				jsonObject = jsonObject.getJSONObject("data");
				result = JSONWrapper.fromJson(jsonObject.toString(),
						TradeDetail.class);
			} catch (Exception e) {
				WxLog.w("GetOrderDetail", e);
			}
		}
		return result;
	}

}
