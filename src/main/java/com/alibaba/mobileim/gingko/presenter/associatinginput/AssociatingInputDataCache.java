/*
 * Keeps an AssociatingInputDBModel per seller nick in a process-wide singleton and mirrors it to
 * the account's database rows. init must run first: it loads the account's rows and records its
 * lid, which addItem later uses to write rows. needRequest reads memory only, so it answers true
 * for any nick not yet filled by init or addItem.
 */
package com.alibaba.mobileim.gingko.presenter.associatinginput;

import android.database.Cursor;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.associatinginput.AssociatingInputDBModel;
import com.alibaba.mobileim.lib.model.provider.AssociatingInputContract.AssociatingInput;
import com.alibaba.mobileim.lib.presenter.account.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether each shop offers associating input, kept in memory and in the account's database.
 */
public class AssociatingInputDataCache {

	private static final AssociatingInputDataCache sInstance = new AssociatingInputDataCache();

	/**
	 * Keyed by seller nick; this map is also the lock that guards itself and mUserId.
	 */
	private final Map<String, AssociatingInputDBModel> mCache = new HashMap<String, AssociatingInputDBModel>();
	private String mUserId;

	public static AssociatingInputDataCache getInstance() {
		return sInstance;
	}

	private AssociatingInputDataCache() {
	}

	void init(Account account) {
		Map<String, AssociatingInputDBModel> loaded = new HashMap<String, AssociatingInputDBModel>();
		// The query runs outside the lock into a local map, so database work does not block
		// readers and the swap below is a single locked step.
		Cursor cursor = DataBaseUtils.doContentResolverQueryWrapper(IMChannel.getApplication(),
				AssociatingInput.CONTENT_URI, account.getLid(), null, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String nick = cursor.getString(cursor.getColumnIndex(AssociatingInput.SELLER_NICK));
					// A nick that appears twice keeps the last row read; only an ENABLED value of
					// 1 counts as enabled.
					loaded.put(nick, new AssociatingInputDBModel(nick,
							cursor.getInt(cursor.getColumnIndex(AssociatingInput.ENABLED)) == 1,
							cursor.getLong(cursor.getColumnIndex(AssociatingInput.CHECK_INTERVAL)),
							cursor.getLong(cursor.getColumnIndex(AssociatingInput.CACHE_CREATE_TIME))));
				}
			} finally {
				cursor.close();
			}
		}
		synchronized (mCache) {
			mUserId = account.getLid();
			mCache.clear();
			mCache.putAll(loaded);
		}
	}

	public void addItem(String sellerNick, AssociatingInputDBModel model) {
		String userId;
		synchronized (mCache) {
			mCache.put(sellerNick, model);
			userId = mUserId;
		}
		// Before init, mUserId is null and the item stays in memory only.
		if (userId != null) {
			DataBaseUtils.replaceValue(IMChannel.getApplication(), AssociatingInput.CONTENT_URI, userId,
					model.getContentValues());
		}
	}

	/**
	 * True when the shop's setting is unknown or older than its check interval, or the shop offers
	 * associating input.
	 */
	public boolean needRequest(String sellerNick) {
		AssociatingInputDBModel model;
		synchronized (mCache) {
			model = mCache.get(sellerNick);
		}
		if (model == null || model.isEnabled()) {
			return true;
		}
		// Example, in milliseconds: a value cached at 1,000 with interval 600 and checked at 1,700
		// gives 700 > 600, so a request is due; checked at 1,500, it is not.
		return System.currentTimeMillis() - model.getCacheCreateTime() > model.getCheckInterval();
	}
}
