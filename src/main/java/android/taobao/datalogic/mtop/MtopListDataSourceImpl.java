/*
 * Fetches list pages over the mtop SDK synchronously, with ApiCache in front of the network.
 * getRemoteData derives a cache key and policies for each page. They come from the configured
 * apiProperty when it is present, or otherwise from fixed values plus the temp key index.
 * syncConnect first asks ApiCache for bytes under that key, and a hit is parsed and returned with
 * no request. On a miss it sends the request and parses the reply. It stores the raw bytes back
 * when the page's errorCode is SUCCESS and a key exists. Keys built without apiProperty are added
 * to tempCacheKey once they produce a PageDataObject.
 */
package android.taobao.datalogic.mtop;

import android.app.Application;
import android.taobao.apirequest.ApiCache;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.MTOPListConnectorHelper;
import android.taobao.apirequest.MTaoApiRequest;
import android.taobao.common.dataobject.PageDataObject;
import android.taobao.datalogic.ListDataSourceImpl;
import android.taobao.util.Parameter;
import android.taobao.util.TaoLog;
import android.text.TextUtils;

import mtopsdk.common.util.StringUtils;
import mtopsdk.mtop.domain.JsonTypeEnum;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.global.SDKConfig;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;

public class MtopListDataSourceImpl extends ListDataSourceImpl{

	public MtopListDataSourceImpl(MTOPListConnectorHelper connHelper,Application application,ApiProperty property) {
		super(connHelper,application,property);
	}

	public MtopListDataSourceImpl(MTOPListConnectorHelper connHelper, int tempKeyIndex,Application application,ApiProperty property) {
		super(connHelper, tempKeyIndex,application,property);
	}
	
	/** 
     * 远程数据获取
     * @param params 远程操作所需的参数 
     * @return 解析后的数据对象 
     */	
	@Override
	protected Object getRemoteData(Parameter params) {
		helper.setParam(params);
		// 创建一个property用作缓存
		ApiProperty property = new ApiProperty();
		String tempKey = null;
		// With null params no key or policy is set on the property, and tempKey stays null, so
		// nothing is recorded in tempCacheKey.
		if (params != null) {
			if(apiProperty != null){
				// Example: configured key "list" and params whose toString is "p=2" give "list
				// page:p=2", so each page gets its own cache entry.
				tempKey = apiProperty.getCacheKey()+" page:"+params.toString()+"";
				property.setCacheKey(tempKey);
				property.setCachePolicy(apiProperty.getCachePolicy());
				property.setCacheStoragePolicy(apiProperty.getCacheStoragePolicy());
			}else {
				// Example: index 3 and params text "p=2" give "listTempKey:index=3 page:p=2", with
				// fixed cache policy 8 and storage policy 2.
				tempKey = "listTempKey:index="+this.mTempKeyIndex+" page:"+params.toString();
				property.setCacheKey(tempKey);
				property.setCachePolicy(8);
				property.setCacheStoragePolicy(2);
			}
		}
		Object returnData = syncConnect(helper,property);
		// The exact class comparison excludes PageDataObject subclasses, and only keys built
		// without apiProperty are tracked.
		if(returnData != null && returnData.getClass() == PageDataObject.class && tempKey != null){
			// 记录临时缓存key
			if(apiProperty == null )
				this.tempCacheKey.add(tempKey);
		}
		return returnData;
	}
	
