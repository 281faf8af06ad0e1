/*
 * Serves the shopping-circle screens by running each MtopServiceManager call on a pool thread; the
 * list queries report back on the main thread through mHandler. Favoured goods, shared goods and
 * favoured topics each keep a merged item cache and the last page object for counts. This lets a
 * query answer first from cache and then from the network. The delete and unfavourite calls block
 * on their request and patch those caches and counts on success, while logout, forced disconnect
 * and clearCache empty them all.
 */
package com.alibaba.mobileim.gingko.presenter.shoppingCircle;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.shoppingCircle.GetShopItemListResponse;
import com.alibaba.mobileim.gingko.model.shoppingCircle.GoodsItem;
import com.alibaba.mobileim.gingko.model.shoppingCircle.GoodsList;
import com.alibaba.mobileim.gingko.model.shoppingCircle.GwqCanShareTopicResponse;
import com.alibaba.mobileim.gingko.model.shoppingCircle.ShoppingItem;
import com.alibaba.mobileim.gingko.model.shoppingCircle.ShoppingTopic;
import com.alibaba.mobileim.gingko.model.shoppingCircle.TopicItem;
import com.alibaba.mobileim.gingko.model.shoppingCircle.TopicList;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoC2cGwqItemShareResponse;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 购物圈业务管理，通过MtopServiceManager发送请求，并将结果返回
 */
public class ShoppingCircleManager implements ILoginCallback {
	/**
	 * Eager singleton; the constructor is private.
	 */
	private final static ShoppingCircleManager manager = new ShoppingCircleManager();
	/**
	 * Every list-query callback is posted through this handler, so it runs on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Merged item caches, grown page by page by the Set...Cache methods and trimmed by the delete
	 * and unfavourite calls; they are cleared but never reassigned.
	 */
	private List<GoodsItem> myFavorGoodsCache = new ArrayList<GoodsItem>();
	private List<GoodsItem> myShareGoodsCache = new ArrayList<GoodsItem>();
	private List<TopicItem> myFavorTopicCache = new ArrayList<TopicItem>();
	/**
	 * Last page object from each remote query, supplying total count, page number and has-next
	 * flag for cached replies; null until a first success or after a reset.
	 */
	private GoodsList lastGoodsList = null;
	private GoodsList lastShareGoodsList = null;
	private TopicList lastTopicList = null;

	public static ShoppingCircleManager getInstance() {
		return manager;
	}

	private ShoppingCircleManager() {

	}

