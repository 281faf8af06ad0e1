/*
 * Fetches the chat background data for a shop in the background, stores it on that shop's
 * self-help menu and then posts a caller-supplied Runnable to the main thread. The shop ID is the
 * first execute argument. The menu manager comes from the current account's IM core, either at
 * construction or, if it was unavailable then, at the start of the background step. A result equal
 * to MTOP_ERROR leaves the menus untouched. Otherwise the shop's menu is updated or newly created,
 * stamped with the server time and handed back to the manager.
 */
package com.alibaba.mobileim.ui.chat.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.biz.ChatBackgroundMtopBiz;
import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.ISelfHelpMenuManager;
import com.alibaba.mobileim.lib.model.selfhelpmenu.SelfHelpMenu;

/**
 * 功能描述：异步加载聊天窗口背景
 */
public class AsyncLoadCustomBgTask extends AsyncTask<String, Void, Void> {

    /**
     * The API call returns this sentinel instead of data on failure. It is compared by value, not
     * by reference.
     */
    public static final String MTOP_ERROR = "MTop_Error";
    /**
     * Resolved at construction, or in the background if the account or IM core was missing then.
     */
    ISelfHelpMenuManager selfHelpMenuManager;
    /**
     * Posted after every run, including runs where no account existed or the fetch failed.
     */
    Runnable runnable;

    public AsyncLoadCustomBgTask(Runnable runnable) {
        this.runnable = runnable;
        if (isAccountNotNull()) {
            selfHelpMenuManager = WangXinApi.getInstance().getAccount().getYWIMCore().getSelfHelpMenuManager();
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        // Without an account or IM core nothing is fetched, but onPostExecute still posts the
        // Runnable.
        if (isAccountNotNull()) {
            if (selfHelpMenuManager == null)
                selfHelpMenuManager = WangXinApi.getInstance().getAccount().getYWIMCore().getSelfHelpMenuManager();
            // At least one argument is required; execute() with no shop ID would throw
            // ArrayIndexOutOfBoundsException.
            String shopId = params[0];
            ChatBackgroundMtopBiz chatBackgroundMtopBiz = new ChatBackgroundMtopBiz(shopId);
            String result = MtopServiceManager.getInstance().doMtopApi(chatBackgroundMtopBiz);
            if (!TextUtils.equals(result, MTOP_ERROR)) {
                SelfHelpMenu selfHelpMenu = selfHelpMenuManager != null ? selfHelpMenuManager.getMenuForShop(shopId) : null;
                if (selfHelpMenu != null) {
                    selfHelpMenu.setChatBgJsonData(result);
                } else {
                    // A fresh menu is created only to carry the background. It is stored only if a
                    // manager is available.
                    selfHelpMenu = new SelfHelpMenu(shopId, "");
                    selfHelpMenu.setChatBgJsonData(result);
                }
                // The timestamp is set only when the JSON produced a background object.
                if (selfHelpMenu.getChatBackground() != null) {
                    //将当前服务器时间作为更新时间
                    selfHelpMenu.getChatBackground().setLastUpdateTime(WangXinApi.getInstance().getAccount().getYWIMCore().getServerTime());
                }
                if (selfHelpMenuManager != null)
                    selfHelpMenuManager.addSelfMenu(selfHelpMenu);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (runnable != null) {
            // onPostExecute already runs on the main thread, so posting defers the Runnable to a
            // later pass of the main looper.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }
    }

    private boolean isAccountNotNull() {
        return (WangXinApi.getInstance().getAccount() != null && WangXinApi.getInstance().getAccount().getYWIMCore() != null);
    }
}
