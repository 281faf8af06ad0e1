/*
 * Sends a server request whose parameters are packed one of two ways, chosen at construction, and
 * turns the JSON reply into objects of a class the caller names. internalRequest builds the
 * parameter map and passes it to HttpChannel's asyncPostSignRequest along with a private
 * HttpRequestCallback. That callback holds the caller's callback, the list-or-single flag and the
 * result class. When the reply arrives, it parses the outer result wrapper and checks for code
 * 200. It then hands the wrapper's data string to handleResult, which parses it a second time into
 * the result class and reports success or error.
 */
package com.alibaba.mobileim.gingko.presenter.base;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.base.CommonResultWithJson;
import com.alibaba.mobileim.gingko.model.base.CommonResultWithJsonArray;
import com.alibaba.mobileim.gingko.model.base.IBaseHttpParam;
import com.alibaba.mobileim.gingko.model.base.ICommonHttpResult;
import com.alibaba.mobileim.gingko.model.base.IKeepClassForProguard;
import com.alibaba.mobileim.utility.JSONUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * http请求服务器和服务器返回结果处理的基类
 * 
 *
 */
public class CommonHandleHttpReqAndRsp {
	/**
	 * 请求参数为flat的类型
	 */
	protected static final int TYPE_FLAT		= 1;
	/**
	 * 请求参数为json串的类型
	 */
    protected static final int TYPE_DATA = 0;
    private static final String TAG = "CommonHandleHttpReqAndRsp";
    /**
     * http请求参数的类型,TYPE_FLAT的类型，TYPE_DATA是json串
     */
    private int mParamType;

    /**
     * paramType should be TYPE_FLAT or TYPE_DATA; with any other value neither branch in
     * internalRequest fills the map, so every request goes out with no parameters.
     */
    protected CommonHandleHttpReqAndRsp(int paramType) {
        mParamType = paramType;
    }

    /**
     * 
     * @param account 发起请求的用户
     * @param url 请求服务器的url
     * @param params 请求参数
     * @param isReturnJsonArrayData 服务器返回的是jsonArray还是Json串
     * @param returnClass 服务器返回对应的实体类
     * @param callback 请求之后的回调
     */
    protected void internalRequest(EgoAccount account, String url, IBaseHttpParam params, 
    		boolean isReturnJsonArrayData, 
    		Class<? extends IKeepClassForProguard> returnClass, 
			IWxCallback callback) {

        // A null account or empty url throws before anything is sent, but a null callback is
        // allowed because HttpRequestCallback checks for it.
        if (account == null || TextUtils.isEmpty(url) ) {
            throw new IllegalArgumentException();
        }
        Map<String, String> paramMap = new HashMap<String, String>();

        // With null params an empty map is sent. In data mode the whole JSON string goes under the
        // single key "data", and an empty JSON string sends nothing rather than falling back to
        // flat params. In flat mode getParams() must not return null.
        if (params != null) {
            if (TYPE_DATA == mParamType
                    && !TextUtils.isEmpty(params.getJsonParams())) {
                paramMap.put("data", params.getJsonParams());

            } else if (TYPE_FLAT == mParamType
                    && !params.getParams().isEmpty()) {
                paramMap.putAll(params.getParams());
            }
        }

        HttpChannel httpChannel = HttpChannel.getInstance();
        httpChannel.asyncPostSignRequest(account, url, paramMap, new HttpRequestCallback(
                callback, isReturnJsonArrayData, returnClass));
    }
    
    /**
     * 处理服务器返回数据,并回调结果
     * @param result 请求服务器返回的结果
     * @param isReturnJsonArrayData 服务器返回的是JsonArray还是json串
     * @param returnClass 服务器返回的结果对应的实体类
     * @param callback 请求服务器之后的回调
     */
	public void handleResult(String result, boolean isReturnJsonArrayData,
			Class<? extends IKeepClassForProguard> returnClass,
			IWxCallback callback) {
		// With an empty result, a null callback or a null returnClass the method returns without
		// calling the callback at all, so the caller gets neither success nor error.
		if (TextUtils.isEmpty(result) || callback == null
				|| returnClass == null) {
			return;
		}

		Object realResult = null;
		if (isReturnJsonArrayData) {
			realResult = JSONUtil.toList(result, returnClass);
		} else {
			realResult = JSONUtil.make(result, returnClass);
		}
		// A parse that yields null is reported with error code 0; on success the callback gets one
		// argument, a list when isReturnJsonArrayData is true.
		if (realResult == null) {
			WxLog.e(TAG, returnClass.toString() + " is error");
			callback.onError(0, returnClass.toString() + " is error");
		} else {
			callback.onSuccess(realResult);
		}
	}

	/**
	 * Non-static inner class, so it can call the outer handleResult; the same isJsonArrayRequest
	 * flag picks both the wrapper type and the final parse mode.
	 */
	private class HttpRequestCallback implements IWxCallback{

		private IWxCallback mCallback;
		private boolean isJsonArrayRequest;
		private Class<? extends IKeepClassForProguard> resultClass;

		public HttpRequestCallback(
				IWxCallback callback, 
				boolean isJsonArray,
				Class<? extends IKeepClassForProguard> returnClazz) {

			mCallback = callback;
			isJsonArrayRequest = isJsonArray;
			resultClass = returnClazz;

		}

		@Override
		public void onSuccess(Object... result) {
			if (mCallback == null) {
				return;
			}
			// The channel is expected to pass exactly one element, the raw reply string; any other
			// count, or an unparseable wrapper, reports code 254.
			if (result == null || result.length != 1) {
				mCallback.onError(254, "result is error");
				return;
			}
			if(IMChannel.DEBUG){
				WxLog.i(TAG, "requestFlag="+resultClass.toString()+" result="+result[0]);
			}
			
			ICommonHttpResult httpResult = null;
			
			if(isJsonArrayRequest){
				httpResult = (ICommonHttpResult) JSONUtil.make((String) result[0], CommonResultWithJsonArray.class);
			}else{
				httpResult = (ICommonHttpResult) JSONUtil.make((String) result[0], CommonResultWithJson.class);
			}
			
			if (httpResult == null) {
				WxLog.e(TAG, "CommonResult is null");
				mCallback.onError(254, "CommonResult is null");
				return;
			}
			// A wrapper code other than 200, or an empty data field, reports code 0, the same code
			// handleResult uses for a failed final parse.
			if (httpResult.getCode() != 200) {
				WxLog.e(TAG, "http get code is" + httpResult.getCode());
				mCallback.onError(0, "http get code is" + httpResult.getCode());
				return;
			}
			String realData = httpResult.getData();
			if (TextUtils.isEmpty(realData)) {
				WxLog.e(TAG, "realData is empty");
				mCallback.onError(0, "httpResult.getData() is null");
				return;
			}

			handleResult(realData,isJsonArrayRequest,resultClass,mCallback);

		}

		/**
		 * Transport errors are logged and passed on with their original code and message.
		 */
		@Override
		public void onError(int errCode, String errMsg) {
			if (mCallback != null) {
				WxLog.e(TAG, "onError code=" + errCode + " info=" + errMsg);
				mCallback.onError(errCode, errMsg);
			}
		}

		@Override
		public void onProgress(int progress) {
			if (null != mCallback) {
				mCallback.onProgress(progress);

			}
		}
		
	}

	
}
