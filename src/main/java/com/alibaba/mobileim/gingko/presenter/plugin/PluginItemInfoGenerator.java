/*
 * Keeps the signed-in account's plugin list in step with the server and returns it sorted.
 * doGenerateInfoWitMTop loads the stored items into mmapPluginItemResult and skips the network for
 * a day unless forced or the build version changed. Otherwise it fetches the server ID list
 * through PluginListRequest, drops stored items missing from it, narrows the list to changed IDs,
 * fetches their details and merges them through updateNonConfigPluginListToDB and
 * updatePluginItem. Database deletes and writes and the PluginItemManager update are posted to the
 * main looper, so they run after the caller returns. A separate HTTP path, syncGetInfoFromWeb,
 * fills the same shared fields through the JSON callback classes and reports a status code through
 * the callback object.
 */
package com.alibaba.mobileim.gingko.presenter.plugin;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.HttpPostWebTokenCallback;
import com.alibaba.mobileim.channel.http.HttpTokenManager;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.plugin.PluginItem;
import com.alibaba.mobileim.gingko.model.provider.WXPluginsConstract;
import com.alibaba.mobileim.gingko.presenter.account.WangXinAccount;
import com.alibaba.mobileim.gingko.presenter.conversation.IConversationManager;
import com.alibaba.mobileim.gingko.presenter.mtop.PluginListRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist.NonConfigPluginID;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist.NonConfigPluginIDList;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist.NonConfigPluginList;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.util.ApplicationBuildInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginItemInfoGenerator {

    /**
     * Status codes returned by the public methods and set on the JSON callbacks; SUCCESS is 1, and
     * doGenerateInfoWitMTop's literal 1 means the same thing.
     */
    public final static int SUCCESS = 1;
    public final static int JSON_EXCEPTION = 2;
    public final static int JSON_RETERROR = 3;
    public final static int HTTP_ERROR = 4;
    public final static int INVALID_PARAM = 5;
    public final static int DB_ERROR = 6;
    public final static int UNKNOWN_ERROR = 7;
    public final static int MTOP_ERROR = 8;

    /**
     * Sent as the "version" request parameter on every HTTP plugin request.
     */
    public final static int PLUGINVERSION = 50;

    private final static String TAG = "PluginItemInfoGenerator";

    private Context mContext;
    /**
     * Plugins loaded from the database for mUserId, keyed by plugin ID. Later steps remove
     * abandoned items from it and merge server items into it, and the output list is built from
     * it.
     */
    private HashMap<Long, PluginItem> mmapPluginItemResult;
    /**
     * Items parsed from a server detail response, keyed by plugin ID; the merge in
     * updatePluginItem reads from here.
     */
    private HashMap<Long, PluginItem> mmapPluginItemFromWeb;
    /**
     * Server ID list with modify times and install flags. doGenerateInfoWitMTop shrinks it to the
     * IDs that changed before fetching their details.
     */
    private List<PluginIDInfo> mlstPluginID;
    /**
     * Bound to the main looper, so every database delete and write, conversation removal and
     * manager update posted here runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private WangXinAccount mWangXinAccount;
    private EgoAccount mEgoAccount;
    private PluginItemManager mPluginItemManager;
    /**
     * Ego ID of the account, used in the preference keys and as the user scope of every database
     * call.
     */
    private String mUserId;

    /**
     * Both the request account and the user ID come from the account's WX context, so
     * wangXinAccount must be non-null and already hold that context.
     */
    public PluginItemInfoGenerator(Context context, WangXinAccount wangXinAccount, PluginItemManager pluginItemManager) {
        mContext = context;
        mWangXinAccount = wangXinAccount;
        mEgoAccount = mWangXinAccount.getWXContext();
        mPluginItemManager = pluginItemManager;
        mUserId = wangXinAccount.getWXContext().getEgoId();
    }

    /**
     * Must run while mlstPluginID still holds the full server list; after the narrowing in
     * doGenerateInfoWitMTop, unchanged plugins would look abandoned and be deleted.
     */
    private void doAbandonedPlugin(final IConversationManager conversationManager) {
        if (mmapPluginItemResult == null) {
            return;
        }
        if (mlstPluginID == null) {
            return;
        }
        boolean bFind = true;
        final List<PluginItem> lstDelItems = new ArrayList<PluginItem>();
        //如果数据库中的id在从mtop端拿的id列表中找不到同样的id,说明该插件已经废弃
        for (Iterator<Map.Entry<Long, PluginItem>> iterator = mmapPluginItemResult.entrySet().iterator(); iterator.hasNext(); ) {
            PluginItem mitem = iterator.next().getValue();

            long id = 0;
            // Type 1 items are stored under a local ID, so it is translated to the server's ID
            // before matching.
            if (mitem.getPluginType() == 1) {
                id = localId2ServerId(mitem.getPluginId());
            }
            // A zero result means no mapping exists (for example a type 1 item with ID 5006), so
            // the stored ID is compared as is.
            if (id == 0) {
                id = mitem.getPluginId();
            }
            // bFind stays true when no server ID matches, which marks the item abandoned; it is
            // reset for each item.
            bFind=true;
            for (int i = 0, size = mlstPluginID.size(); i < size; i++) {
                PluginIDInfo plugininfo = mlstPluginID.get(i);
                if(plugininfo.getPluginID()==id){
                    bFind=false;
                    break;
                }
            }
            if (bFind) {
                // Removed through the iterator so the map can be changed during iteration; the
                // item then no longer reaches the output list.
                iterator.remove();
                lstDelItems.add(mitem);
            }
        }
        if (!lstDelItems.isEmpty()) {

            handler.post(new Runnable() {
                @Override
                public void run() {

                    int size = lstDelItems.size();
                    // With a null conversationManager the items are still gone from the map, but
                    // no conversation or rows are deleted.
                    if (conversationManager != null) {
                        for (int i = 0; i < size; i++) {
                            PluginItem lmitem = lstDelItems.get(i);
                            WxLog.d(TAG, "doAbandonedPlugin: item removed : id = " + lmitem.getPluginId());
                            // The plugin's conversation is keyed "sysplugin" plus the stored
                            // plugin ID, not the translated server ID.
                            conversationManager.removeConversation("sysplugin" + lmitem.getPluginId());

                            // Notification rows go first, then the plugin row, both matched on the
                            // stored plugin ID.
                            DataBaseUtils.deleteValue(mContext, WXPluginsConstract.PluginNotifys.CONTENT_URI, mUserId, "pluginid=?", new String[]{"" +  lmitem.getPluginId()});
                            DataBaseUtils.deleteValue(mContext, WXPluginsConstract.Plugins.CONTENT_URI, mUserId, "pluginid=?", new String[]{"" +  lmitem.getPluginId()});
                        }
                    }
                }
            });

        }
    }

    /**
     * Maps a fixed set of local IDs above 5000 to server IDs and returns 0 for anything else. For
     * example 5001 gives 4 and 5009 gives 12, while 4999 or 5006 give 0.
     */
    private long localId2ServerId(long localId) {
        long id = 0;
        if (localId > 5000) {
        	if (localId == 5003)
        	{
        		id = 3;
        	}
        	else if (localId == 5001)
        	{
        		id = 4;
        	}
        	else if (localId == 5002)
        	{
        		id = 5;
        	}
        	else if (localId == 5004)
        	{
        		id = 6;
        	}
        	else if (localId == 5005)
        	{
        		id = 7;
        	}
        	else if (localId == 5009)
        	{
        		id = 12;
        	}

        }
        return id;
    }

    /**
     * 从服务器拉取最新的插件列表
     **/
    private int getPluginListFromWeb() {
        // The endpoint is the plugin domain plus a path read from string resources.
        String HTTP_PLUGIN_POST =
                HttpChannel.getPluginImDomain()
                        + mContext.getResources().getString(R.string.http_for_plugin);
        Map<String, String> mapPara = new HashMap<String, String>();
        mapPara.put("uid", mEgoAccount.getEgoId());
        mapPara.put("wx_web_token", HttpTokenManager.getInstance().getWxWebToken(mEgoAccount));
        mapPara.put("version", String.valueOf(PLUGINVERSION));
        // Request type 7 asks this endpoint for the ID list; PluginIDListJson appends the result
        // to mlstPluginID.
        mapPara.put("requesttype", String.valueOf(7));
        PluginIDListJson json = new PluginIDListJson();
        if (IMChannel.DEBUG) {
            WxLog.d(TAG, "getPluginListFromWeb: 发起插件更新");
        }
        return syncGetInfoFromWeb(HTTP_PLUGIN_POST, mapPara, json);
    }

    /**
     * 更新插件安装状态 0未安装
     **/
    public int setPluginItemInstallStatusToWeb(long pluginId, long isInstalled) {
        // Same endpoint as the list requests; only pluginids and requesttype differ.
        String HTTP_PLUGIN_POST =
                HttpChannel.getPluginImDomain()
                        + mContext.getResources().getString(R.string.http_for_plugin);
        Map<String, String> mapPara = new HashMap<String, String>();
        mapPara.put("uid", mEgoAccount.getEgoId());
        mapPara.put("wx_web_token", HttpTokenManager.getInstance().getWxWebToken(mEgoAccount));
        mapPara.put("pluginids", String.valueOf(pluginId));
        mapPara.put("version", String.valueOf(PLUGINVERSION));
        // Only 0 sends request type 4; any other value, such as 1 or 2, sends request type 3.
        if (isInstalled == 0) {
            mapPara.put("requesttype", String.valueOf(4));
        } else {
            mapPara.put("requesttype", String.valueOf(3));
        }

        PluginInstallStatusJson json = new PluginInstallStatusJson();
        // Returns the status left on the callback: SUCCESS, or an error code when the response is
        // missing, malformed or has a nonzero retCode.
        return syncGetInfoFromWeb(HTTP_PLUGIN_POST, mapPara, json);
    }

    /**
     * 根据某个插件项的ID从服务器拉取插件信息
     **/
    private int getPluginItemFromWeb(List<PluginIDInfo> lstid) {
        // A null list gives INVALID_PARAM and an empty one gives UNKNOWN_ERROR, so no request is
        // made with an empty pluginids value.
        if (lstid == null) return INVALID_PARAM;
        if (lstid.isEmpty()) return UNKNOWN_ERROR;

        String HTTP_PLUGIN_POST =
                HttpChannel.getPluginImDomain()
                        + mContext.getResources().getString(R.string.http_for_plugin);
        Map<String, String> mapPara = new HashMap<String, String>();
        mapPara.put("uid", mEgoAccount.getEgoId());
        mapPara.put("wx_web_token", HttpTokenManager.getInstance().getWxWebToken(mEgoAccount));
        mapPara.put("version", String.valueOf(PLUGINVERSION));
        mapPara.put("requesttype", String.valueOf(2));

        StringBuilder sb = new StringBuilder();
        int size = lstid.size();
        for (int i = 0; i < size; i++) {
            // IDs are joined with commas and no trailing separator; for IDs 3 and 12 the value is
            // "3,12".
            if (i > 0) sb.append(",");
            sb.append("" + lstid.get(i).getPluginID());
        }
        mapPara.put("pluginids", sb.toString());
        PluginItemJson json = new PluginItemJson();
        return syncGetInfoFromWeb(HTTP_PLUGIN_POST, mapPara, json);

    }

    //根据网络处理结构 更新数据库中插件的状态
    private void updatePluginItem() {
        // Runs only after doGenerateInfoWitMTop has created both maps.
        if (mmapPluginItemResult == null || mmapPluginItemFromWeb == null) return;
        final List<PluginItem> lstUpdateItems = new ArrayList<PluginItem>();
        final List<PluginItem> lstInsertItems = new ArrayList<PluginItem>();
        for (Iterator<Map.Entry<Long, PluginItem>> iterator = mmapPluginItemFromWeb.entrySet().iterator(); iterator.hasNext(); ) {
            PluginItem mitem = iterator.next().getValue();
            Long id = mitem.getPluginId();
            PluginItem resultItem = mmapPluginItemResult.get(id);
            if (resultItem != null) {
                long lt = mitem.getPluginModifyTime();
                long mlt = resultItem.getPluginModifyTime();
                // An existing item is rewritten only when its modify time or install status
                // differs, so identical server data produces no database write.
                if (lt != mlt || (resultItem.getPluginInstallStatus() != mitem.getPluginInstallStatus())) {//if time or install status modified !
                    if (mitem.getPluginAbandoned() == 0) {
                        // The stored object is updated in place, so the output list picks up the
                        // change without another lookup.
                        resultItem.updateInfo(mitem);
                        lstUpdateItems.add(resultItem);
                    } else
                        WxLog.e("PluginItemInfoGener", "should not receive abandoned plugin =" + mitem.getPluginId());
                }
            } else {
                if (mitem.getPluginAbandoned() == 0) {
                    PluginItem m = new PluginItem();
                    m.updateInfo(mitem);
                    // New items enter the result map at once, on this thread, so the finally block
                    // in doGenerateInfoWitMTop already returns them while the insert is still
                    // queued.
                    mmapPluginItemResult.put(m.getPluginId(), m);
                    lstInsertItems.add(m);
                } else
                    WxLog.e("PluginItemInfoGener", "should not receive abandoned plugin =" + mitem.getPluginId());
            }

        }
        // A new map is copied so the posted task works on a fixed set of entries even if this
        // thread changes mmapPluginItemResult later; the PluginItem objects themselves are shared.
        final HashMap<Long, PluginItem> resultSnapshot = new HashMap<Long, PluginItem>(mmapPluginItemResult);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The manager is updated before the database rows are written; both happen later
                // on the main thread.
                mPluginItemManager.updatePluginItems(mContext, resultSnapshot);
                if (lstInsertItems.size() > 0) {
                    ContentValues[] vs = new ContentValues[lstInsertItems.size()];
                    for (int i = 0; i < lstInsertItems.size(); i++) {
                        vs[i] = lstInsertItems.get(i).getContentValues();
                    }

                    WxLog.d(TAG, "run: 1stlstInsertItems =  " + String.valueOf(lstInsertItems));
                    // Inserts and updates both use replaceValue, so a row that already exists is
                    // replaced instead of failing.
                    DataBaseUtils.replaceValue(mContext, WXPluginsConstract.Plugins.CONTENT_URI, mUserId, vs);
                }
                if (lstUpdateItems.size() > 0) {
                    ContentValues[] vs = new ContentValues[lstUpdateItems.size()];
                    for (int i = 0; i < lstUpdateItems.size(); i++) {
                        vs[i] = lstUpdateItems.get(i).getContentValues();
                    }
                    WxLog.d(TAG, "run: 1stlstInsertItems =  " + String.valueOf(lstUpdateItems));
                    DataBaseUtils.replaceValue(mContext, WXPluginsConstract.Plugins.CONTENT_URI, mUserId, vs);
                }

            }
        });
    }


    // Posts the request synchronously; the callback sets the resulting status code
    private int syncGetInfoFromWeb(String url, Map<String, String> mapPara, PluginJsonInterpretBase json) {
        // An empty URL or null callback gives INVALID_PARAM; with no network the call returns
        // HTTP_ERROR without sending anything.
        if (TextUtils.isEmpty(url) || json == null) return INVALID_PARAM;
        if(WangXinApi.getInstance().getNetWorkState().isNetWorkNull()){
            return HTTP_ERROR;
        }

        // The post blocks this thread until the response is handled, so this must not be called on
        // the main thread; the callback wraps json with the web token handling.
        HttpChannel.getInstance().syncPostRequest(url, mapPara, null, new HttpPostWebTokenCallback(mEgoAccount, url, mapPara, json));
        // The status starts as SUCCESS, and the JSON callbacks change it from onSuccess or onError.
        // The value returned is whatever they last set.
        return json.getStatusCode();
    }

    /**
     * 生成插件项目信息，并插入数据库
     * 里面刷新两类插件信息，包括本地插件与服务器端插件.
     */
    public int doGenerateInfoWitMTop(List<PluginItem> lstOutItems, final IConversationManager conversationManager, boolean forceUpdate) {
        // A null output list returns INVALID_PARAM before any state is reset or loaded.
        if (lstOutItems == null) {
            if ((mmapPluginItemResult != null) && (lstOutItems != null)) {
                for (Map.Entry<Long, PluginItem> entry : mmapPluginItemResult.entrySet()) {
                    PluginItem item = entry.getValue();
                    if (item != null) {
                        lstOutItems.add(item);
                    }
                }
                Collections.sort(lstOutItems);
            }
            return INVALID_PARAM;
        }

        // 1 equals SUCCESS, so the throttled return below reports success with only the stored
        // items.
        int ret = 1;
        try {
            // The list is cleared up front, and the finally block refills it from
            // mmapPluginItemResult on every later return path, including errors.
            lstOutItems.clear();
            mlstPluginID = new ArrayList<PluginIDInfo>();
            mmapPluginItemFromWeb = new HashMap<Long, PluginItem>();
            mmapPluginItemResult = PluginDataWrapper.getAllAvailablePluginItem(mContext, mUserId);
            // On a database failure mmapPluginItemResult is null, so the finally block adds
            // nothing and the list stays empty.
            if (mmapPluginItemResult == null) {
                ret = DB_ERROR;
                return ret;
            } else {
                WxLog.d(TAG, "DoGenerateInfo, databasePluginSize = " + mmapPluginItemResult.size());
            }
            long curTime = System.currentTimeMillis();
            long lastReqTime = PrefsTools.getLongPrefs(mContext, "plugin_list_req_time_new"+mUserId);
            long lastReqVersion = PrefsTools.getLongPrefs(mContext, "plugin_list_req_version_new"+mUserId);
            // A stored version of 0 means no successful refresh was recorded, so it counts as a
            // version change and forces a request.
            boolean needUpdateForVersionChange = lastReqVersion == 0|| lastReqVersion != ApplicationBuildInfo.getVersionCode();
            // 24*60*60*1000 is 86,400,000 ms, one day. With a refresh 10 hours ago, no force and
            // the same build version, it returns here. A stored time later than now fails curTime
            // > lastReqTime, so a clock set back does not block refreshes.
            if (!forceUpdate && !needUpdateForVersionChange && curTime > lastReqTime && curTime - lastReqTime <= 24 * 60 * 60 * 1000) {
                WxLog.d(TAG, "doGenerateInfoWitMTop: returned because of frequency limit");
                return ret;
            }

            // A null result from the ID list request ends the call with MTOP_ERROR and leaves the
            // stored items unchanged.
            NonConfigPluginIDList pluginIDList = syncGetPluginIdListWithMTop(0);
            if (pluginIDList == null) {
                ret = MTOP_ERROR;
                return ret;
            }
            // The abandoned-item pass must follow the ID list rebuild and come before the
            // narrowing loop below, which removes entries from mlstPluginID.
            updatePluginIdList(pluginIDList);
            doAbandonedPlugin( conversationManager);

            // Drops IDs whose stored item has the same modify time and install state. For example,
            // stored time 100 and installed, with the server reporting 100 and installed, is
            // dropped; any difference keeps the ID for the detail request.
            for (Iterator<PluginIDInfo> it = mlstPluginID.iterator(); it.hasNext(); ) {
                PluginIDInfo info = it.next();
                PluginItem localPluginItem = mmapPluginItemResult.get(info.getPluginID());
                if (localPluginItem != null) {
                    boolean isInstalled = localPluginItem.getPluginInstallStatus() == 1;
                    if (localPluginItem.getPluginModifyTime() == info.getModifyTime()
                            && isInstalled == info.isInstalled()) {
                        it.remove();
                    }
                }
            }

            // Nothing changed, so it returns SUCCESS without saving the request time; the next
            // call asks the server again instead of waiting a day.
            if (mlstPluginID.size() == 0) {
                ret = SUCCESS;
                return ret;
            }

            NonConfigPluginList pluginList = syncGetPluginItemsWithMTop(convertPluginIdListToStr(mlstPluginID));
            if (pluginList == null) {
                ret = MTOP_ERROR;
                return ret;
            }
            // The time and build version are saved only after the detail request succeeds, so any
            // failed request leaves the one-day window unset.
            PrefsTools.setLongPrefs(mContext, "plugin_list_req_time_new"+mUserId, curTime);
            PrefsTools.setLongPrefs(mContext, "plugin_list_req_version_new"+mUserId, ApplicationBuildInfo.getVersionCode());
            updateNonConfigPluginListToDB(pluginList);

            ret = SUCCESS;
            return ret;
        } catch (Exception e) {
            WxLog.w(TAG, e);
            ret = UNKNOWN_ERROR;
            return ret;
        } finally {
            if ((mmapPluginItemResult != null) && (lstOutItems != null)) {
                for (Map.Entry<Long, PluginItem> entry : mmapPluginItemResult.entrySet()) {
                    PluginItem item = entry.getValue();
                    if (item != null) {
                        lstOutItems.add(item);
                    }
                }
                Collections.sort(lstOutItems);
            }
        }
    }

    public int updateInstallStatusWithMTop(long localId, boolean install) {
        // The request result is reduced to two codes: true gives SUCCESS and false gives
        // UNKNOWN_ERROR.
        boolean result = PluginListRequest.syncUpdateInstallStatusRequest(localId, install);
        return result ? SUCCESS : UNKNOWN_ERROR;
    }

    private NonConfigPluginIDList syncGetPluginIdListWithMTop(int type) {
        // A null return means the request failed; doGenerateInfoWitMTop turns it into MTOP_ERROR.
        return PluginListRequest.syncGetNonConfigPluginIDList(type);
    }

    private NonConfigPluginList syncGetPluginItemsWithMTop(String ids) {
        // ids is the comma-joined list built by convertPluginIdListToStr; a null return means
        // failure.
        return PluginListRequest.syncGetNonConfigPluginList(ids);
    }

    private void updateNonConfigPluginListToDB(NonConfigPluginList pluginList) {
        WxLog.d(TAG, "updateNonConfigPluginListToDB() called with: pluginList = [" + pluginList + "]");
        // The map is cleared, so only items from this response are merged into the stored list.
        mmapPluginItemFromWeb.clear();
        // A copy is made because getPluginInstallState removes each match, and mlstPluginID itself
        // must keep its entries.
        List<PluginIDInfo> installedAndUninstalledList = new ArrayList<>(mlstPluginID);
        if (pluginList.getDataList() != null) {
            for (com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist.PluginItem item : pluginList.getDataList()) {
                PluginItem pluginItem = convertPluginItem(item, installedAndUninstalledList);
                mmapPluginItemFromWeb.put(pluginItem.getPluginId(), pluginItem);
                // Seller center handling runs after the item is in mmapPluginItemFromWeb, because
                // it may remove or change that entry there. A type 1 item already carries its
                // local ID at this point, so it never reaches this check.
                if (pluginItem.getPluginId() == 3) {
                    dealWithSellerCenter(pluginItem);
                }
            }
        }
        // The merge runs even when the response has no data list; then nothing is inserted or
        // updated, but the manager still receives the current result map.
        updatePluginItem();
    }

    private void updatePluginIdList(NonConfigPluginIDList pluginIDList) {
        // Installed IDs are added first, then uninstalled ones, each tagged through setInstalled
        // before conversion so the flag carries over.
        mlstPluginID.clear();
        WxLog.d(TAG, "updatePluginIdList() called with: pluginIDList = [" + pluginIDList + "]");
        if (pluginIDList.getInstallList() != null) {
            for (NonConfigPluginID id : pluginIDList.getInstallList()) {
                id.setInstalled(true);
                PluginIDInfo strId = convertPluginIdInfo(id);
                mlstPluginID.add(strId);
            }
        }
        if (pluginIDList.getUninstallList() != null) {
            for (NonConfigPluginID id : pluginIDList.getUninstallList()) {
                id.setInstalled(false);
                PluginIDInfo strId = convertPluginIdInfo(id);
                mlstPluginID.add(strId);
            }
        }
    }

    private String convertPluginIdListToStr(List<PluginIDInfo> nonConfigPluginIDList) {
        // Null or empty input gives an empty string; doGenerateInfoWitMTop only calls this once
        // the list is non-empty.
        if (nonConfigPluginIDList == null || nonConfigPluginIDList.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nonConfigPluginIDList.size(); i++) {
            PluginIDInfo info = nonConfigPluginIDList.get(i);
            // Commas go between IDs only, so [3, 12] becomes "3,12".
            if(i<nonConfigPluginIDList.size()-1){
                sb.append(info.getPluginID()).append(",");
            }else{
                sb.append(info.getPluginID());
            }
        }
        return sb.toString();
    }

    private PluginIDInfo convertPluginIdInfo(NonConfigPluginID item) {
        PluginIDInfo info = new PluginIDInfo();
        // Long.parseLong throws on a null or non-numeric id or gmtModify, which aborts the whole
        // refresh through the catch in doGenerateInfoWitMTop.
        info.setPluginID(Long.parseLong(item.getId()));
        info.setModifyTime(Long.parseLong(item.getGmtModify()));
        info.setInstalled(item.isInstalled());
        return info;
    }

    /**
     * Each numeric field is parsed only when its string is non-empty; otherwise the field keeps
     * the value PluginItem gives it.
     */
    private PluginItem convertPluginItem(com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist.PluginItem data, List<PluginIDInfo> installedAndUninstalledList) {
        PluginItem item = new PluginItem();
        item.setSettings(data.getSettings()); //use raw setting
        if (!TextUtils.isEmpty(data.getType())) {
            item.setOpenType(Integer.parseInt(data.getType()));
        }
        if (!TextUtils.isEmpty(data.getId())) {
            // The ID is parsed as an int, so a value beyond the int range throws here.
            item.setPluginId(Integer.parseInt(data.getId()));
        }
        item.setPluginName(data.getTitle());
        item.setPluginDescription(data.getDescr());
        if (!TextUtils.isEmpty(data.getAbandoned())) {
            item.setPluginAbandoned(Integer.parseInt(data.getAbandoned()));
        }
        item.setPluginLogo(data.getLogoSmall());
        // Install state is looked up while the item still holds the server ID, before a type 1
        // item switches to its local ID below; the state comes from the ID list, not from this
        // payload.
        item.setPluginInstallStatus(getPluginInstallState(item, installedAndUninstalledList));
        if (!TextUtils.isEmpty(data.getGrade())) {
            item.setPluginPriority(Integer.parseInt(data.getGrade()));
        }
        if (!TextUtils.isEmpty(data.getGmtModify())) {
            item.setPluginModifyTime(Long.parseLong(data.getGmtModify()));
        }
        if (!TextUtils.isEmpty(data.getPluginType())) {
            item.setPluginType(Integer.parseInt(data.getPluginType()));
        }
        if (item.getPluginType() == 1 && !TextUtils.isEmpty(data.getLocalPluginId())) { //local plugins use the local plugin id
            // A type 1 item is keyed by its local ID from here on, matching how stored local
            // plugins are keyed in the result map.
            item.setPluginId(Integer.parseInt(data.getLocalPluginId()));
        }
        if (!TextUtils.isEmpty(data.getCanUninstall())) {
            item.setPluginCanUninstall(Integer.parseInt(data.getCanUninstall()));
        }
        if (!TextUtils.isEmpty(data.getPositionIndex())) {
            item.setPluginPositionFlag(Integer.parseInt(data.getPositionIndex()));
        }
        if (!TextUtils.isEmpty(data.getMainTabPosition())) {
            item.setPluginMainTabPostion(Integer.parseInt(data.getMainTabPosition()));
        }
        if (!TextUtils.isEmpty(data.getTaoWorldPosition())) {
            item.setPluginTaoWorldPosition(Integer.parseInt(data.getTaoWorldPosition()));
        }
        if (!TextUtils.isEmpty(data.getClickType())) {
            item.setPluginClickType(Integer.parseInt(data.getClickType()));
        }
        item.setPluginClickParam(data.getClickParam());
        // Every converted item gets the MY_PLUGIN position type regardless of the server data.
        item.setPluginPositionType(PluginPositionType.MY_PLUGIN.getValue());

        // A missing message logo leaves the item's existing value rather than writing null.
        if(data.getLogoMsg()!=null){
            item.setPluginMsgLogo(data.getLogoMsg());
        }
        return item;
    }


    // Returns 1 if the plugin is in the list as installed, and removes its entry from the list
    private int getPluginInstallState(PluginItem item, List<PluginIDInfo> installedAndUninstalledList) {
        // Stays 0 when the ID is missing or marked uninstalled; with entries {3: installed, 12:
        // not}, item 3 gives 1 and item 12 gives 0.
        int state = 0;
        for (int i = 0; i < installedAndUninstalledList.size(); i++) {
            PluginIDInfo info = installedAndUninstalledList.get(i);
            long sid = info.getPluginID();
            if (sid != item.getPluginId()) {
                continue;
            }
            // Removing by index is safe here because the loop breaks right after, so no element is
            // skipped.
            installedAndUninstalledList.remove(i);
            boolean _state = info.isInstalled();
            if (_state) {
                state = 1;
            }
            break;

        }
        return state;
    }

    /**
     * Applies only to the item with ID 3, and only after that item has been placed in
     * mmapPluginItemFromWeb.
     */
    private void dealWithSellerCenter(PluginItem item) {
        // filter duplicate sellerCenter
        if (mmapPluginItemResult == null) {
            return;
        }
        // When a 5003 entry exists, the result and web entries keyed by this item's ID are
        // dropped. For a type 1 item stored as 5003 that entry never appears under ID 3, so it is
        // not shown twice.
        PluginItem lastItem = mmapPluginItemResult.get(5003L);
        if (lastItem != null) {
            mmapPluginItemResult.remove(item.getPluginId());
            mmapPluginItemFromWeb.remove(item.getPluginId());
            return;
        }
        // This one exact click parameter value is rewritten without the space after the scheme.
        // The map entry is the same object as item, since the caller has just stored it there.
        if (TextUtils.equals(item.getPluginClickParam(), "http:// mai.taobao.com")) {
            mmapPluginItemFromWeb.get(item.getPluginId()).setPluginClickParam("http://mai.taobao.com");
        }
    }

    /**
     * Carries one server ID entry: the plugin ID, its modify time and whether the server lists it
     * as installed.
     */
    private class PluginIDInfo {
        private long mModifyTime;
        private long mPluginID;
        private boolean isInstalled;

        public PluginIDInfo() {

        }

        /**
         * Used by PluginIDListJson; the installed flag keeps its default of false.
         */
        public PluginIDInfo(long pluginID, long modifyTime) {
            mPluginID = pluginID;
            mModifyTime = modifyTime;
        }

        public void setPluginID(long pluginID) {
            mPluginID = pluginID;
        }

        public long getPluginID() {
            return mPluginID;
        }

        public void setModifyTime(long modifyTime) {
            mModifyTime = modifyTime;
        }

        public long getModifyTime() {
            return mModifyTime;
        }

        public boolean isInstalled() {
            return isInstalled;
        }

        public void setInstalled(boolean installed) {
            isInstalled = installed;
        }
    }

    /**
     * Parses the HTTP ID list response and appends each id and gmtModify pair to mlstPluginID,
     * which it does not clear first.
     */
    private class PluginIDListJson extends PluginJsonInterpretBase {
        private static final String PLUGINIDS = "plugin_id_list";
        private final static String RETCODE = "retCode";
        private static final String PLUGINID = "id";
        private static final String MODIFYTIME = "gmtModify";

        @Override
        public void onSuccess(Object... args) {
            // Anything other than exactly one argument, expected to be the response string, gives
            // HTTP_ERROR.
            if (args == null || args.length != 1) {
                setStatusCode(HTTP_ERROR);
                return;
            }
            if (mlstPluginID == null) {
                setStatusCode(UNKNOWN_ERROR);
                return;
            }

            try {
                if (IMChannel.DEBUG) {
                    WxLog.d(TAG, (String) args[0]);
                }
                JSONObject obj = new JSONObject((String) args[0]);
                // A nonzero retCode gives JSON_RETERROR and adds no IDs.
                if (obj.getInt(RETCODE) != 0) {
                    setStatusCode(JSON_RETERROR);
                    return;
                }
                JSONArray jsonArray = obj.getJSONArray(PLUGINIDS);
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    long pluginid = json.getLong(PLUGINID);
                    long modifytime = json.getLong(MODIFYTIME);
                    mlstPluginID.add(new PluginIDInfo(pluginid, modifytime));
                }
            } catch (JSONException e) {
                WxLog.w("PluginIDListJson", "onSuccess: ", e);
                setStatusCode(JSON_EXCEPTION);
            }

        }
    }

    /**
     * Parses the HTTP detail response into PluginItem objects stored in mmapPluginItemFromWeb. The
     * constants are its JSON field names, including the platform and shownew keys read from each
     * item's settings.
     */
    public class PluginItemJson extends PluginJsonInterpretBase {
        public static final String IDS = "plugin_detail_list";
        public final static String RETCODE = "retCode";
        public static final String PLUGINID = "id";
        public static final String OPENTYPE = "type";
        public static final String TITLE = "title";
        public static final String DESCRIPT = "desc";
        public static final String ABANDONED = "abandoned";
        public static final String LOGO_SMALL = "logoSmall";
        public static final String INSTALLED = "installed";
        public static final String GRADE = "grade";
        public static final String MODIFYTIME = "gmtModify";
        public static final String SHOW_NEW = "shownew";
        public static final String LOCAL_PLUGIN_ID = "localPluginId";
        public static final String BELONG_TYPE = "belongType";
        public static final String CAN_UNINSTALL = "canUninstall";
        public static final String POSITION_FLAG = "positionIndex";
        public static final String CLICK_TYPE = "clickType";
        public static final String CLICK_PARAM = "clickParam";
        public static final String MSG_LOGO = "logoMsg";
        public static final String PLATFORM = "platform";
        public static final String SETTINGS = "settings";
        public static final String MAIN_TAB_POS = "mainTabPosition";
        public static final String TAO_WORLD_POS = "taoWorldPosition";

        public PluginItemJson() {
            super();
        }

        @Override
        public void onSuccess(Object... args) {
            if (args == null || args.length != 1) {
                setStatusCode(HTTP_ERROR);
                return;
            }
            if (mmapPluginItemFromWeb == null) {
                setStatusCode(UNKNOWN_ERROR);
                return;
            }
            WxLog.d("get_plugin_list", (String) args[0]);
            try {
                JSONObject obj = new JSONObject((String) args[0]);
                if (obj.getInt(RETCODE) != 0) {
                    setStatusCode(JSON_RETERROR);
                    return;
                }
                JSONArray jsonArray = obj.getJSONArray(IDS);
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject item = jsonArray.getJSONObject(i);
                    PluginItem pluginitem = new PluginItem();
                    // Settings arrive as a JSON string that is stored raw and then parsed for the
                    // platform and shownew flags.
                    if (item.has(SETTINGS)) {
                        String settings = (String) item.getString(SETTINGS);
                        pluginitem.setSettings(settings);
                        JSONObject json = new JSONObject(settings);
                        if (json.has(PLATFORM)) {
                            String platform = json.getString(PLATFORM);
                            // The item is kept only when bit 0 of platform is set: "3" gives 3 & 1
                            // = 1 and is kept, while "2" gives 0 and is skipped.
                            if ((Integer.valueOf(platform) & 0x01) != 1) {
                                continue;
                            }
                        }
                        if (json.has(SHOW_NEW)) {
                            String shownewStr = json.getString(SHOW_NEW);
                            if (shownewStr != null && Integer.valueOf(shownewStr) == 1) {
                                pluginitem.setPluginIsNew(1);
                            }
                        }
                    }

                    // Only type uses optInt; every other field is read with a get call that throws
                    // when absent, which ends parsing with JSON_EXCEPTION.
                    pluginitem.setOpenType(item.optInt(OPENTYPE));
                    pluginitem.setPluginId(item.getLong(PLUGINID));
                    pluginitem.setPluginName(item.getString(TITLE));
                    pluginitem.setPluginDescription(item.getString(DESCRIPT));
                    pluginitem.setPluginAbandoned(item.getInt(ABANDONED));
                    pluginitem.setPluginLogo(item.getString(LOGO_SMALL));
                    pluginitem.setPluginInstallStatus(item.getInt(INSTALLED));
                    pluginitem.setPluginPriority(item.getInt(GRADE));
                    pluginitem.setPluginModifyTime(item.getLong(MODIFYTIME));
                    pluginitem.setPluginType(item.getInt(BELONG_TYPE));
                    if (pluginitem.getPluginType() == 1) {
                        // A type 1 item is re-keyed by its local ID, replacing the server ID set
                        // above.
                        pluginitem.setPluginId(item.getLong(LOCAL_PLUGIN_ID));
                    }
                    pluginitem.setPluginCanUninstall(item.getInt(CAN_UNINSTALL));
                    pluginitem.setPluginPositionFlag(item.getInt(POSITION_FLAG));
                    pluginitem.setPluginMainTabPostion(item.getInt(MAIN_TAB_POS));
                    pluginitem.setPluginTaoWorldPosition(item.getInt(TAO_WORLD_POS));
                    pluginitem.setPluginClickType(item.getInt(CLICK_TYPE));
                    pluginitem.setPluginClickParam(item.getString(CLICK_PARAM));
                    pluginitem.setPluginPositionType(PluginPositionType.MY_PLUGIN.getValue());

                    if(item.has(MSG_LOGO)){
                        pluginitem.setPluginMsgLogo(item.getString(MSG_LOGO));
                    }

                    if (pluginitem.getPluginType() == 1) {
                        if (LocalPluginItemConfig.getInstance().hasPlugin(pluginitem.getPluginId())) {//本地插件
                            // only local plugins known to the local config are kept
                            mmapPluginItemFromWeb.put(pluginitem.getPluginId(), pluginitem);
                        }
                    } else {
                        mmapPluginItemFromWeb.put(pluginitem.getPluginId(), pluginitem);
                    }
                }
            } catch (JSONException e) {
                setStatusCode(JSON_EXCEPTION);
                WxLog.w(TAG, e);
            }

        }
    }

    /**
     * Parses the reply to an install status update; it reads only retCode, so SUCCESS means a zero
     * retCode.
     */
    private class PluginInstallStatusJson extends PluginJsonInterpretBase {
        private static final String RETCODE = "retCode";

        @Override
        public void onSuccess(Object... args) {
            if (args == null || args.length != 1) {
                setStatusCode(HTTP_ERROR);
                return;
            }
            try {
                JSONObject obj = new JSONObject((String) args[0]);
                if (obj.getInt(RETCODE) != 0) {
                    setStatusCode(JSON_RETERROR);
                    return;
                }

            } catch (JSONException e) {
                setStatusCode(JSON_EXCEPTION);
                WxLog.w(TAG, e);
            }
        }
    }

    /**
     * Shared base for the JSON callbacks. The status starts at SUCCESS, subclasses overwrite it in
     * onSuccess, and syncGetInfoFromWeb reads it once the synchronous post returns. A new instance
     * is made per request, so codes never carry over between requests.
     */
    private class PluginJsonInterpretBase implements IWxCallback {
        /**
         * onError sets HTTP_ERROR here. onProgress does not touch this field.
         */
        private int mJsonStatusCode = SUCCESS;

        public int getStatusCode() {
            return mJsonStatusCode;
        }

        public void setStatusCode(int statusCode) {
            mJsonStatusCode = statusCode;
        }

        @Override
        public void onSuccess(Object... args) {
        }

        @Override
        public void onError(int errCode, String description) {
            setStatusCode(HTTP_ERROR);
        }

        @Override
        public void onProgress(int progress) {

        }
    }
}
