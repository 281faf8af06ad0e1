/*
 * Adapts one update call to the MTopBiz contract. The constructor fixes an activity id, a type and
 * an operator id, and getTopObject copies them into a new request object on each call.
 * onApiResponse turns the reply into a TribeMemberUpdateResponse that holds a success flag and, on
 * failure, an error message taken from the first ret entry.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.tribeList.TribeMemberUpdateResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

class TribeMemberUpdate implements MtopServiceManager.MTopBiz<TribeMemberUpdateResponse> {
	private long activityId;
	private int type;
	private long operatorId;

	public TribeMemberUpdate(long activityId, int type, long operatorId) {
		this.activityId = activityId;
		this.type = type;
		this.operatorId = operatorId;
	}

	@Override
	public IMTOPDataObject getTopObject() {
		MtopTaobaoIlifeTribeMemberUpdateRequest qryMsg = new MtopTaobaoIlifeTribeMemberUpdateRequest();
		qryMsg.activityId = activityId;
		qryMsg.type = type;
		qryMsg.operatorId = operatorId;
		return qryMsg;
	}

	@Override
	public TribeMemberUpdateResponse onApiResponse(final int code,
			final ApiResponse obj, final MtopResponse response) {
		TribeMemberUpdateResponse updateResponse = new TribeMemberUpdateResponse();
		// Only code 1 counts as success; any other code is a failure, even with no ApiResponse.
		if (code == 1) {
			updateResponse.setResult(true);
		} else{
			updateResponse.setResult(false);
			// obj is null-checked, so a failure that comes without an ApiResponse leaves the error
			// message unset instead of throwing.
			List<String> ret = obj != null ? obj.getRet() : null;
			if (ret != null && ret.size() > 0) {
				String error = ret.get(0);
				if(!TextUtils.isEmpty(error)){
					// ret entries look like "CODE::message"; the message part loses its last two characters
					String[] errs = error.split("::");
					// Example: "ERR::Tribe is full!!" splits to "ERR" and "Tribe is full!!" and
					// yields "Tribe is full". Text after a second "::" is dropped, and an entry
					// with no "::" sets no message.
					if(errs!= null && errs.length >= 2){
						String errorMsg = errs[1];
						// Messages of two characters or fewer are kept whole, so substring never
						// gets a negative end index.
						if(errorMsg.length() > 2 ){
							errorMsg = errorMsg.substring(0, errorMsg.length() - 2);
						}
						updateResponse.setErrorMsg(errorMsg);
					}
				}
			}
		}
		return updateResponse;
	}

}
