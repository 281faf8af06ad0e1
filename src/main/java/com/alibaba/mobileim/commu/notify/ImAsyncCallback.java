/*
 * Bridges an IIMAsyncCallback binder callback to a RequestListener: success and failure both go
 * through handleResponse, which, when the reply's interface type equals the expected request type,
 * unpacks the reply into a new instance of the given Packer class and reports it. After that, the
 * listener's progress is cancelled.
 */
package com.alibaba.mobileim.commu.notify;

import com.alibaba.mobileim.inetservice.IIMAsyncCallback;
import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

import unnamed.RequestListener;

public class ImAsyncCallback extends com.alibaba.mobileim.inetservice.IIMAsyncCallback.Stub {
	private final RequestListener callback;
	private final int requestType;
	private final Class packerClass;

	public ImAsyncCallback(RequestListener callback , int requestType , Class packerClass) {
		this.callback = callback;
		this.requestType = requestType;
		this.packerClass = packerClass;
	}

	@Override
	public void ResponseSuccess(int itfType, byte[] data) {
		handleResponse(itfType , data , true);
	}

	@Override
	public void ResponseFail(int itfType, int errorCode, byte[] errorData) {
		// The error code and data are dropped; with null data, res stays null and the listener
		// gets (null, false).
		handleResponse(itfType , null , false);

	}

	private void handleResponse(int itfType, byte[] data , boolean success) {
		Packer res = null;
		// 检查是不是本次请求的响应
		if (itfType == requestType) {
			if (data !=null) {
				Packer packer = null;
				try {
					packer = (Packer) packerClass.newInstance();
					int ret = -1;
					if(packer!=null)
						ret = packer.unpackData(data);
					// A nonzero unpackData result counts as failure, so the listener never
					// receives a half-filled packer.
					if (ret != 0){
						packer= null;
						success = false;
					}
					res = packer;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					success = false;
				} catch (InstantiationException e) {
					e.printStackTrace();
					success = false;
				}
			}
			boolean isSuccess = success;

			if(callback!=null){

				callback.reqStateNotify(res, isSuccess);
			}
		}
		// This runs even when itfType does not match, so a reply for another request still ends
		// the progress without a reqStateNotify call.
		if(callback!=null){
			callback.cancelProgress();
		}
	}
}
