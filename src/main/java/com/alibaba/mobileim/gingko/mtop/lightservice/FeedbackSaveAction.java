/*
 * Builds a request that submits feedback for an activity and trade record, and turns the reply
 * into an MTopResult<Boolean>. getTopObject copies the four constructor values into the request.
 * onApiResponse starts the result code from resultType and takes the message from the raw response
 * unless resultType is 1. When it is 1, it reads the "data" boolean, and an "error" key turns the
 * result into a failure with a readable message.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.MTopResult;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FeedbackSaveAction implements MtopServiceManager.MTopBiz<MTopResult<Boolean>> {

	private long activityId;
	private long servantId;
	private long tradeRecordId;
	private String feedback;

	public FeedbackSaveAction(long servantId, long activityID, String comment,
			long recordId) {
		this.activityId = activityID;
		this.servantId = servantId;
		this.feedback = comment;
		this.tradeRecordId = recordId;
	}

	@Override
	public IMTOPDataObject getTopObject() {
		MtopTaobaoIlifeActivityCommentRequest request = new MtopTaobaoIlifeActivityCommentRequest();
		request.activityId = activityId;
		request.servantId = servantId;
		request.feedback = feedback;
		request.tradeRecordId = tradeRecordId;
		return request;
	}

	@Override
	public MTopResult<Boolean> onApiResponse(int resultType,
			ApiResponse apiResult, MtopResponse response) {
		MTopResult<Boolean> result = new MTopResult<Boolean>();
		result.code = resultType;
		// Any resultType other than 1 reads the message from the raw MtopResponse, so response
		// must be non-null on that path.
		if (resultType != 1) {
			result.message = response.getRetMsg();
		} else {
			String dataJson = (String) apiResult.getData();
			try {
				JSONObject jsonObject = new JSONObject(dataJson);
				if (jsonObject.has("data")) {
					result.data = jsonObject.getBoolean("data");
				}
				if (jsonObject.has("error")) {
					// An "error" key forces code 0 even when a "data" boolean was already read
					// above.
					result.code = 0;
					// the first ret entry has the form "CODE::message"
					JSONArray jsonArray = new JSONArray((String) apiResult.getRet()
							.get(0));
					String retString = jsonArray.optString(0);
					if (retString.contains("::")) {
						// The message is the text after the first "::"; for "E01::Bad input",
						// indexOf gives 3 and substring(5) yields "Bad input".
						result.message = retString.substring(retString
								.indexOf("::") + 2);
					}
					// With no "::" or nothing after it, the message falls back to the text
					// MTopErrorInfo maps the error code to, or to the raw error code.
					if (TextUtils.isEmpty(result.message)) {
						String error = jsonObject.getString("error");
						result.message = MTopErrorInfo.getErrorInfo(error) != null ? MTopErrorInfo
								.getErrorInfo(error) : error;
					}

				}
			} catch (JSONException e) {
				// A parse failure keeps whatever code was set at that point, so a malformed body
				// can still carry code 1, with the exception text as message.
				result.message = e.getMessage();
			}
		}
		return result;
	}

}
