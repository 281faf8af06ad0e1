/*
 * Ties the shared SelfHelpMenuCache to the self-help-menu content provider for one account:
 * callers read menus from memory, and writes go to both the cache and the database.
 * initSelfHelpMenu should run first to load the cache. getMenuForShop and getMenusFromServer then
 * answer from the cache, while getAllMenuJson reads the database directly on a pool thread. Adds
 * and deletes change the cache first and then replace or delete the provider row keyed by
 * shopConversationId.
 */
package com.alibaba.mobileim.gingko.presenter.selfhelpmenu;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.SelfHelpMenuContract;
import com.alibaba.mobileim.lib.model.selfhelpmenu.SelfHelpMenu;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.mobileim.utility.TaskReceiverMgr;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * SelfHelpMenuManager
 * <p>
 * 自助菜单的管理类
 */
public class SelfHelpMenuManager implements ISelfHelpMenuManager {

    /**
     * 日志TAG
     */
    private static final String TAG = "SelfHelpMenuManager";

    /**
     * 自助菜单的内存缓存实例
     */
    private SelfHelpMenuCache cache;

    /**
     * Context实例
     */
    private Context context;

	/**
	 * 当前账户
	 */
	private Account account;

	public SelfHelpMenuManager(Account mAccount, Context context) {
		this.account = mAccount;
		this.context = context;
		// Every manager gets the same singleton cache, so a manager built for another account
		// shares the same map and reloads it on initSelfHelpMenu.
		cache = SelfHelpMenuCache.getInstance();
	}

    /**
     * 从数据库中load自助菜单，初始化缓存
     */
    public void initSelfHelpMenu() {
        // The load runs asynchronously, so this log line only marks that the load was started, not
        // that it has finished.
        cache.initCache(account, context);
        WxLog.d(TAG, "initSelfHelpMenu finished");
    }

    @Override
    public void getAllMenuJson(final IWxCallback callback) {
        // Results are delivered to the callback on the pool thread, not on the caller's thread.
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = DataBaseUtils.doContentResolverQueryWrapper(
                            context,
                            SelfHelpMenuContract.WxSelfHelpMenu.CONTENT_URI,
                            account.getLid(), null, null, null, null);

                    if (cursor != null && cursor.moveToFirst()) {
                        List<SelfHelpMenu> data = new ArrayList<SelfHelpMenu>();
                        do {
                            String shopConversationId = cursor.getString(cursor
                                    .getColumnIndex("shopConversationId"));
                            String menuJson = cursor.getString(cursor
                                    .getColumnIndex("selfMenuJson"));
                            // Only shop id and menu JSON are read; chat background and update time
                            // are left unset, and rows whose shop id turns out empty are dropped.
                            SelfHelpMenu dto = new SelfHelpMenu(shopConversationId, menuJson);
                            if (!TextUtils.isEmpty(dto.getShopId())) {
                                data.add(dto);
                            }
                        } while (cursor.moveToNext());
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    } else {
                        if (callback != null) {
                            // An empty table or a null cursor is reported as error -1 rather than
                            // as success with an empty list.
                            callback.onError(-1, "DB中暂无数据");
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    @Override
    public SelfHelpMenu getMenuForShop(String shopId) {
        return cache.getItem(shopId);
    }

    @Override
    public void getMenusFromServer(final String shopId, final IWxCallback callback) {
	    //获取自助菜单
        TaskReceiverMgr.getInstance().beginTask(7, shopId, new Runnable() {

            @Override
            public void run() {
                // When the task runs, the answer is whatever the cache holds for the shop at that
                // moment; a missing entry gives error -1.
                SelfHelpMenu selfHelpMenu = cache.getItem(shopId);
                if (callback != null) {
                    if (selfHelpMenu != null) {
                        callback.onSuccess(selfHelpMenu);
                    } else {
                        callback.onError(-1, "查询环节失败了");
                    }
                }
            }
        });
    }

    @Override
    public void addSelfMenu(String shopId, String menuJson, long lastUpdateTime) {

        SelfHelpMenu selfHelpMenu = cache.getItem(shopId);

        // Example: a cached shop whose chat background is empty and which receives menuJson "" is
        // deleted from both cache and database. The same empty JSON for an unknown shop still
        // creates a new entry below.
        if (selfHelpMenu != null && TextUtils.isEmpty(menuJson) && TextUtils.isEmpty(selfHelpMenu.getChatBgJsonData())) {
            //如果菜单为空  且 聊天背景也为空  则需要删除
            deleteSelfMenu(shopId);
        } else {
            if (selfHelpMenu == null) {
                //全新的自助菜单
                selfHelpMenu = new SelfHelpMenu(shopId, menuJson, lastUpdateTime);
                selfHelpMenu.setChatBgJsonData("");
                cache.addItem(shopId, selfHelpMenu);
            } else {
                //原有菜单更新 ， 且要保存其背景信息
                cache.addItem(shopId, menuJson, selfHelpMenu.getChatBgJsonData(), lastUpdateTime);
            }
            // In the update branch, selfHelpMenu is the cached object that addItem just changed in
            // place, so the row written here carries the new menu JSON and time together with the
            // old background.
            ContentValues values = selfHelpMenu.parseToSelfHelpMenuDBModel().getContentValues();
            DataBaseUtils.replaceValue(context, SelfHelpMenuContract.WxSelfHelpMenu.CONTENT_URI, account.getLid(), values);
        }
    }

    @Override
    public void addSelfMenu(SelfHelpMenu selfHelpMenu) {
        // For a known shop this updates the cached object from the given one's fields; for a new
        // shop the cache gets a fresh object built from those fields, not the given instance. The
        // database row is always built from the given instance.
        cache.addItem(selfHelpMenu.getShopId(), selfHelpMenu.getMenuJson(), selfHelpMenu.getChatBgJsonData(), selfHelpMenu.getLastUpdateTime());
        ContentValues values = selfHelpMenu.parseToSelfHelpMenuDBModel().getContentValues();
        DataBaseUtils.replaceValue(context, SelfHelpMenuContract.WxSelfHelpMenu.CONTENT_URI, account.getLid(), values);
    }


    @Override
    public void deleteSelfMenu(SelfHelpMenu selfHelpMenu) {
        if (selfHelpMenu != null) {
            // Removes the cache entry first, then the row matching this shop id in the account's
            // table.
            cache.removeItem(selfHelpMenu.getShopId());
            DataBaseUtils.deleteValue(context, SelfHelpMenuContract.WxSelfHelpMenu.CONTENT_URI, account.getLid(),
                    "shopConversationId=?", new String[]{
                            selfHelpMenu.getShopId()
                    });
        }
    }

    @Override
    public void deleteSelfMenu(String shopId) {
        // A null or empty id is ignored, so neither the cache nor the database is touched.
        if (!TextUtils.isEmpty(shopId)) {
            cache.removeItem(shopId);
            DataBaseUtils.deleteValue(context, SelfHelpMenuContract.WxSelfHelpMenu.CONTENT_URI, account.getLid(),
                    "shopConversationId=?", new String[]{shopId});
        }
    }

}
