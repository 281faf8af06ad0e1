/*
 * Sends barcode and express lookups through MtopServiceManager asynchronously. Each method wraps
 * the caller's UI callback in an OnAsyncMtopDefaultCallback whose pre-execute and database hooks
 * do nothing. As a result, the caller receives only the final result, through onUpdateUI.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

import com.alibaba.mobileim.gingko.presenter.mtop.biz.GetExpressInfo;
import com.alibaba.mobileim.gingko.presenter.mtop.biz.JudgeSafeUrlBiz;
import com.alibaba.mobileim.gingko.presenter.mtop.datamodel.DBarCodeResult;
import com.alibaba.mobileim.gingko.presenter.mtop.datamodel.MailTraceWrapper;

public class ScanCodeRest {

	public static void getScanCodeResult(final String barCodeData, final OnAsyncMtopUICallback<DBarCodeResult> cb) {
	    // The scanned data goes into a JudgeSafeUrlBiz request whose result is a DBarCodeResult.
	    JudgeSafeUrlBiz biz = new JudgeSafeUrlBiz(barCodeData);
	    OnAsyncMtopDefaultCallback<DBarCodeResult> callback = new OnAsyncMtopDefaultCallback<DBarCodeResult>(cb) {

			@Override
			public void onUpdateDB(DBarCodeResult pojo) {

			}
			
			/**
			 * 预执行网络请求前调用
			 */
		    @Override
		    public void onPreExecute() {
				
		    }

		};
	    MtopServiceManager.getInstance().doAsynMtopApi(biz, callback);
	}
	
	public static void getExpressInfoResult(final String expressNo, OnAsyncMtopUICallback<MailTraceWrapper> cb) {
    	// The express number becomes a GetExpressInfo request yielding a MailTraceWrapper.
    	GetExpressInfo bizAsyn = new GetExpressInfo(expressNo);
    	OnAsyncMtopDefaultCallback<MailTraceWrapper> callback = new OnAsyncMtopDefaultCallback<MailTraceWrapper>(cb) {

			@Override
			public void onUpdateDB(MailTraceWrapper pojo) {

			}
    		
    		@Override
			public void onPreExecute() {
			}
			
    	};
    	MtopServiceManager.getInstance().doAsynMtopApi(bizAsyn, callback);
	}
}
