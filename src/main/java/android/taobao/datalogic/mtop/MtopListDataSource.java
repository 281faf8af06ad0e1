/*
 * Fetches one page of list data over the mtop SDK synchronously and turns the reply bytes into a
 * data object through the connector helper. getRemoteData puts the paging parameters on the
 * inherited helper. syncConnect then calls sendMtopSyncRequest, which builds an MtopRequest from
 * the helper's preprocessed parameters and blocks on the SDK call. On success the reply bytes go
 * to the helper's parser. On failure the parser gets an empty array, and selected error codes are
 * copied onto a resulting PageDataObject. Nothing is cached here.
 */
package android.taobao.datalogic.mtop;

import android.app.Application;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.MTOPConnectorHelper;
import android.taobao.apirequest.MTaoApiRequest;
import android.taobao.common.dataobject.PageDataObject;
import android.taobao.common.i.DLConnectorHelper;
import android.taobao.datalogic.ListDataSource;
import android.taobao.util.Parameter;
import android.taobao.util.TaoLog;

import mtopsdk.common.util.StringUtils;
import mtopsdk.mtop.domain.JsonTypeEnum;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.global.SDKConfig;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopBuilder;

/**
 * 数据处理类列表场景的实现类，封装了列表同步请求及解析的方法。
 */
public class MtopListDataSource extends ListDataSource {

	public MtopListDataSource(DLConnectorHelper connHelper,Application application) {
		super(connHelper,application);
	}

	public MtopListDataSource(DLConnectorHelper connHelper, int tempKeyIndex,Application application) {
		super(connHelper, tempKeyIndex,application);
	}

	/** 
     * 远程数据获取
     * @param params 远程操作所需的参数 
     * @return 解析后的数据对象 
     */	
	@Override
	protected Object getRemoteData(Parameter params) {
		// The parameters must be on the helper before syncConnect, because sendMtopSyncRequest
		// reads the request data back from this same helper.
		helper.setParam(params);
		return syncConnect(helper, getProperty());
	}
	
	/**
	 * 同步请求及解析
	 * @param ch	协议实例
	 * @param connProperty	连接属性
	 * @return	解析后的数据对象
	 */
	private Object syncConnect(DLConnectorHelper ch, ApiProperty connProperty){
		TaoLog.Logv("TaoSdk.ApiRequest", " syncConnect(ConnectorHelper ch");
		Object dataObj = null;
		ApiResult apiResult = null;
		if(connProperty==null){
			connProperty = new ApiProperty();
		}
		apiResult = sendMtopSyncRequest(ch, connProperty);
		//进行操作时网络异常处理
		if(!apiResult.isSuccess()){
			// A failed result's bytes are ignored, so whatever is returned comes from the helper
			// parsing empty input, and it may be null.
			dataObj = ch.syncPaser(new byte[0]);
			if(dataObj != null && dataObj instanceof PageDataObject){
				PageDataObject pageDataObj = (PageDataObject)dataObj;
				// Only results classified as 41X or API-locked carry their code and description
				// into the page object; other failures return the parsed object as is.
				if(apiResult.is41XResult() || apiResult.isApiLockedResult()){
					pageDataObj.errorCode = apiResult.getResultCode()+"";
					pageDataObj.errStr = apiResult.getErrDescription();
				}
			}
			return dataObj;
	    }
		dataObj = ch.syncPaser(apiResult.bytedata);
		apiResult.bytedata = null;
		return dataObj;
	}
	
	private final ApiResult sendMtopSyncRequest(DLConnectorHelper ch,ApiProperty pro) {
		if(pro == null){
			pro = new ApiProperty();
		}
		// The helper must be an MTOPConnectorHelper; any other DLConnectorHelper throws
		// ClassCastException here.
		MTOPConnectorHelper protocol = (MTOPConnectorHelper)ch;
		ApiResult apiResult = new ApiResult();
		MtopRequest request=new MtopRequest();
		MTaoApiRequest apiRequest = protocol.preProcess();
		apiRequest.setConvertor(protocol.mConvertor);
		if(apiRequest.dataParams!=null&&apiRequest.dataParams.size()>0){
			apiRequest.processDataParam();
		}
		
		boolean isPost = pro.isPost();
		boolean isOriginalJson = false;
		boolean isNeedSign = protocol.isMachineCheck();
		// A non-blank ecode or type entry turns on ecode or original-JSON replies; a null params
		// map sends an empty request.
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
		
		// This blocks the calling thread, and only the reply bytes and response code are kept in
		// the ApiResult.
		MtopResponse response = builder.syncRequest();
		apiResult.setBytedata(response.getBytedata());
		apiResult.setResultCode(response.getResponseCode());
		return apiResult;
	}
}
