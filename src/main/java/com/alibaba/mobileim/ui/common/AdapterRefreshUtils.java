/*
 * Takes the ids or urls a list collects while binding rows, trims each set to its last max entries
 * and starts background work for them. Results are delivered by refreshing the adapter or by
 * calling the caller's callback. Online status is synced only for ids whose online-cache timestamp
 * is older than Util.getWWOnlineInternal(). Contact info sync uses isLoadingInfoSet to skip ids
 * already in flight. The online and image helpers clear their input set once work is dispatched;
 * the info helpers clear it only on success.
 */
package com.alibaba.mobileim.ui.common;

import android.app.Activity;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.presenter.account.IConfig;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.ui.greetingcard.task.AsyncLoadLargeImageTask;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 刷新adapter数据的工具类
 *
 */
public class AdapterRefreshUtils {

	private static final String TAG = "AdapterRefreshUtils";

	/** 刷新listview中的在线状态 **/
	public static void refreshAdapterOnlineStatus(final Set<String> onlineSet,
			final IWwAsyncBaseAdapter adapter, final Activity context,
			int max, final IContactManager contactManager, IConfig config) {
		if (onlineSet == null || onlineSet.size() <= 0 || adapter == null
				|| context == null || context.isFinishing()
				|| contactManager == null) {
			return;
		}
		// Same trimming as removeLinkedHashSet. With 12 ids and max 10, the first two in iteration
		// order are dropped.
		if (onlineSet.size() > max) {
			String[] rmids = new String[onlineSet.size() - max];
			int temp=0;
			for (String uid : onlineSet) {
				if (temp < rmids.length) {
					rmids[temp]=uid;
					temp++;
				} else {
					break;
				}
			}
			for (String rmid : rmids) {
				onlineSet.remove(rmid);
			}
		}
		List<String> syncIds = new ArrayList<String>();
		Map<String, Long> onlineCache = contactManager.getOnlineCache();
		for (String uid : onlineSet) {
			// A missing entry counts as time 0, so an id never seen before is always synced.
			Long onlineTime = onlineCache.get(uid);
			if (onlineTime == null) {
				onlineTime = 0L;
			}
			if ((System.currentTimeMillis() - onlineTime) > Util.getWWOnlineInternal()) {
				syncIds.add(uid);
				// The timestamp is written before the sync returns, so the id is not resent within
				// the interval even if this sync fails.
				onlineCache.put(uid, System.currentTimeMillis());
			}
		}
		if (syncIds.size() > 0) {
			contactManager.syncContactsOnlineStatus(syncIds,
					new IWxCallback() {
						@Override
						public void onSuccess(Object... result) {
							// The reply can arrive after the activity has finished, and the
							// refresh is skipped in that case.
							if (!context.isFinishing()) {
								adapter.notifyDataSetChangedWithAsyncLoad();
							}
						}

						@Override
						public void onProgress(int progress) {
						}

						@Override
						public void onError(int errCode, String description) {
						}
					});
				}
		// Ids skipped as still fresh are cleared too; the list adds them again on a later bind.
		onlineSet.clear();
	}

	/** 刷新ListView中的在线状态需要在业务层做刷新操作 **/
	public static void refreshOnlineStatus(final Set<String> onlineSet, int max,
			final IContactManager contactManager, IConfig config,
			final IWxCallback callback) {
		// Unlike the adapter variant, there is no activity check here. The caller's callback gets
		// the sync result directly, and any UI refresh is the caller's job.
		if (onlineSet == null || onlineSet.size() <= 0
				|| contactManager == null) {
			return;
		}
		if (onlineSet.size() > max) {
			String[] rmids = new String[onlineSet.size() - max];
			int temp=0;
			for (String uid : onlineSet) {
				if (temp < rmids.length) {
					rmids[temp]=uid;
                    temp++;
				} else {
					break;
				}
			}
			for (String rmid : rmids) {
				onlineSet.remove(rmid);
			}
		}
		List<String> syncIds = new ArrayList<String>();
		Map<String, Long> onlineCache = contactManager.getOnlineCache();
		for (String uid : onlineSet) {
			Long onlineTime = onlineCache.get(uid);
			if (onlineTime == null) {
				onlineTime = 0L;
			}
			if ((System.currentTimeMillis() - onlineTime) > Util.getWWOnlineInternal()) {
				syncIds.add(uid);
				onlineCache.put(uid, System.currentTimeMillis());
			}
		}
		if (syncIds.size() > 0) {
			contactManager.syncContactsOnlineStatus(syncIds,
					callback);
		}
		onlineSet.clear();
	}

