/*
 * Downloads a self-help menu by key, stores it, and then posts a caller-supplied runnable to the
 * main looper. The menu manager is looked up once, when the task is constructed. The background
 * step repeats the account check and sends the Mtop request. On any reply other than the error
 * marker, it either updates the cached menu's JSON and timestamp or creates a new menu stamped
 * with the server time, then hands the menu to the manager.
 */
package com.alibaba.mobileim.ui.chat.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.SelfHelpMenuMtopBiz;
import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.ISelfHelpMenuManager;
import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.SelfHelpMenuCache;
import com.alibaba.mobileim.lib.model.selfhelpmenu.SelfHelpMenu;

/**
 * 拉取自助菜单信息任务请求
 */
public class AsyncQuerySelfHelpMenuTask extends AsyncTask<String, Void, Void> {

    Runnable runnable;
    /**
     * Reply value that marks a failed request; such replies are dropped without touching the cache
     * or the manager.
     */
    public static final String MTOP_ERROR = "MTop_Error";
    ISelfHelpMenuManager selfHelpMenuManager;

    public AsyncQuerySelfHelpMenuTask(Runnable runnable) {
        this.runnable = runnable;
        // With no account or core at construction, the manager stays null and a later successful
        // fetch is not stored.
        if (isAccountNotNull()){
            selfHelpMenuManager = WangXinApi.getInstance().getAccount().getYWIMCore().getSelfHelpMenuManager();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (runnable != null)
            new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     *
     * @param params params[0] 为菜单id，用于请求及缓存自助菜单
     */
    @Override
    protected Void doInBackground(String... params) {
        if (isAccountNotNull()){
            // params must be non-empty whenever an account exists; the key is used both for the
            // request and for the cache lookup.
            String key = params[0];
            SelfHelpMenuMtopBiz biz = new SelfHelpMenuMtopBiz(key);
            String result = MtopServiceManager.getInstance().doMtopApi(biz);
            if (!TextUtils.equals(result, MTOP_ERROR)){
                SelfHelpMenu selfHelpMenu = SelfHelpMenuCache.getInstance().getItem(key);
                if (selfHelpMenu != null) {
                    selfHelpMenu.setMenuJson(result);
                    selfHelpMenu.setLastUpdateTime(WangXinApi.getInstance().getAccount().getYWIMCore().getServerTime());
                }else {
                    selfHelpMenu = new SelfHelpMenu(key, result, WangXinApi.getInstance().getAccount().getYWIMCore().getServerTime());
                }
                if (selfHelpMenuManager != null)
                    selfHelpMenuManager.addSelfMenu(selfHelpMenu);
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    private boolean isAccountNotNull(){
        return WangXinApi.getInstance().getAccount() != null && WangXinApi.getInstance().getAccount().getYWIMCore() != null;
    }
}
