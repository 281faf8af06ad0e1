/*
 * Static entry points for reading, adding and removing a followed public account: each builds the
 * matching MTopBiz define for the given id and passes it, with the caller's callback, to the
 * shared MtopServiceManager instance.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo.favoriteshop;

import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopCallback;

public class FavoriteShopRest {
	/**
	 * 获取关注账号的信息
	 *
	 * @param accountId 关注账号id
	 * @param callback  mtop回调
	 */
	public static void getFavoriteShopInfo(long accountId,
			OnAsyncMtopCallback<FavoriteShopInfo> callback) {
		GetFavoriteShopInfoDefine define = new GetFavoriteShopInfoDefine(accountId);
		MtopServiceManager.getInstance().doAsynMtopApi(define, callback);
	}

	/**
	 * 关注公众账号
	 *
	 * @param accountId 关注公众账号id
	 * @param callback  mtop回调
	 */
	public static void addFavoriteShop(long accountId, OnAsyncMtopCallback<FavoriteShopInfo> callback) {
		// Adding and removing differ only in the define used; both parse replies into
		// FavoriteShopInfo, but only the add define marks an empty reply as followed.
		AddFavoriteShopDefine define = new AddFavoriteShopDefine(accountId);
		MtopServiceManager.getInstance().doAsynMtopApi(define, callback);
	}

	/**
	 * 取消关注公众账号
	 *
	 * @param accountId 取消关注公众账号id
	 * @param callback  mtop回调
	 */
	public static void removeFavoriteShop(long accountId, OnAsyncMtopCallback<FavoriteShopInfo> callback) {
		RemoveFavoriteShopDefine define = new RemoveFavoriteShopDefine(accountId);
		MtopServiceManager.getInstance().doAsynMtopApi(define, callback);
	}

}