	/**
	 * 刷新listview中的WwUser数据
	 **/
	public static void refreshAdapterWwUser(final Set<String> noHeadSet,
			final Set<String> isLoadingInfoSet, final IWwAsyncBaseAdapter adapter,
			final IContactManager contactManager, final Activity context,
			int max) {
		if (noHeadSet == null || noHeadSet.size() <= 0
				|| isLoadingInfoSet == null || context == null) {
			return;
		}
		removeLinkedHashSet(noHeadSet, max);
		final List<String> syncIds = new ArrayList<String>();
		for (String uid : noHeadSet) {
			// Each id is marked as loading before the request, so overlapping calls for the same
			// id don't start a second sync.
			if (!isLoadingInfoSet.contains(uid)) {
				syncIds.add(uid);
				isLoadingInfoSet.add(uid);
			}
		}
		// The request is made even when syncIds is empty because every id was already loading.
		contactManager.syncContactsInfo(syncIds, new IWxCallback() {
					@Override
					public void onSuccess(Object... result) {
						for (String id : syncIds) {
							isLoadingInfoSet.remove(id);
						}
						// noHeadSet is cleared only on success. On error its entries stay, so a
						// later call retries them.
						noHeadSet.clear();
						if (!context.isFinishing()) {
							adapter.notifyDataSetChangedWithAsyncLoad();
						}
					}

					@Override
					public void onProgress(int progress) {
					}

					@Override
					public void onError(int errCode, String description) {
						// Releases the loading marks so the ids can be requested again.
						for (String id : syncIds) {
							isLoadingInfoSet.remove(id);
						}
					}
				});
	}

	/** 刷新ListView中的Head 需要在业务层做刷新操作**/
	public static void refreshAdapterHead(final Set<String> noHeadSet,
			final Set<String> isLoadingInfoSet, final IWxCallback callback,
			final IContactManager contactManager, final Activity context,
			int max) {
		if (noHeadSet == null || noHeadSet.size() <= 0
				|| isLoadingInfoSet == null || context == null) {
			return;
		}
		removeLinkedHashSet(noHeadSet, max);
		final List<String> syncIds = new ArrayList<String>();
		for (String uid : noHeadSet) {
			if (!isLoadingInfoSet.contains(uid)) {
				syncIds.add(uid);
				isLoadingInfoSet.add(uid);
			}
		}
		contactManager.syncContactsInfo(syncIds, new IWxCallback() {
					@Override
					public void onSuccess(Object... result) {
						for (String id : syncIds) {
							isLoadingInfoSet.remove(id);
						}
						noHeadSet.clear();
						if (!context.isFinishing()) {
                      // Signals completion with no result arguments, and only while the activity
                      // is still running.
                      callback.onSuccess();
							}
					}

					@Override
					public void onProgress(int progress) {
					}

					@Override
					public void onError(int errCode, String description) {
						for (String id : syncIds) {
							isLoadingInfoSet.remove(id);
						}
					}
				});
	}

	/** 异步下载列表中的大图并生成小图，完成后刷新列表 **/
	public static void refreshAdapterWithLargeImage(Set<String> imageSet, IWwAsyncBaseAdapter adapter, Activity context,
			EgoAccount account, BitmapCache bitmapCache, int thumbnailWidth, int thumbnailHeight, String bigImageRoot,
			String smallImageRoot, int max) {
		if (imageSet == null || imageSet.size() <= 0 || context == null || context.isFinishing()) {
			return;
		}
		removeLinkedHashSet(imageSet, max);
		for (String url : imageSet) {
			// Skips urls that another task is already loading. Each remaining url gets its own
			// task, which downloads the image and builds a thumbnail at the given size.
			if (!AsyncLoadLargeImageTask.isPathInLoading(url)) {
				new AsyncLoadLargeImageTask(bitmapCache, adapter, account, thumbnailWidth, thumbnailHeight, bigImageRoot,
						smallImageRoot).execute(url);
			}
		}
		imageSet.clear();
	}

	/** 只保留集合中最后max个元素 **/
	public static void removeLinkedHashSet(Set set, int max) {
		if (set == null) {
			return;
		}
		if (set.size() > max) {
			// Victims are collected first and removed afterwards, because removing inside the
			// for-each would throw ConcurrentModificationException.
			Object[] rmids = new Object[set.size() - max];
			int temp=0;
			for (Object uid : set) {
				if (temp < rmids.length) {
					rmids[temp]=uid;
					temp++;
				} else {
					break;
				}
			}
			for (Object rmid : rmids) {
				set.remove(rmid);
			}
		}
	}

}
