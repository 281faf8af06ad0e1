/*
 * Unfollows one public account: getTopObject wraps the constructor's id in a follow-remove
 * request, and onApiResponse parses a code-1 reply into FavoriteShopInfo. Unlike the add define,
 * an empty {} reply gets no flag set, so getFollow reports only what was parsed.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo.favoriteshop;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopCybertronFollowRemoveRequest;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONObject;

/**
 * 取消关注公众账号
 *
 */
public class RemoveFavoriteShopDefine implements MtopServiceManager.MTopBiz<FavoriteShopInfo>{
	private static final String TAG = "RemoveFavoriteShopDefine";

	private long mAccountId;

	public RemoveFavoriteShopDefine(long accountId) {
		mAccountId = accountId;
	}

	@Override
	public IMTOPDataObject getTopObject() {
		MtopCybertronFollowRemoveRequest mTopObject = new MtopCybertronFollowRemoveRequest();
		mTopObject.setPubAccountId(mAccountId);
		return mTopObject;
	}

	@Override
	public FavoriteShopInfo onApiResponse(int code,ApiResponse response, MtopResponse mtopResponse) {
		FavoriteShopInfo info = null;
		if (code == 1) {
			// The cast comes before the try, so a non-String payload throws ClassCastException to
			// the caller rather than yielding null.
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
