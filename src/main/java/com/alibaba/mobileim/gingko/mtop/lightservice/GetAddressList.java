/*
 * Requests the delivery address list for a given sort type and address option, and maps the
 * reply's data JSON onto DeliverAddressListResponese through JSONUtil.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.deliverAddressList.DeliverAddressListResponese;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.utility.JSONUtil;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

class GetAddressList implements MtopServiceManager.MTopBiz<DeliverAddressListResponese> {

	public long sortType = 0;
	public long addrOption = 0;

	public GetAddressList(long sortType, long addrOption) {
		this.sortType = sortType;
		this.addrOption = addrOption;
	}

	@Override
	public IMTOPDataObject getTopObject() {
		MtopDeliverGetAddressListRequest request = new MtopDeliverGetAddressListRequest();
		request.sortType = sortType;
		request.addrOption = addrOption;
		return request;
	}

	@Override
	public DeliverAddressListResponese onApiResponse(int resultType,
			ApiResponse apiResult, MtopResponse response) {
		// Stays null unless resultType is 1 and the reply carries data, so callers must handle a
		// null result.
		DeliverAddressListResponese result = null;
		if (resultType == 1 && apiResult != null
				&& apiResult.getData() != null) {
			String dataJson = (String) apiResult.getData();
			result = JSONUtil.make(dataJson,
					DeliverAddressListResponese.class);
		}
		return result;
	}
}
