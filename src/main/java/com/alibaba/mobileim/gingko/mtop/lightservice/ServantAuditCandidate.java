/*
 * Submits an audit decision of a given type for a set of trade record ids and reduces the reply to
 * a string. onApiResponse returns "SUCCESS" when the reply body has no error key. When it has one,
 * the method returns the text after "::" in the first ret entry. In every other case it returns
 * "FAILURE".
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ServantAuditCandidate implements MtopServiceManager.MTopBiz<String> {
	/**
	 * Sent unchanged as one string, so any separator between ids is left to the caller.
	 */
	private String tradeRecordIds;
	private long type;

	/*
	 * 构造函数
	 */
	public ServantAuditCandidate(String tradeRecordIds, long type) {
		this.tradeRecordIds = tradeRecordIds;
		this.type = type;
	}

	@Override
	public IMTOPDataObject getTopObject() {
		MtopTaobaoIlifeArtistCandidateAuditRequest request = new MtopTaobaoIlifeArtistCandidateAuditRequest();
		request.tradeRecordIds = tradeRecordIds;
		request.type = type;
		return request;
	}

	@Override
	public String onApiResponse(int what, ApiResponse response,
			MtopResponse target) {
		if (what == 1) {
			try {
				JSONObject jsonObject = new JSONObject(response.getData()
						.toString());
				// Only the presence of the error key matters. Its value is not read.
				if (jsonObject.has("error")) {
					// The first ret element is itself parsed as a JSON array. If that text is not
					// a JSON array, the exception falls through to FAILURE.
					JSONArray jsonAry = new JSONArray((String) response.getRet().get(0));
					// Example: if the array's first item is "E01::no permission", the result is
					// "no permission". An item without "::" gives FAILURE.
					String str = jsonAry.optString(0);
					// the readable message follows the "::" separator
					if (str.contains("::")) {
						return str.substring(str.indexOf("::") + 2);
					} else {
						return "FAILURE";
					}
				} else {
					return "SUCCESS";
				}
			} catch (JSONException e) {

			}
		}
		// Reached when what is not 1, or when any of the JSON parsing above fails.
		return "FAILURE";
	}


}
