package com.taobao.business;

import android.app.Application;
import android.taobao.apirequest.ApiID;
import android.taobao.apirequest.ApiResult;
import android.taobao.apirequest.MultiTaskAsyncDataListener;
import android.taobao.common.SDKConfig;

import java.util.List;

/**
 * This is base remote business class for remote service operation
 *
 */
public class BaseRemoteBusiness extends BaseBusiness{
	/**
	 * This is read from SDKConfig once per instance at construction, so later config changes are
	 * not seen here.
	 */
	protected String BASE_URL = SDKConfig.getInstance().getGlobalBaseUrl(); 
	public enum RequestStatus{
		REQUESTING,
		FINISHED,
	};
	
	/**
	 * Marks a requestType with no valid type, so real request types must differ from -1.
	 */
	public static final int REQ_TYPE_INVALID = -1;
	
	public enum RequestMode {
		SERIAL,
		PARALLEL,
	}
	
	protected IRemoteBusinessRequestListener mRequestListener;
	public static final int MSG_RQS_ARRIVED = 0;
	
	public BaseRemoteBusiness(Application application) {
		super(application);
	}
	
	/**
	 * set to provide feedback call back
	 * @param listener
	 */
	public void setRemoteBusinessRequestListener(IRemoteBusinessRequestListener listener) {
		mRequestListener = listener;
	}
	
	/**
	 * retry request; does nothing here
	 */
	public void retryRequest(ApiID apiID) {
		
	}

	/**
	 * cancel the request; does nothing here
	 */
	public void cancelRequest(ApiID apiId) {
		
	}

	/**
	 * Destroy
	 */
	@Override
	public void destroy(){
		// The listener is cleared before super.destroy(), so anything running during teardown
		// finds no listener to call.
		mRequestListener = null;
		super.destroy();
	}
	
	/**
	 * The value wrapper for remote request
	 */
	protected class MessageWrapper{
		public Object requestDo;
		public ApiID apiId;
		public int requestType;
		public Object context;
		public ApiResult apiResult;
		public MessageWrapper(Object requestDo, ApiID apiId, int requestType, Object context, ApiResult apiResult) {
			this.requestDo = requestDo;
			this.apiId = apiId;
			this.requestType = requestType;
			this.context = context;
			this.apiResult = apiResult;
		}
	}
	
	/**
	 * The value wrapper for remote request context
	 */
	protected class ApiContextWrapper{
		public ApiID apiId;
		public int requestType;
		public Object context;
		public Object requestDo;

		public ApiContextWrapper() {
		}
	}
	
	/**
	 * List wrapper for parallel request
	 */
	protected class ApiContextBatchWrapper{
		public List<MultiTaskAsyncDataListener> listenerList;
		public ApiID apiId;
		public int requestType;
		public Object context;

		public ApiContextBatchWrapper() {
		}
	}
	
}
