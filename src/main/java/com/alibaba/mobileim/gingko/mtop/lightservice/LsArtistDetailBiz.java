/*
 * Requests one artist's details and wraps the raw JSON reply in an LsUser keyed by the requested
 * artist id.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.model.lightservice.LsUser;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * 艺人信息
 */
class LsArtistDetailBiz implements MtopServiceManager.MTopBiz<LsUser> {
	private long artistId = 0;

	public LsArtistDetailBiz(long artistId) {
		this.artistId = artistId;
}

	public IMTOPDataObject getTopObject() {

		MtopTaobaoIlifeArtistDetailRequest api = new MtopTaobaoIlifeArtistDetailRequest();
		api.setArtistId(artistId);
		api.setType(1L);
		return api;
	}

	public LsUser onApiResponse(int errCode, ApiResponse data, MtopResponse response) {
		LsUser user = null;

		// Only errCode 1 builds a user. Its id comes from the constructor argument, not from the
		// reply, and its type is set to 1 to match the request; other codes return null.
		switch(errCode) {
			case 1:
				user = new LsUser();
				user.setUserId(artistId);
				user.setType(1);
				user.setJsonDetail((String) data.getData());
				break;
			default:
				break;
		}
		return user;
	}
}
