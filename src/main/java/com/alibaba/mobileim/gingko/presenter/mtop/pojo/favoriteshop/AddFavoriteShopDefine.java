/*
 * Follows one public account over mtop: getTopObject wraps the constructor's id in a follow-add
 * request, and onApiResponse parses a code-1 reply into FavoriteShopInfo, returning null for any
 * other code or on parse failure.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo.favoriteshop;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopCybertronFollowAddRequest;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONObject;

/**
 * 关注订阅号
 *
 */
public class AddFavoriteShopDefine implements MtopServiceManager.MTopBiz<FavoriteShopInfo>{
	private static final String TAG = "AddFavoriteShopDefine";

	private long mAccountId;

	public AddFavoriteShopDefine(long accountId) {
		mAccountId = accountId;
	}

	@Override
	public IMTOPDataObject getTopObject() {
		MtopCybertronFollowAddRequest mTopObject = new MtopCybertronFollowAddRequest();
		mTopObject.setPubAccountId(mAccountId);
		return mTopObject;
	}

	@Override
	public FavoriteShopInfo onApiResponse(int code,ApiResponse response, MtopResponse mtopResponse) {
		FavoriteShopInfo info = null;
		if (code == 1) {
			String json = (String)response.getData();
			try{
				// Going through JSONObject first makes malformed text throw inside the try, where
				// it is logged and turned into null.
				JSONObject jsonObject = new JSONObject(json);
				info = JSONWrapper.fromJson(jsonObject.toString(), FavoriteShopInfo.class);
				//没有内容返回说明关注成功
				if(json.equals("{}") && info != null){
					info.setFollow(true);
				}
			}catch(Exception e){
				WxLog.e(TAG, e.toString());
				info = null;
			}
		}
		return info;
	}

}
