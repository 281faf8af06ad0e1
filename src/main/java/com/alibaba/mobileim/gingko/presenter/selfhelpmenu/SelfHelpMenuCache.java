/*
 * Keeps one process-wide, in-memory map from shop conversation id to SelfHelpMenu. The map is
 * filled from the self-help-menu content provider and then kept current by add and remove calls.
 * initCache should run first: it stores the account used for server time, then on a pool thread
 * clears the map and reloads every row for that account. All map access goes through blocks
 * synchronized on the map itself, so other threads see each put or remove whole, though they do
 * not see the reload as one step.
 */
package com.alibaba.mobileim.gingko.presenter.selfhelpmenu;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.SelfHelpMenuContract;
import com.alibaba.mobileim.lib.model.selfhelpmenu.SelfHelpMenu;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.HashMap;

/**
 * SelfMenuCache
 * <p>
 * 自助菜单的缓存类
 */
public class SelfHelpMenuCache {

    /**
     * 从数据库中刷新自助菜单内存缓存的最小间隔
     * 默认为5分钟
     */
    private static final long MIN_QUERY_MENU_INTERNAL = 1000 * 60 * 5;

    /**
     * Map类属性存储各个店铺对应的自助菜单
     * key为shopId
     */
    private final HashMap<String, SelfHelpMenu> selfMenuCache = new HashMap<String, SelfHelpMenu>();

    public long getMinCacheTime() {
        return MIN_QUERY_MENU_INTERNAL;
    }

    /**
     * Uses the account's server time once initCache has stored a non-null account; before that it
     * falls back to the device clock in milliseconds.
     */
    public long getServerTime() {
		if (null != account) { //有可能是离线消息
			return account.getServerTime(); 	
		}
		else {
			long timestamp = System.currentTimeMillis();
			return timestamp;
		}
    }

    /**
     * SelfMenuCacheHolder
     * <p>
     * 自助菜单缓存的holder
     */
    public static final class SelfMenuCacheHolder {
        /**
         * Created when SelfMenuCacheHolder is first touched, which happens on the first
         * getInstance call, so creation is lazy and class initialization runs it once.
         */
        private static SelfHelpMenuCache INSTANCE = new SelfHelpMenuCache();
    }

    /**
     * 获得自助菜单缓存的单例
     *
     * @return 自助菜单缓存实例
     */
    public static SelfHelpMenuCache getInstance() {
        return SelfMenuCacheHolder.INSTANCE;
    }

    private SelfHelpMenuCache() {
        selfMenuCache.clear();
    }

    /**
     * Set by initCache and read by getServerTime; it stays null until initCache runs.
     */
    private Account account;

    /**
     * 第一次初始化缓存，显示从(或未从)数据库中读出所有的自助菜单
     *
     * @param mAccount 当前账户
     * @param context Context实例
     */
    public void initCache(final Account mAccount, final Context context) {
        // The account is stored before the async load starts, so getServerTime can use it at once,
        // even while rows are still loading.
        account = mAccount;
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

            @Override
            public void run() {
                Cursor cursor = null;
                // Clearing at the start of the background run means a repeat initCache drops
                // entries from the previous load; until the loop finishes, getItem can return null
                // for shops that are already in the database.
                synchronized (selfMenuCache) {
                    selfMenuCache.clear();
                }
                try {
                    cursor = DataBaseUtils.doContentResolverQueryWrapper(
                            context,
                            SelfHelpMenuContract.WxSelfHelpMenu.CONTENT_URI,
                            mAccount.getLid(), null, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String shopConversationId = cursor.getString(cursor
                                    .getColumnIndex("shopConversationId"));
                            String menuJson = cursor.getString(cursor
                                    .getColumnIndex("selfMenuJson"));
                            String cacheJson = cursor.getString(cursor
                                    .getColumnIndex("chatBgJson"));
                            long lastUpdateTime = cursor.getLong(cursor.getColumnIndex("lastUpdateTime"));
                            // Rows with no shop id or no menu JSON are skipped, so a row holding
                            // only a chat background is not cached by this load.
                            if (!TextUtils.isEmpty(shopConversationId) && !TextUtils.isEmpty(menuJson)) {
                                SelfHelpMenu selfHelpMenu = new SelfHelpMenu(shopConversationId, menuJson);
                                selfHelpMenu.setChatBgJsonData(cacheJson);
                                selfHelpMenu.setLastUpdateTime(lastUpdateTime);
                                // The lock is taken per row rather than around the whole loop, so
                                // other threads can read and write the map between rows.
                                synchronized (selfMenuCache) {
                                    selfMenuCache.put(shopConversationId,
                                            selfHelpMenu);
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    // Any exception ends the load early; rows already put stay in the map, and the
                    // cursor is still closed in finally.
                    WxLog.w("SelfHelpMenuCache",
                            "initCache failed");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }, false);
    }

    /**
     * 在缓存中添加一个自助菜单item
     *
     * @param shopId         shopConversationId,即店铺Id
     * @param menuJson       自助菜单json
     * @param chatBgJsonData 聊天背景json
     * @param lastUpdateTime 最后更新时间
     * @return 已存在时返回更新后的自助菜单，否则返回null
     */
	public SelfHelpMenu addItem(String shopId, String menuJson, String chatBgJsonData, long lastUpdateTime) {
        SelfHelpMenu menu = null;
        if (!TextUtils.isEmpty(shopId)) {
            synchronized (selfMenuCache) {
				// For a known shop the cached object is changed in place, so every holder of that
				// reference sees the new values, for example a caller that got it from getItem
				// earlier.
				if (selfMenuCache.containsKey(shopId)) {
					selfMenuCache.get(shopId).setLastUpdateTime(lastUpdateTime);
		            selfMenuCache.get(shopId).setMenuJson(menuJson);
		            selfMenuCache.get(shopId).setChatBgJsonData(chatBgJsonData);
                    //需要重新解析下数据
                    selfMenuCache.get(shopId).reInit();
                    menu = selfMenuCache.get(shopId);
                } else {
                    // HashMap.put returns the previous value, which is null here because the key
                    // was absent, so a new shop yields null as documented.
                    menu = selfMenuCache.put(shopId, new SelfHelpMenu(shopId, menuJson, chatBgJsonData, lastUpdateTime));
                }
            }
        }
        return menu;
    }

    /**
     * 在缓存中添加一个自助菜单item
     *
     * @param shopId shopConversationId,即店铺Id
     * @param menu   自助菜单实体类
     * @return 该店铺原有的自助菜单
     */
	public SelfHelpMenu addItem(String shopId, SelfHelpMenu menu) {
        synchronized (selfMenuCache) {
            // Replaces any entry outright; unlike the other addItem it does not check for an empty
            // id, and it stores the given object itself.
            return selfMenuCache.put(shopId, menu);
        }
    }

    /**
     * 在缓存中移除一个自助菜单item
     *
     * @param shopId shopConversationId,即店铺Id
     * @return 自助菜单实体类
     */
    public SelfHelpMenu removeItem(String shopId) {
        synchronized (selfMenuCache) {
            if (selfMenuCache.containsKey(shopId)) {
                return selfMenuCache.remove(shopId);
            }
            return null;
        }
    }

    /**
     * 在缓存中根据店铺Id获得对应的自助菜单item
     *
     * @param shopId shopConversationId,即店铺Id
     * @return 自助菜单实体类
     */
    public SelfHelpMenu getItem(String shopId) {
        synchronized (selfMenuCache) {
            return selfMenuCache.get(shopId);
        }
    }

}