	/**
	 * 获取话题中的商品列表
	 * 
	 * @param curPage
	 * @param pageSize
	 * @param uid
	 * @param topicId
	 * @param subjectId
	 * @param q
	 * @param result
	 */
	public void getShopItemInTopic(int curPage, final int pageSize, final long uid, final long topicId, final long subjectId, final String q,
			final IWxCallback result) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				List<ShoppingItem> itemList = new ArrayList<ShoppingItem>();
				int currentPage = curPage;
				boolean isNomore = false;
				// Reads up to 10 server pages starting at curPage, keeping only items for which
				// the topic lookup returns an entry, until at least pageSize items are collected.
				// Example: pageSize 10, page 3 yields 4 kept items and page 4 yields 7, so the
				// loop stops with 11 items and currentPage 4. After ten short pages, currentPage
				// ends at curPage + 10.
				for (int TryCount = 1; TryCount <= 10; TryCount++) {// 防止获取数据错误导致无限循环
					GetShopItemListResponse response = MtopServiceManager.getInstance().getShopItemList(currentPage, pageSize, uid, q);
					if (response != null) {
						List<ShoppingItem> orignItemList = response.getItemsArray();
						if (orignItemList != null && orignItemList.size() > 0) {
							// A null item or an id that fails to parse leaves 0 in its slot.
							long aucArray[] = new long[orignItemList.size()];
							for (int mAuctIndex = 0; mAuctIndex < orignItemList.size(); mAuctIndex++) {
								ShoppingItem shopItem = orignItemList.get(mAuctIndex);
								if (shopItem != null) {
									try {
										aucArray[mAuctIndex] = Long.parseLong(shopItem.getAuctionId());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

							// One batch lookup per page maps each auction id to its shareable
							// topics.
							GwqCanShareTopicResponse gwqTopicResponse = MtopServiceManager.getInstance().getGwqCanShareTopic(topicId, subjectId, aucArray);
							if (gwqTopicResponse != null) {
								Map<Long, List<ShoppingTopic>> topicList = gwqTopicResponse.getDataMap();
								if (topicList != null) {
									for (int mAuctIndex = 0; mAuctIndex < orignItemList.size(); mAuctIndex++) {
										ShoppingItem shopItem = orignItemList.get(mAuctIndex);
										// A parse failure here skips just that item.
										try {
											long auctid = Long.parseLong(shopItem.getAuctionId());
											if (topicList.containsKey(auctid)) {
												List<ShoppingTopic> oneItemTopics = topicList.get(auctid);
												shopItem.setShoppingTopic(oneItemTopics);
												itemList.add(shopItem);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									if (itemList.size() >= pageSize)// 已经达到每页曝光数
									{
										break;
									} else {// 继续获取下一页内容
										currentPage++;
									}
								} else {
									// A null map or response ends the loop, returning the items
									// gathered so far with isNomore false.
									break;
								}
							} else {
								break;
							}
						} else if (orignItemList != null && orignItemList.size() == 0) {
							isNomore = true;
							break;
						} else {
							break;
						}
					} else {
						break;
					}
				}
				if (result != null) {
					// Success is reported even with an empty list; currentPage is the last page
					// read, so the caller can resume after it.
					result.onSuccess(isNomore, itemList, currentPage);
				}
			}
		});
	}

	/**
	 * 分享商品请求
	 * 
	 * @param topicId
	 * @param auctionId
	 * @param description
	 * @param result
	 */
	public void shareGwqItem(final long topicId, final long auctionId, final String description, final IWxCallback result) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				MtopTaobaoC2cGwqItemShareResponse shareResponse = MtopServiceManager.getInstance().shareGwqItem(topicId, auctionId, description);
				if (shareResponse != null) {
					int returnCode = shareResponse.getCode();
					String returnMsg = shareResponse.getMsg();
					// Only code 200 counts as success and passes the share id; other codes go to
					// onError with the server message. A null response produces no callback. The
					// callback runs on the pool thread, not the main thread.
					if (returnCode == 200) {
						result.onSuccess(shareResponse.getShareId());
					} else {
						result.onError(returnCode, returnMsg);
					}
				}
			}
		});
	}

	/**
	 * 获取分享的商品列表
	 * 
	 * @param page
	 * @param pagesize
	 * @param resultCallBack
	 * @param isFetchRemote
	 */
	public void GetMyShareItems(final long page, final long pagesize,final IWxCallback resultCallBack, final boolean isFetchRemote) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				// The field is read once, so the cached reply uses one page object even if a
				// remote fetch replaces it meanwhile.
				final GoodsList cachedShareList = lastShareGoodsList;
				// A cached reply exists only after a successful remote fetch. With isFetchRemote
				// true the callback can fire twice, cache first and then fresh data. With no cache
				// and isFetchRemote false, no callback fires at all.
				if (myShareGoodsCache != null && cachedShareList != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Result array order is item list, total number, page number, has-next
							// flag; the list passed is the live cache itself.
							Object[] result = new Object[] { myShareGoodsCache, cachedShareList.getTotalNumber(), cachedShareList.getPageNo(),
									cachedShareList.isHasNext() };
							resultCallBack.onSuccess(result);
						}
					});
				}

				if (isFetchRemote) {
					if (NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
						final GoodsList shoplist = MtopServiceManager.getInstance().GetMyShareItems(page, pagesize);
						if (shoplist != null) {
							// The snapshot is replaced on the pool thread, while the merge below
							// runs later on the main thread.
							lastShareGoodsList = shoplist;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// The new page is merged before the reply is built, so the
									// reply lists every item cached so far, not only this page.
									SetMyShareGoodsCache(shoplist.getList());
									Object[] result = new Object[] { myShareGoodsCache, shoplist.getTotalNumber(), shoplist.getPageNo(),
											shoplist.isHasNext() };

									resultCallBack.onSuccess(result);
								}
							});
						}else{
							mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Errors use code 0 with a localized message: fetch failure here,
								// no network in the branch below.
								resultCallBack.onError(0, IMChannel.getApplication().getResources().getString(R.string.fetch_data_failed_hints));
							}
						});
						}
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								resultCallBack.onError(0, IMChannel.getApplication().getResources().getString(R.string.net_null));
							}
						});
					}

				}

			}
		});
	}

	/**
	 * 获取收藏的商品列表
	 * 
	 * @param page
	 * @param pagesize
	 * @param resultCallBack
	 * @param isFetchRemote
	 */
	public void GetMyFavorGoods(final long page, final long pagesize, final IWxCallback resultCallBack, final boolean isFetchRemote) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				// Same cache-then-remote flow as GetMyShareItems, applied to the favoured-goods
				// cache and lastGoodsList.
				final GoodsList cachedGoodsList = lastGoodsList;
				if (myFavorGoodsCache != null && cachedGoodsList != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Object[] result = new Object[] { myFavorGoodsCache, cachedGoodsList.getTotalNumber(), cachedGoodsList.getPageNo(),
									cachedGoodsList.isHasNext() };
							resultCallBack.onSuccess(result);
						}
					});
				}

				if (isFetchRemote) {
					if (NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
						final GoodsList shoplist = MtopServiceManager.getInstance().GetMyFavorGoods(page, pagesize);
						if (shoplist != null) {
							lastGoodsList = shoplist;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									SetMyFavorGoodsCache(shoplist.getList());
									Object[] result = new Object[] { myFavorGoodsCache, shoplist.getTotalNumber(), shoplist.getPageNo(),
											shoplist.isHasNext() };

									resultCallBack.onSuccess(result);
								}
							});
						}else{
							mHandler.post(new Runnable() {
							@Override
							public void run() {
								resultCallBack.onError(0, IMChannel.getApplication().getResources().getString(R.string.fetch_data_failed_hints));
							}
						});
					}
				}else{
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							resultCallBack.onError(0, IMChannel.getApplication().getResources().getString(R.string.net_null));
						}
					});
					}
				}
			}
		});
	}

	/**
	 * Runs the request on the caller's thread and blocks until it returns. On a successful "unfav"
	 * (case ignored), it removes the first cached favourite with this shareId and lowers the
	 * stored total by one, even if no cached item matched. Other action types leave the caches
	 * alone.
	 */
	public boolean HandleGoods(long auctionId, long topicId, long shareId, String actionType) {
		boolean ret = MtopServiceManager.getInstance().HandleGoods(auctionId, topicId, shareId, actionType);
		if (ret && actionType.equalsIgnoreCase("unfav") && myFavorGoodsCache != null) {
			GoodsItem pItem = null;
			for (GoodsItem item : myFavorGoodsCache) {
				if (item.getShareId() == shareId) {
					pItem = item;
					break;
				}
			}

			if (pItem != null) {
				myFavorGoodsCache.remove(pItem);
			}

			if (lastGoodsList != null) {
				lastGoodsList.setTotalNumber(lastGoodsList.getTotalNumber() - 1);
			}
		}

		return ret;
	}

	public void GetMyFavorTopics(final long pageNo, final long pageSize, final IWxCallback resultCallBack, final boolean isFetchRemote) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
			@Override
			public void run() {
				// Topic counterpart of the goods queries; its result array holds only the topic
				// list and the favourite-topic count.
				final TopicList cachedTopicList = lastTopicList;
				if (myFavorTopicCache != null && cachedTopicList != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Object[] result = new Object[] { myFavorTopicCache, cachedTopicList.getFavTopicCount() };
							resultCallBack.onSuccess(result);
						}
					});
				}

				if (isFetchRemote) {
					if (NetworkUtil.isNetworkAvailable(IMChannel.getApplication())) {
						final TopicList topicList = MtopServiceManager.getInstance().GetMyFavorTopics(pageNo, pageSize);
						if (topicList != null) {
							lastTopicList = topicList;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									SetMyFavorTopicCache(topicList.getTopics());
									Object[] result = new Object[] { myFavorTopicCache, topicList.getFavTopicCount() };

									resultCallBack.onSuccess(result);
								}
							});
						}else{
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									resultCallBack.onError(0, IMChannel.getApplication().getResources().getString(R.string.fetch_data_failed_hints));
								}
							});
						}
					}else{
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								resultCallBack.onError(0, IMChannel.getApplication().getResources().getString(R.string.net_null));
							}
						});
						}

				}
			}
		});
	}

	/**
	 * Blocks like HandleGoods. listId is parsed as a long for each cached item it is compared
	 * with, so it must be a decimal number whenever the cache is not empty.
	 */
	public boolean DeleteMyShare(String listId) {
		boolean ret = MtopServiceManager.getInstance().DeleteMyShareGoods(listId);
		if (ret) {
			if (myShareGoodsCache != null) {
				GoodsItem pItem = null;
				for (GoodsItem item : myShareGoodsCache) {
					if (item.getShareId() == Long.parseLong(listId)) {
						pItem = item;
						break;
					}
				}

				if (pItem != null) {
					myShareGoodsCache.remove(pItem);
				}
			}

			// The total drops by one on any successful delete, whether or not a cached item was
			// removed.
			if (lastShareGoodsList != null) {
				lastShareGoodsList.setTotalNumber(lastShareGoodsList.getTotalNumber() - 1);
			}

		}
		return ret;
	}

	/**
	 * On a successful "unfav", removes the cached topic with this id and lowers favTopicCount by
	 * one.
	 */
	public boolean HandleTopicStatus(long topicId, String actionType) {
		boolean ret = MtopServiceManager.getInstance().HandleTopicStatus(topicId, actionType);
		if (ret && actionType.equalsIgnoreCase("unfav") && myFavorTopicCache != null) {
			TopicItem pItem = null;
			for (TopicItem item : myFavorTopicCache) {
				if (item.getTopicId() == topicId) {
					pItem = item;
					break;
				}
			}

			if (pItem != null) {
				myFavorTopicCache.remove(pItem);
			}

			if (lastTopicList != null) {
				lastTopicList.setFavTopicCount(lastTopicList.getFavTopicCount() - 1);
			}
		}

		return ret;
	}

	/**
	 * Merges a fetched page into the cache while holding the manager's lock. An item whose shareId
	 * is already cached replaces that entry at the same index, and the rest are appended in order.
	 * Example: cache [A1, B2] and page [B2', C3] give [A1, B2', C3]. A null list leaves the cache
	 * unchanged.
	 */
	private void SetMyFavorGoodsCache(List<GoodsItem> goodslist) {
		synchronized (this) {
			if (myFavorGoodsCache == null || goodslist == null)
				return;

			List<GoodsItem> repeatItemList = new ArrayList<GoodsItem>();
			if (!myFavorGoodsCache.isEmpty()) {
				for (GoodsItem oldItem : goodslist) {
					GoodsItem repItem = null;
					for (GoodsItem findItem : myFavorGoodsCache) {
						if (oldItem.getShareId() == findItem.getShareId()) {
							repItem = findItem;
							break;
						}
					}

					if (repItem != null) {
						int index = myFavorGoodsCache.indexOf(repItem);
						myFavorGoodsCache.remove(repItem);
						myFavorGoodsCache.add(index, oldItem);
						repeatItemList.add(oldItem);
					}
				}

			}

			// Matched items are removed from the passed list itself, so they are not appended a
			// second time; the caller's list loses them too.
			if (repeatItemList != null && !repeatItemList.isEmpty()) {
				goodslist.removeAll(repeatItemList);
			}

			if (!goodslist.isEmpty()) {
				myFavorGoodsCache.addAll(myFavorGoodsCache.size(), goodslist);
			}

		}
	}

	/**
	 * Same merge as SetMyFavorGoodsCache, keyed on topic id.
	 */
	private void SetMyFavorTopicCache(List<TopicItem> topicList) {
		synchronized (this) {
			if (myFavorTopicCache == null || topicList == null)
				return;

			List<TopicItem> repeatItemList = new ArrayList<TopicItem>();
			if (!myFavorTopicCache.isEmpty()) {
				for (TopicItem Item : topicList) {
					TopicItem findItem = null;
					for (TopicItem item : myFavorTopicCache) {
						if (Item.getTopicId() == item.getTopicId()) {
							findItem = item;
							break;
						}
					}

					if (findItem != null) {
						int index = myFavorTopicCache.indexOf(findItem);
						myFavorTopicCache.remove(findItem);
						myFavorTopicCache.add(index, Item);
						repeatItemList.add(Item);
					}
				}
			}

			if (repeatItemList != null && !repeatItemList.isEmpty()) {
				topicList.removeAll(repeatItemList);
			}

			if (!topicList.isEmpty()) {
				myFavorTopicCache.addAll(myFavorTopicCache.size(), topicList);
			}
		}
	}

	/**
	 * Same merge for shared goods, keyed on shareId.
	 */
	private void SetMyShareGoodsCache(List<GoodsItem> goodslist) {
		synchronized (this) {
			if (myShareGoodsCache == null || goodslist == null)
				return;

			List<GoodsItem> repeatItemList = new ArrayList<GoodsItem>();
			if (!myShareGoodsCache.isEmpty()) {
				for (GoodsItem oldItem : goodslist) {
					GoodsItem repItem = null;
					for (GoodsItem findItem : myShareGoodsCache) {
						if (oldItem.getShareId() == findItem.getShareId()) {
							repItem = findItem;
							break;
						}
					}

					if (repItem != null) {
						int index = myShareGoodsCache.indexOf(repItem);
						myShareGoodsCache.remove(repItem);
						myShareGoodsCache.add(index, oldItem);
						repeatItemList.add(oldItem);
					}
				}

			}

			if (repeatItemList != null && !repeatItemList.isEmpty()) {
				goodslist.removeAll(repeatItemList);
			}

			if (!goodslist.isEmpty()) {
				myShareGoodsCache.addAll(myShareGoodsCache.size(), goodslist);
			}
		}
	}

	/**
	 * Login events other than forced disconnect and logout leave the caches untouched.
	 */
	@Override
	public void onServerAddressNotify(String host) {
	}

	@Override
	public void onFail(int errorCode) {
	}

	@Override
	public void onLoginSuccess(String myInfos, String appKey) {
	}

	@Override
	public void onVersionNotify(String minVersion, String downLoadUrl) {
	}

	/**
	 * Drops all cached lists and page snapshots, so no cached reply is sent until a remote fetch
	 * succeeds again.
	 */
	@Override
	public void onForceDisconnect(byte mstatus, String status, String code) {
		if (myFavorGoodsCache != null) {
			myFavorGoodsCache.clear();
		}

		if (myFavorTopicCache != null) {
			myFavorTopicCache.clear();
		}

		if (myShareGoodsCache != null) {
			myShareGoodsCache.clear();
		}
		lastGoodsList = null;
		lastShareGoodsList = null;
		lastTopicList = null;
	}

	@Override
	public void onOtherPlatformLoginStateChange(int platform, int notifiactionType, int weiXinExtraParam) {
	}

	@Override
	public void onLogining() {
	}

	@Override
	public void onReLoginSuccess() {
	}

	/**
	 * Logout resets the same state as a forced disconnect.
	 */
	@Override
	public void onLogout() {
		if (myFavorGoodsCache != null) {
			myFavorGoodsCache.clear();
		}

		if (myFavorTopicCache != null) {
			myFavorTopicCache.clear();
		}

		if (myShareGoodsCache != null) {
			myShareGoodsCache.clear();
		}
		lastGoodsList = null;
		lastShareGoodsList = null;
		lastTopicList = null;
	}

	/**
	 * Same reset as logout, callable directly; unlike the merge methods, it takes no lock.
	 */
	public void clearCache() {
		if (myFavorGoodsCache != null) {
			myFavorGoodsCache.clear();
		}

		if (myFavorTopicCache != null) {
			myFavorTopicCache.clear();
		}

		if (myShareGoodsCache != null) {
			myShareGoodsCache.clear();
		}
		lastGoodsList = null;
		lastShareGoodsList = null;
		lastTopicList = null;
	}

	@Override
	public void onEServiceStatusUpdate(byte eserviceStatus) {
		
	}
}
