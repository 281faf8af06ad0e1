/*
 * Keeps the current account's plugins in memory as a map keyed by plugin id, plus a separate list
 * for the bottom my-tab, and serves lookups, filters and flag changes over them. initPluginItems
 * loads both from the database and falls back to the local my-tab config when the stored one is
 * empty. Login success and asyncGetAllPluginItems start server refreshes on a worker thread, and
 * onUpdateDB rebuilds the my-tab list from a received PluginList. After each map reload,
 * mergeLocalPluginItem overlays local logo ids and, after an app version change, new flags. Map
 * traversal and bulk replacement hold mPluginItemsLockObject; my-tab changes hold
 * mMyTabConfigLockObject, taken before the map lock when both are needed.
 */
package com.alibaba.mobileim.gingko.presenter.plugin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.ILoginCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.plugin.IPluginItem;
import com.alibaba.mobileim.gingko.model.plugin.IWXPluginItem;
import com.alibaba.mobileim.gingko.model.plugin.PluginItem;
import com.alibaba.mobileim.gingko.model.provider.WXPluginsConstract;
import com.alibaba.mobileim.gingko.presenter.account.IConfig;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopCallback;
import com.alibaba.mobileim.gingko.presenter.mtop.PluginListRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist.PluginList;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件管理，对平台主导的功能，个平台插件信息的管理
 */
public class PluginItemManager implements ILoginCallback, IWangXinAccount.IAccountListener, OnAsyncMtopCallback<PluginList>,IPluginItemManager{
    private static final String TAG = "PluginItemManager";

    /**
     * Plugins keyed by plugin id. The synchronized wrapper only guards single calls, so every loop
     * over entrySet below also takes mPluginItemsLockObject.
     */
    private Map<Long, PluginItem> mPluginItems = Collections.synchronizedMap(new HashMap<Long, PluginItem>());
    /**
     * My-tab lookups, server updates and the assignments in initPluginItems all hold
     * mMyTabConfigLockObject, so they always see the same list instance.
     */
    private List<PluginItem> mMyTabConfigPluginList = new ArrayList();
    private final Object mMyTabConfigLockObject = new Object();
    private Object mPluginItemsLockObject = new Object(); // 避免对mPluginItems进行遍历和修改操作的同步
    /**
     * Its getID() scopes database rows, the loaded lists and the main-tab preference key to this
     * account.
     */
    private EgoAccount mWxContext;
    private Context mContext;
    private WangXinAccount mWangXinAccount;
    /**
     * A weak reference does not keep the registered UI listener alive; updatePluginItems skips the
     * notice once it has been collected.
     */
    private WeakReference<OnPluginMainTabParamChangeListner> mListner;
    /**
     * Called on the worker thread once the generator started by asyncGetAllPluginItems has
     * returned.
     */
    public interface IGetPluginItemNotify{
        void onGetPluginItemFinish();
    }

    /**
     * Told by updatePluginItems after it has rewritten the main-tab param preference.
     */
    public interface OnPluginMainTabParamChangeListner{
        void OnPluginMainTabParamChange();
    }

    /**
     * The account's WX context is read once here, and every later ID lookup uses that cached
     * object.
     */
    public PluginItemManager(WangXinAccount account, Context context){
        mContext = context;
        mWangXinAccount = account;
        mWxContext = account.getWXContext();
    }

