/*
 * Loads one activity's detail: getTopObject builds a request for the stored activityId with type
 * fixed at 1, and onApiResponse reads the response string as JSON. With a "data" object, that
 * object is mapped to ActivityDetail and its own JSON text kept on it; otherwise an ActivityDetail
 * carrying only the "error" string is returned.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActivityDetail;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.utility.JSONUtil;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONException;
import org.json.JSONObject;

class QueryIlifeActivityDetail implements MtopServiceManager.MTopBiz<ActivityDetail> {
	public QueryIlifeActivityDetail(long activityId) {
		super();
		this.activityId = activityId;
	}

	private long activityId;

	@Override
	public IMTOPDataObject getTopObject() {
		MtopTaobaoIlifeActivityDetailRequest request = new MtopTaobaoIlifeActivityDetailRequest();
		request.activityId = activityId;
		request.type = 1;
		return request;
	}

	@Override
	public ActivityDetail onApiResponse(int code, ApiResponse apiResponse,
			MtopResponse mtopResponse) {
		ActivityDetail activityDetail = null;
		if (code == 1) {
			String result = (String) apiResponse.getData();
			JSONObject jsonObject =null;
			try {
				jsonObject = new JSONObject(result);
				JSONObject datas = jsonObject.optJSONObject("data");
				if (datas != null) {
					activityDetail=JSONUtil.make(datas.toString(), ActivityDetail.class);
					if(activityDetail!=null){
						activityDetail.setContentStr(datas.toString());
					}
					
				} else {
					// optString gives an empty string when "error" is absent, so a body like
					// {"error":"x"} yields an ActivityDetail whose error is "x", and {} yields one
					// with an empty error.
					String error=jsonObject.optString("error");
					activityDetail=new ActivityDetail();
					activityDetail.setError(error);
				}
				
			} catch (JSONException e) {
				WxLog.e("test", e.getMessage(), e);
				// Unparsable JSON returns null, the same result as a code other than 1.
				return null;
			}

		}
		return activityDetail;
	}

}
