/*
 * Queries a remote service for a hot-patch update that matches this device and app build, and
 * passes the answer to a registered QueryResultListener. queryHotPatchUpdateInfo builds a request
 * from the main and patch versions, group, API level, manufacturer, model and a Wi-Fi flag. It
 * sends the request as a blocking GET through Mtop, parses the JSON body, and walks the nested
 * response until it finds a package URL and a positive size. The listener set through
 * setQueryResult is shared state that the query reads, so it must be set before querying or no
 * result is delivered. The Mtop callback overrides do nothing.
 */
package com.alibaba.mobileim.ui.system.manager;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.taobao.updatecenter.query.GetHotpatchUpdateInfoRequest;
import com.taobao.updatecenter.query.HotPatchInfo;
import com.taobao.updatecenter.query.HotPatchInfoResponse;
import com.taobao.updatecenter.query.HotPatchResultData;
import com.taobao.updatecenter.query.QueryResultListener;

import java.util.List;

import mtopsdk.mtop.cache.CacheResponseSplitListener;
import mtopsdk.mtop.cache.SplitedCacheItem;
import mtopsdk.mtop.common.MtopCacheEvent;
import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.common.MtopHeaderEvent;
import mtopsdk.mtop.common.MtopProgressEvent;
import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;
import mtopsdk.mtop.util.MtopConvert;

/**
 * 
 * 热补丁更新管理器
 * 
 */
public class HotPatchBusinessExt implements CacheResponseSplitListener, MtopCallback.MtopCacheListener, MtopCallback.MtopFinishListener, MtopCallback.MtopHeaderListener, MtopCallback.MtopProgressListener
{
    public static final int REQ_TYPE_QUERY_HOTPATCH_UPDATE_LIST = 1;  
	/**
	 * Set by each query call and used for the connectivity lookup and the Mtop instance.
	 */
	private Application mContext;
	private static HotPatchBusinessExt instance = null;
	private final static String CONN_TYPE_WIFI = "wifi";
	private final static String CONN_TYPE_NONE = "none";
	
	private QueryResultListener queryResultListener;

	private HotPatchBusinessExt() {

	}

