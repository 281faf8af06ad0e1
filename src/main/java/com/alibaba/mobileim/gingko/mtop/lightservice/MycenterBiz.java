/*
 * Fetches the current user's center data: getTopObject builds a fresh request with no fields set,
 * and onApiResponse turns the response data into a Mycenter.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.mycenter.Mycenter;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

class MycenterBiz implements MtopServiceManager.MTopBiz<Mycenter>{

	@Override
	public IMTOPDataObject getTopObject() {
		MtopTaobaoIlifeArtistMyCenterRequest request=new MtopTaobaoIlifeArtistMyCenterRequest();
		return request;
	}

	@Override
	public Mycenter onApiResponse(int code, ApiResponse apiResponse,
			MtopResponse mtopResponse) {
		Mycenter mycenter=null;
		// Only code 1 is parsed; any other code returns null, and the data is cast to String
		// before JSON mapping.
		if(code==1){
			mycenter=JSONWrapper.fromJson((String) apiResponse.getData(), Mycenter.class);
		}
		return mycenter;
	}

}