    @Override
    public synchronized void initPluginItems(){
        // Both lists are read from the database before any lock is taken. Inside the map's lock,
        // clear and putAll run together, so readers never see a half-filled map, and the my-tab
        // list is assigned once, after its fallback.
        HashMap<Long, PluginItem> pluginItems = PluginDataWrapper.getAllAvailablePluginItem(mContext, mWxContext.getID());
        List<PluginItem> myTabConfigPluginList = PluginDataWrapper.getMyTabConfigPluginList(mContext,mWxContext.getID());
        synchronized (mPluginItemsLockObject) {
            mPluginItems.clear();
            mPluginItems.putAll(pluginItems);
            WxLog.d(TAG, "initPluginItems, mPluginItems = " + mPluginItems + ", size = " + mPluginItems.size());
        }
        if(IMChannel.DEBUG){
            WxLog.d(TAG,"initPluginItems: mMyTabConfigPluginList = " + myTabConfigPluginList);
        }
        if(myTabConfigPluginList == null || myTabConfigPluginList.isEmpty()){
            // 数据库中无本地化底部tab配置，就使用本地的
            myTabConfigPluginList = LocalPluginItemConfig.getInstance().getLocalMyTabConfigPluginList();
        }
        synchronized (mMyTabConfigLockObject) {
            mMyTabConfigPluginList = myTabConfigPluginList;
        }
        // Runs after the map is filled, since the merge only patches items already present in
        // mPluginItems.
        mergeLocalPluginItem();
    }

    @Override
    public synchronized void asyncGetAllPluginItems(IGetPluginItemNotify notify){
        // Same as a refresh with isForceToRefresh false passed through to the info generator.
        asyncGetAllPluginItems(notify, false);
    }