	/**
	 * Lazily created under the class lock, so every caller shares one instance and the same stored
	 * listener.
	 */
	public static synchronized HotPatchBusinessExt getInstance() {
		if (instance == null) {
			instance = new HotPatchBusinessExt();
		}
		return instance;
	}
	/**
	 * 查询热更新信息
	 * 
	 * @return true表示请求已发送成功,false表示发送失败
	 */
	public boolean queryHotPatchUpdateInfo(Application context,String mainapkVersion,String version,String group) {
		this.mContext = context;
        GetHotpatchUpdateInfoRequest request = new GetHotpatchUpdateInfoRequest();
        request.setMainVersion(mainapkVersion);
        request.setApiLevel(String.valueOf(Build.VERSION.SDK_INT));
        request.setPatchVersion(version);
        request.setGroup(group);
        request.setBrand(android.os.Build.MANUFACTURER);
        request.setModel(android.os.Build.MODEL);
        // The status is "10" only when Wi-Fi is connected; mobile data or no connectivity manager
        // both give "1".
        String nowType = getNetConnType(mContext);
        String netStatus = "1";
        if(CONN_TYPE_WIFI.equals(nowType)){
            netStatus = "10";
        }
        request.setNetStatus(netStatus);

        MtopBuilder mtopBuilder = Mtop.instance(mContext).build(request, "600000");
        mtopBuilder.reqMethod(MethodEnum.GET);

        // Blocks the calling thread until the server answers or the request fails.
        MtopResponse response = mtopBuilder.syncRequest();
        // From here every branch returns true, including those that find nothing, so true means
        // the API call succeeded, not that a patch exists.
        if(response.isApiSuccess()){
            Log.d("hotPatch",
                    "response result = " + response.isApiSuccess());
            BaseOutDo outputDo = MtopConvert.jsonToOutputDO(response.getBytedata(), HotPatchInfoResponse.class);
            if (outputDo == null) {
                Log.d("hotPatch",
                        "outputDo == null");
                return true;
            }
            HotPatchInfoResponse hotPatchInfoResponse = (HotPatchInfoResponse) outputDo;
            HotPatchResultData result = hotPatchInfoResponse.getData();
            if (result == null) {
                Log.d("hotPatch",
                        "result == null");
                return true;
            }
            // Any useSupport other than exactly "true", null included, counts as patching switched
            // off; the listener gets success=false and no info.
            if(!"true".equals(result.getUseSupport()))
            {
                if (this.queryResultListener != null){
                    Log.d("hotPatch",
                            "notifyToDownload support" );
                    this.queryResultListener.notifyToDownload(group,false,null);
                }
                return true;
            }
            HotPatchInfo map = result.getUpdateInfo();
            if (map == null) {
                Log.d("hotPatch",
                        "updateList == null");
                return true;
            }
            String downurl = map.getPackageUrl();
            // An empty size counts as 0, so a missing size is skipped like a missing URL; for
            // example, url set with size "2048" notifies, while size "" or "0" returns here.
            int size = TextUtils.isEmpty(map.getSize()) ? 0 : Integer.parseInt(map.getSize());
            if (TextUtils.isEmpty(downurl) || size <= 0) {
                Log.d("hotPatch", "empty url");
                return true;
            }

            // The whole HotPatchInfo is passed so the listener can read URL, size, version and MD5
            // from it.
            if (queryResultListener != null) {
                Log.d("hotPatch", "queryResultListener = " + queryResultListener.getClass());
                Log.d("hotPatch", "notifyToDownload good" );
                queryResultListener.notifyToDownload(group,true,map);
            }
            return true;
        }else if(response.isSessionInvalid()) {
            Log.d("hotPatch",
                    "isSessionInvalid");
           return false;
        }else if(response.isSystemError() || response.isNetworkError() || response.isExpiredRequest() || response.is41XResult() || response.isApiLockedResult() || response.isMtopSdkError() ){
            Log.d("hotPatch",
                    "response result =  wrong known" );
            return false;
        }else{
            Log.d("hotPatch",
                    "response result =  wrong");
            return false;
        }
    }

    public void setQueryResult(QueryResultListener queryResultListener){
        this.queryResultListener = queryResultListener;
    }
     
    /**
     * Reports "wifi" only when the Wi-Fi NetworkInfo is CONNECTED; any other state, mobile data
     * included, reports "none".
     */
    private String getNetConnType(Context context) {
        /** 检测网络 */
        String type = CONN_TYPE_NONE;
        // 获取手机所有连接管理对象（包括对wi—fi,net等连接的管理）
        ConnectivityManager oConnectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == oConnectivityManager) {
            // 如果获取连接管理失败
            return type;
        }

        // 获取WiFi网络连接的信息
        NetworkInfo wifiNetInfo = oConnectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (null != wifiNetInfo) {
            // 获取WiFi连接的当前状态
            NetworkInfo.State currentState = wifiNetInfo.getState();

            if (NetworkInfo.State.CONNECTED == currentState) {
                type = CONN_TYPE_WIFI;
            }
        }
        return type;
    }
        
	/**
	 * The query uses syncRequest and never registers this object as a callback, so these overrides
	 * are not reached from the shown code.
	 */
	@Override
	public void onDataReceived(MtopProgressEvent arg0, Object arg1) {
	}

	@Override
	public void onHeader(MtopHeaderEvent arg0, Object arg1) {
	}

	@Override
	public void onFinished(MtopFinishEvent event, Object o) {
	}

	@Override
	public List<SplitedCacheItem> onSplit(MtopResponse arg0) {
		return null;
	}

	@Override
	public void onCached(MtopCacheEvent arg0, Object arg1) {
	}

}
