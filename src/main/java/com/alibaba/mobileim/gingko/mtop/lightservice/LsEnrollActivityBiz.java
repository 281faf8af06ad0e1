/*
 * Enrolls the user in an activity. The EnrollActivity is serialized to JSON text and sent as the
 * buyer string, and onApiResponse parses the reply into an EnrollResponse holding a Data part.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.enrollactivity.Data;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.enrollactivity.EnrollActivity;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.enrollactivity.EnrollResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LsEnrollActivityBiz implements MtopServiceManager.MTopBiz<EnrollResponse> {

	String mData;
	
	public LsEnrollActivityBiz(EnrollActivity enrollActivity) {
		mData = JSON.toJSON(enrollActivity).toString();
	}
	
	@Override
	public IMTOPDataObject getTopObject() {
		MtopTaobaoIlifeActivityEnrollRequest request = new MtopTaobaoIlifeActivityEnrollRequest();
		request.setBuyerVOStr(mData);
		
		return request;
	}

	@Override
	public EnrollResponse onApiResponse(int code, ApiResponse apiResponse,
			MtopResponse mtopResult) {
		EnrollResponse response = null;
		
		// A failed code or a missing ApiResponse gives null. A parse failure later still returns a
		// non-null response, so callers must check both the response and its data.
		if (code != 1 || apiResponse == null) {
			return null;
		}
		
		response = new EnrollResponse();
		Data data = new Data();
		String jsonData = (String)apiResponse.getData();
		try {
			JSONObject object = new JSONObject(jsonData);
			// An "error" key marks a rejected enrollment. The readable message comes from the
			// first ret entry, which is itself JSON array text whose first element holds the
			// message.
			if (object.has("error")) {
				response.setError(object.getString("error"));
	            JSONArray jsonArray = new JSONArray((String) apiResponse.getRet().get(0));
	            String errorInfo = (String) jsonArray.get(0);
                int resultInt = errorInfo.indexOf("::");
                // "E::full" becomes "full". Without "::", indexOf gives -1 and the message is
                // kept whole.
                errorInfo = resultInt >= 0 ? errorInfo.substring(resultInt + 2) : errorInfo;
                response.setErrorInfo(errorInfo);
	        }
			// The "data" value is JSON text nested inside the outer object, so it is parsed a
			// second time. If this throws, setData is never reached and the response carries only
			// the error fields.
			object = new JSONObject(object.getString("data"));
			
			// Each key is optional, and an absent key leaves that Data field at its default.
			if (object.has("status")) {
				data.setStatus(object.getString("status"));
			}
			
			if (object.has("recordId")) {
				data.setRecordId(object.getString("recordId"));
			}
			
			// The server's enrollCount is stored through setAccessCount.
			if (object.has("enrollCount")) {
				data.setAccessCount(object.getString("enrollCount"));
			}
			
			if (object.has("maxNum")) {
				data.setMaxNum(object.optString("maxNum"));
			}
			
			if (object.has("paymentStatus")) {
				data.setPaymentStatus(object.optString("paymentStatus"));
			}
			
			if (object.has("wapPaymentUrl")) {
				data.setWapPaymentUrl(object.optString("wapPaymentUrl"));
			}
			
			if (object.has("wapPayCode")) {
				data.setWapPayCode(object.optString("wapPayCode"));
			}
			
			response.setData(data);
		} catch (JSONException e) {
			
		}
		
		return response;
	}

}