	/**
	 * 同步请求及解析
	 * @param ch	协议实例
	 * @param connProperty	连接属性
	 * @return	解析后的数据对象
	 */
	private Object syncConnect(MTOPListConnectorHelper ch,ApiProperty connProperty){
		TaoLog.Logv("TaoSdk.ApiRequest", " syncConnect(MTOPListConnectorHelper ch");
		if(connProperty==null){
			connProperty = new ApiProperty();
		}
			
		// A hit is cast to byte[], matching the raw bytes that setCacheData stores below, and it
		// skips the network entirely.
		Object messages = ApiCache.getInstance().getCacheData(connProperty.getCacheKey(),connProperty.getCachePolicy(),connProperty.getCacheStoragePolicy());
		Object dataObj = null;
		if(messages != null){
			TaoLog.Logi("ApiCache", "Get ApiCache successd! cacheKey = \""+connProperty.getCacheKey()+"\"");
			dataObj = ch.syncPaser((byte[])messages);
			return dataObj;
		}
		
		// The inherited helper field is passed rather than ch; from getRemoteData both are the
		// same object.
		ApiResult apiResult = sendMtopSyncRequest(this.helper, connProperty);
		//进行操作时网络异常处理
		if(!apiResult.isSuccess()){
			// Failed replies are still parsed from their own bytes, and they are never written to
			// the cache.
			dataObj = ch.syncPaser(apiResult.bytedata);
			apiResult.bytedata = null;
			if(dataObj != null && dataObj instanceof PageDataObject){
				PageDataObject pageDataObj = (PageDataObject)dataObj;
				if(apiResult.is41XResult() || apiResult.isApiLockedResult()){
					pageDataObj.errorCode = apiResult.getResultCode()+"";
					pageDataObj.errStr = apiResult.getErrDescription();
				}
			}
			return dataObj;
	    }
		dataObj = ch.syncPaser(apiResult.bytedata);
		// The cast assumes a non-null parse result is a PageDataObject; caching needs both a
		// SUCCESS errorCode and a non-null key.
		if(dataObj!=null && TextUtils.equals(((PageDataObject)dataObj).errorCode, "SUCCESS") && connProperty.getCacheKey()!=null){
			
			PageDataObject dataObject=( PageDataObject)dataObj;
			dataObject.result.bytedata = apiResult.bytedata;
			// The entry lives for the smaller of the server's and the property's expireTime: 300
			// and 600 give 300.
			int expire=apiResult.expireTime<connProperty.expireTime?apiResult.expireTime:connProperty.expireTime;
			ApiCache.getInstance().setCacheData(connProperty.getCacheKey(),
					dataObject.result.bytedata,
					connProperty.getCachePolicy(),
					connProperty.getCacheStoragePolicy(),
					expire);
		}
		// This runs after the store, and the page object's result still points at the same byte
		// array.
		apiResult.bytedata = null;
		return dataObj;
	}
	
	private final ApiResult sendMtopSyncRequest(MTOPListConnectorHelper ch,ApiProperty pro) {
		
		ApiResult apiResult = new ApiResult();
		MtopRequest request=new MtopRequest();
		MTaoApiRequest apiRequest = ch.preProcess();
		apiRequest.setConvertor(ch.mConvertor);
		if(apiRequest.dataParams!=null&&apiRequest.dataParams.size()>0){
			apiRequest.processDataParam();
		}
		
		// pro must be non-null; syncConnect ensures this by substituting a new ApiProperty.
		boolean isPost = pro.isPost();
		boolean isOriginalJson = false;
		boolean isNeedSign = ch.isMachineCheck();
		if(apiRequest.params!=null){
			request.setApiName(apiRequest.params.get("api"));
			request.setVersion(apiRequest.params.get("v"));
			request.setData(apiRequest.params.get("data"));
			if(StringUtils.isNotBlank(apiRequest.params.get("ecode"))){
				request.setNeedEcode(true);
			}
			isOriginalJson = StringUtils.isNotBlank(apiRequest.params.get("type"));
		}
		
		MtopBuilder builder=Mtop.instance(SDKConfig.getInstance().getGlobalContext()).build(request, SDKConfig.getInstance().getGlobalTtid());
		
		if(isOriginalJson)
			builder.setJsonType(JsonTypeEnum.ORIGINALJSON);
		if(isPost)
			builder.reqMethod(MethodEnum.POST);
		if(isNeedSign)
			builder.useWua();
		
		MtopResponse response = builder.syncRequest();
		apiResult.setBytedata(response.getBytedata());
		apiResult.setResultCode(response.getResponseCode());
		return apiResult;
	}
}
