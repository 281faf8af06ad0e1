/*
 * Fetches the follow detail of one public account: getTopObject wraps the constructor's id in a
 * follow-detail request, and onApiResponse parses a code-1 reply into FavoriteShopInfo, returning
 * null for other codes or unparseable text.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo.favoriteshop;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopCybertronFollowDetailRequest;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONObject;

/**
 * 获取关注账号的信息
 */
public class GetFavoriteShopInfoDefine implements MtopServiceManager.MTopBiz<FavoriteShopInfo> {
	private static final String TAG = "GetFavoriteShopInfoDefine";

	private long mAccountId;

	public GetFavoriteShopInfoDefine(long accountId) {
		mAccountId = accountId;
	}

	@Override
	public IMTOPDataObject getTopObject() {
		MtopCybertronFollowDetailRequest mTopObject = new MtopCybertronFollowDetailRequest();
		mTopObject.setPubAccountId(mAccountId);
		return mTopObject;
	}

	@Override
	public FavoriteShopInfo onApiResponse(int code,ApiResponse response, MtopResponse mtopResponse) {
		FavoriteShopInfo info = null;
		if (code == 1) {
			// The cast sits outside the try, so a payload that is not a String throws
			// ClassCastException here instead of being caught.
			String json = (String)response.getData();
			try{
				JSONObject jsonObject = new JSONObject(json);
				info = JSONWrapper.fromJson(jsonObject.toString(), FavoriteShopInfo.class);
			}catch(Exception e){
				WxLog.e(TAG, e.toString());
				info = null;
			}
		}
		return info;
	}

}