    /**
     *异步拉取插件列表，更新数据库和内存对象
     * @param notify 插件信息更新完成后的回调
     * @param isForceToRefresh 是否强制刷新
     */
    public synchronized void asyncGetAllPluginItems(@Nullable final IGetPluginItemNotify notify, @NonNull final boolean isForceToRefresh){
        WxLog.d(TAG, "asyncGetAllPluginItems() called with: notify = [" + notify + "], isForceToRefresh = [" + isForceToRefresh + "]");
        // Fresh empty list handed to doGenerateInfoWitMTop; this class never reads it afterwards.
        final List<PluginItem> lstTempPluginItem = new ArrayList<PluginItem>();
        // The method returns at once: the synchronized modifier covers only the scheduling, so the
        // lock does not serialize the refreshes themselves.
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                PluginItemInfoGenerator infoGenerator = new PluginItemInfoGenerator(mContext, mWangXinAccount, PluginItemManager.this);
                infoGenerator.doGenerateInfoWitMTop(lstTempPluginItem, mWangXinAccount.getConversationManager(), isForceToRefresh);
                // notify is optional and runs on the pool thread, so any UI work it does must be
                // posted to the main thread.
                if(notify != null) {
                    notify.onGetPluginItemFinish();
                }
            }
        });
    }

    public void setMainTabPluginParam(Context context, String param){
        // The key is the fixed prefix plus the account ID, e.g. ID 42 gives maintabparam42;
        // updatePluginItems writes an empty value to clear it.
        PrefsTools.setStringPrefs(context, "maintabparam" + mWxContext.getID(), param);
    }

    /**
     * 当插件列表发生了变化时，需要更新所有相关插件数据
     *
     * @param pluginItems
     */
    public synchronized void updatePluginItems(Context context, Map<Long, PluginItem> pluginItems){
        // A null map or context leaves everything unchanged, including the stored param, the
        // listener and the merge.
        if(pluginItems == null || context == null){
            return;
        }
        // Clear and putAll run under one lock, so concurrent iterators never see the map
        // mid-rebuild.
        synchronized (mPluginItemsLockObject) {
            mPluginItems.clear();
            mPluginItems.putAll(pluginItems);
            WxLog.d(TAG, "updatePluginItems, mPluginItems = " + mPluginItems + ", size = " + mPluginItems.size());
        }

        // 删除旧的浮动插件信息
        setMainTabPluginParam(context, "");
        // 有了新的浮动插件，就更新
        synchronized (mPluginItemsLockObject) {
            // The first item with bit 1 set in its position flag supplies the main-tab param, e.g.
            // flag 3 matches and flag 2 does not; HashMap order decides among several, and no
            // match leaves the param cleared.
            for (Map.Entry<Long, PluginItem> entry : mPluginItems.entrySet()) {
                PluginItem item = entry.getValue();
                if ((item.getPluginPositionFlag() & 1) == 1) {
                    setMainTabPluginParam(context, item.getPluginClickParam());
                    break;
                }
            }
        }
        // 并且updateUI
        if(mListner!= null){
            OnPluginMainTabParamChangeListner listner = mListner.get();
            if(listner!= null){
                listner.OnPluginMainTabParamChange();
            }
        }

        // The merge runs on the freshly replaced map, reapplying local logo ids to the new item
        // objects.
        mergeLocalPluginItem();
    }

    /**
     * 用本地配置文件中的信息，来补充某些插件的无法在编译期设置的字段，比如插件最新的图标、是否显示new标签等
     */
    private void mergeLocalPluginItem() {
        WxLog.d(TAG, "mergeLocalPluginItem: ");
        List<PluginItem> pluginList = LocalPluginItemConfig.getInstance().getLocalPluginList();
        for(PluginItem localPluginItem : pluginList){
            WxLog.d(TAG, "localPluginItem = " + localPluginItem.getPluginId() + ", " +localPluginItem.getPluginName());
        }
        // Becomes true only when the stored version differs from the current one; only then are
        // new flags copied from the local config and saved.
        boolean hasClearNewFlagYet = false;
        IConfig iConfig = mWangXinAccount.getInternalConfig();
        String lastVersion = iConfig.getStringPrefs(mContext, "last_plugin_version", "");
        String currVersion = IMChannel.getIMVersionCode();
        // The stored version is updated at once, so later merges under the same version skip the
        // new-flag copy and keep flags the user has since cleared.
        if(!TextUtils.equals(lastVersion, currVersion)){
            hasClearNewFlagYet = true;
            iConfig.setStringPrefs(mContext, "last_plugin_version", IMChannel.getIMVersionCode());
        }

        if(pluginList != null){
            synchronized (mPluginItemsLockObject) {
                for(PluginItem localPluginItem : pluginList){
                    // Local entries with no matching id in the map are ignored; the merge never
                    // adds plugins.
                    PluginItem existPluginItem = mPluginItems.get(localPluginItem.getPluginId());
                    if(existPluginItem != null) {
                        existPluginItem.setPluginLogoId(localPluginItem.getPluginLogoId());
                        // Only a differing new flag is written to the database, keyed by account
                        // ID; the logo id change stays in memory.
                        if(hasClearNewFlagYet && localPluginItem.getPluginIsNew() != existPluginItem.getPluginIsNew()) {
                            existPluginItem.setPluginIsNew(localPluginItem.getPluginIsNew());
                            DataBaseUtils.replaceValue(mContext, WXPluginsConstract.Plugins.CONTENT_URI, mWxContext.getID(), existPluginItem.getContentValues());
                        }
                    }
                }
            }
        }
    }

    /**
     * 变更插件的安装状态
     * @param pluginId 插件id
     * @param status true：安装，false：卸载
     * @param result 变更结果回调
     */
    @Override
    public void changePluginInstallStatus(final long pluginId, final boolean status, final IInstallStateChangeResult result){
        // Only the first item whose id matches gets the server call; with no match nothing is
        // scheduled and result is never called.
        synchronized (mPluginItemsLockObject) {
            for (Map.Entry<Long, PluginItem> entry : mPluginItems.entrySet()) {
                final PluginItem item = entry.getValue();
                if (item.getPluginId() == pluginId) {
                    WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                        @Override
                        public void run() {
                            PluginItemInfoGenerator infoGenerator = new PluginItemInfoGenerator(mContext, mWangXinAccount, PluginItemManager.this);
                            // A state of 1 counts as success; only then do the memory item and
                            // database row change, to 1 for installed and 0 for removed.
                            int state = infoGenerator.updateInstallStatusWithMTop(pluginId, status);
                            if (state == 1) {
                                item.setPluginInstallStatus(!status ? 0 : 1);
                                DataBaseUtils.replaceValue(mContext, WXPluginsConstract.Plugins.CONTENT_URI, mWxContext.getID(), item.getContentValues());
                                // result may be null, as checkToUninstallTaobaoSystemPlugin
                                // passes, and when present it is called on the pool thread.
                                if (result != null)
                                    result.success();
                            } else {
                                if (result != null)
                                    result.fail();
                            }
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * 指定的插件不再带有 new 标志
     *
     * @param pluginId
     */
    @Override
    public void setPluginNotNew(long pluginId) {
        synchronized (mPluginItemsLockObject) {
            for (Map.Entry<Long, PluginItem> entry : mPluginItems.entrySet()) {
                PluginItem item = entry.getValue();
                // Only a flag of 1 is reset and saved; an item already at 0 or an unknown id
                // causes no database write.
                if (item.getPluginId() == pluginId && item.getPluginIsNew() == 1) {
                    item.setPluginIsNew(0);
                    DataBaseUtils.replaceValue(mContext, WXPluginsConstract.Plugins.CONTENT_URI, mWxContext.getID(), item.getContentValues());
                }
            }
        }
    }

    /**
     * 点击类型为 16 的插件都置为无新消息状态
     */
    @Override
    public void setAllPluginNotNew() {
        synchronized (mPluginItemsLockObject) {
            for (Map.Entry<Long, PluginItem> entry : mPluginItems.entrySet()) {
                PluginItem item = entry.getValue();
                // Only the unread-message preference for each id is cleared; the items' own new
                // flag is left as it is.
                if (item.getPluginClickType() == 16) {
                    PrefsTools.setPluginNewMsgStatus(mContext, mWangXinAccount.getLid(), item.getPluginId(), false);
                }
            }
        }
    }

    /**
     * 获得所有在插件界面 能够显示的插件 (包括系统主导的和
     * 自定义(PluginType==0)
     *
     * @return
     */
    @Override
    public List<IPluginItem> getPluginItemList(){
        List<IPluginItem> pluginList = new ArrayList<IPluginItem>();
        synchronized (mPluginItemsLockObject) {
            for (Map.Entry<Long, PluginItem> entry : mPluginItems.entrySet()) {
                // Keeps items of type 0 with an id below 5000, e.g. id 12 of type 0 stays while id
                // 5001 or type 1 is dropped; the list is new but holds the live item objects.
                PluginItem item = entry.getValue();
                if (item.getPluginType() == 0 && item.getPluginId() < 5000)   //系统自带的
                    pluginList.add(item);
            }
        }
        return pluginList;
    }


    /**
     * 获得底部mytab配置的插件列表
     *
     * @return
     */
    @Override
    public List<PluginItem> getMyTabConfigPluginList(){
        // Returns the shared list itself, not a copy; onUpdateDB clears and refills this same
        // instance in place.
        return mMyTabConfigPluginList;
    }

    /**
     * 获得在插件页面显示的所有平台定制插件列表
     *
     * @return
     */
    @Override
    public List<IWXPluginItem> getWXPluginItemList(int pos) {
        List<IWXPluginItem> pluginList = new ArrayList<>();
        synchronized (mPluginItemsLockObject) {
            WxLog.d(TAG, "getWXPluginItemList, mPluginItems = " + mPluginItems + ", size = " + mPluginItems.size());
            // trackCnt counts kept items with the single fixed name checked below; after the
            // first, later ones are skipped, HashMap order decides which survives, and other names
            // are never deduplicated.
            int trackCnt = 0;
            for (Map.Entry<Long, PluginItem> entry : mPluginItems.entrySet()) {
                PluginItem item = entry.getValue();
                // All bits of pos must be set in the flag: pos 1 with flag 3 matches, pos 2 with
                // flag 1 does not, and pos 0 matches every item.
                if((item.getPluginPositionFlag() & pos) == pos) {
                    String pluginName = item.getPluginName();
                    // 同名插件只保留第一个
                    if("\u4e70\u5bb6\u79c0".equals(pluginName) && trackCnt != 0){
                        continue;
                    }else if("\u4e70\u5bb6\u79c0".equals(pluginName) && trackCnt == 0){
                        trackCnt++;
                    }
                    pluginList.add(item);
                }
            }
        }
        return pluginList;
    }

    /**
     * 获取点击类型为 32 且支持套餐(supportPackage)的插件列表
     * @return
     */
    @Override
    public List<IWXPluginItem> getWXSupportPackagePluginItemList(){
        List<IWXPluginItem> supportPackages = new ArrayList<>();
        synchronized (mPluginItemsLockObject) {
            for (Map.Entry<Long, PluginItem> entry : mPluginItems.entrySet()) {
                PluginItem item = entry.getValue();
                // Needs click type 32 and a settings JSON whose supportPackage is 1.
                if (item.getPluginClickType() == 32
                        && isSupportPackage(item.getPluginSettings()))
                    supportPackages.add(item);
            }
        }
        return supportPackages;
    }

    /**
     * Returns true only for a JSON object whose supportPackage reads as 1; null or empty text,
     * unparsable JSON, a missing key (optInt gives 0) or any other value give false.
     */
    private boolean isSupportPackage(String settings) {
        if(!TextUtils.isEmpty(settings)) {
            try {
                JSONObject json = new JSONObject(settings);
                int supportPackage = json.optInt("supportPackage");
                if(supportPackage == 1)
                    return true;
                return false;
            } catch (JSONException e) {
                return false;
            }
        } else
            return false;
    }

    /**
     * 根据插件id查找插件信息
     *
     * @param id
     * @return
     */
    @Override
    public IPluginItem getPluginItem(long id){
        // getWXPluginItem already falls back to the my-tab list, so this second lookup only
        // repeats it when both have missed.
        IPluginItem plugItem = getWXPluginItem(id);
        if(plugItem == null){
            plugItem = getMyTabConfigPluginItem(id);
        }
        return plugItem;
    }

    /*
     * 根据插件id查找插件信息，找不到时再从"底部mytab配置项"中查找
     * @param id
     * @return
     */
    @Override
    public IWXPluginItem getWXPluginItem(long id){
        synchronized (mPluginItemsLockObject) {
            for (Map.Entry<Long, PluginItem> entry : mPluginItems.entrySet()) {
                IWXPluginItem item = entry.getValue();
                if (item.getPluginId() == id) {
                    return item;
                }
            }
        }
        // Map misses fall through to the my-tab list, and from there to the local config when that
        // list is empty.
        return getMyTabConfigPluginItem(id);
    }


    /*
     * 帮助查找"底部mytab配置项"中插件信息
     * @param id
     * @return
     */
    private IWXPluginItem getMyTabConfigPluginItem(long pluginId){
        synchronized (mMyTabConfigLockObject) {
            // A null or empty my-tab list is replaced by the local config list, as in
            // initPluginItems; a non-empty list without the id returns null without checking the
            // local one.
            if (mMyTabConfigPluginList != null && mMyTabConfigPluginList.size() > 0) {
                for (IWXPluginItem item : mMyTabConfigPluginList) {
                    if (item.getPluginId() == pluginId)
                        return item;
                }
            }else{
                WxLog.d(TAG,"getMyTabConfigPluginItem: ");
                List<PluginItem> localList = LocalPluginItemConfig.getInstance().getLocalMyTabConfigPluginList();
                for(IWXPluginItem item : localList){
                    if(item.getPluginId() == pluginId){
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The login callbacks here do nothing apart from logging, except onLoginSuccess, which starts
     * the refreshes.
     */
    @Override
    public void onForceDisconnect(byte by, String errorJson,String pushReason) {
    }

    @Override
    public void onOtherPlatformLoginStateChange(int platform, int reason, int forcereLoginMode) {
    }

    @Override
    public void onLogining() {
    }

    @Override
    public void onReLoginSuccess() {
        WxLog.d(TAG,"onReLoginSuccess");
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onServerAddressNotify(String addressList) {
    }

    @Override
    public void onFail(int errorCode) {
    }


    /**
     * 检查淘宝系统插件的状态
     *  1、登陆时检查
     *	2、“淘”插件的安装卸载操作在切换账号时检查
     */
    public static void checkToUninstallTaobaoSystemPlugin(IWangXinAccount account, List<IWXPluginItem> pluginList){
        // Runs only for accounts that are neither employees nor sellers; for them plugin id 2 is
        // uninstalled when missing or installed, and removed from pluginList.
        if(account != null && !account.isAliEmployee() && !account.isSeller()){
            IPluginItemManager pluginManager = account.getPluginItemManager();
            if(pluginManager != null){
                IPluginItem tbPlugin = pluginManager.getPluginItem(2L);
                // A missing plugin still triggers the request, but changePluginInstallStatus then
                // finds no matching item and schedules nothing.
                if(tbPlugin == null || tbPlugin.getPluginInstallStatus() == 1){
                    pluginManager.changePluginInstallStatus(2L, false, null);
                }
                //过滤插件页面显示的数据
                if(pluginList != null){
                    // Walks backwards so remove(i) never shifts entries not yet visited; every
                    // entry with id 2 is removed, not just the first.
                    for(int i = pluginList.size()-1;i >= 0; i--){
                        if(pluginList.get(i).getPluginId() == 2L){
                            pluginList.remove(i);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLoginSuccess(String userId, String nickName) {
        WxLog.d(TAG,"onLoginSuccess() called with: userId = [" + userId + "], nickName = [" + nickName + "]");
        // Login starts both refreshes: the plugin map without forcing, and the config plugin list
        // request with this object passed as its callback.
        asyncGetAllPluginItems(null);
        PluginListRequest.getConfigPluginListDetail(this);
    }

    @Override
    public void onVersionNotify(String version, String updateurl) {
    }

    public void setMainTabParamListner(OnPluginMainTabParamChangeListner listner){
        // A null listener is ignored and keeps any earlier registration.
        if(listner != null)
            mListner = new WeakReference<OnPluginMainTabParamChangeListner>(listner);
    }

    //将指定的插件置为无未读消息
    @Override
    public void setPluginNotNewMsg(long pluginId){
        synchronized (mPluginItemsLockObject) {
            for (Map.Entry<Long, PluginItem> entry : mPluginItems.entrySet()) {
                PluginItem item = entry.getValue();
                if (item.getPluginId() == pluginId) {
                    // Writes the preference once per matching entry; an id not in the map writes
                    // nothing.
                    PrefsTools.setPluginNewMsgStatus(mContext, mWangXinAccount.getLid(), pluginId, false);
                }
            }
        }
    }

    //将指定的插件置为有未读消息
    @Override
    public void setPluginNewMsg(long pluginId){
        synchronized (mPluginItemsLockObject) {
            for (Map.Entry<Long, PluginItem> entry : mPluginItems.entrySet()) {
                PluginItem item = entry.getValue();
                if (item.getPluginId() == pluginId) {
                    // Mirrors setPluginNotNewMsg with the status set to true; unknown ids are
                    // ignored.
                    PrefsTools.setPluginNewMsgStatus(mContext, mWangXinAccount.getLid(), pluginId, true);
                }
            }
        }
    }

    @Override
    public void onAccountListener(int event, Object data) {
        switch (event) {
            // Event 1 re-runs the plugin id 2 check with no list to filter; every other event is
            // ignored.
            case 1:
                checkToUninstallTaobaoSystemPlugin(mWangXinAccount, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEServiceStatusUpdate(byte by) {

    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public void onUpdateUI(PluginList data) {

    }

    @Override
    public void onUpdateDB(PluginList data) {
        WxLog.d(TAG,"onUpdateDB " + data);
        // The whole rebuild holds the my-tab lock, so lookups never see the list between clear and
        // refill.
        synchronized (mMyTabConfigLockObject){
            //先保存旧的接收类型
            Map<Long,Integer> recvs = new HashMap<>();
            // Receive types are saved per id before clearing so the user's choice survives a
            // server refresh, e.g. old id 7 with type 2 keeps type 2 even if the server sends 0.
            for(PluginItem item : mMyTabConfigPluginList){
                recvs.put(item.getPluginId(),item.getPluginRecvType());
            }
            // Clearing in place also empties the list returned by getMyTabConfigPluginList; a null
            // or empty server list leaves it empty.
            mMyTabConfigPluginList.clear();
            List<com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist.PluginItem> myTabList = data.getMyTabConfigList();
            if(myTabList != null && myTabList.size() > 0){
                //新的list,最新的logo和内容从服务器获取，但是接收类型使用旧的
                for(com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist.PluginItem item : myTabList){
                    PluginItem pluginItem = newPluginItem2OldPluginItem(item);
                    WxLog.d(TAG,"onUpdateDB: add " + pluginItem.getPluginId() + "  "+ pluginItem);
                    Integer recvType = recvs.get(pluginItem.getPluginId());
                    if(recvType != null){
                        pluginItem.setPluginRecvType(recvType);
                    }
                    mMyTabConfigPluginList.add(pluginItem);
                    // The locks are taken in this order: my-tab lock first, then
                    // mPluginItemsLockObject. Any other path that needs both must use the same
                    // order.
                    synchronized (mPluginItemsLockObject) {
                        // 更新底部Tab图标等显示信息(根据id进行主键键值更新操作)
                        DataBaseUtils.replaceValue(mContext, WXPluginsConstract.Plugins.CONTENT_URI, mWxContext.getID(), pluginItem.getContentValues());
                    }
                }
            }
        }
    }

    /**
     * Every numeric field is parsed from a string, so a null or non-numeric value throws
     * NumberFormatException and no item is returned; getPluginType feeds both the position flag
     * and the position type.
     */
    @Override
    public PluginItem newPluginItem2OldPluginItem(com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist.PluginItem pItem){
        PluginItem item = new PluginItem();
        item.setPluginId(Long.parseLong(pItem.getId()));
        item.setPluginName(pItem.getTitle());
        item.setPluginAbandoned(Integer.parseInt(pItem.getAbandoned()));
        item.setPluginCanUninstall(Integer.parseInt(pItem.getCanUninstall()));
        item.setPluginClickParam(pItem.getClickParam());
        item.setPluginClickType(Integer.parseInt(pItem.getClickType()));
        item.setPluginDescription(pItem.getDescr());
        item.setPluginInstallStatus(Integer.parseInt(pItem.getInstalled()));
        item.setPluginLogo(pItem.getLogoSmall());
        item.setPluginModifyTime(Long.parseLong(pItem.getGmtModify()));
        item.setPluginPositionFlag(Integer.parseInt(pItem.getPluginType()));
        item.setPluginMainTabPostion(Integer.parseInt(pItem.getMainTabPosition()));
        item.setPluginTaoWorldPosition(Integer.parseInt(pItem.getTaoWorldPosition()));
        item.setPluginType(Integer.parseInt(pItem.getBelongType()));
        item.setPluginPositionType(Integer.parseInt(pItem.getPluginType()));
        item.setSettings(pItem.getSettings());
        item.setPluginMsgLogo(pItem.getLogoMsg());

        // Type 1 items replace the server id with the local id, parsed as an int and widened to
        // long; other types keep the parsed server id.
        if(item.getPluginType() == 1){
            //该类插件使用本地id
            item.setPluginId(Integer.parseInt(pItem.getLocalPluginId()));
        }
        return item;
    }

}
