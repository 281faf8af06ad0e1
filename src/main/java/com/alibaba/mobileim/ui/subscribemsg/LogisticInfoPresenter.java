/*
 * Fetches logistics details for a plugin item in the background and passes the parsed result to
 * the caller's callback on the UI thread. asyncGenData records the ids and URL, keeps the callback
 * only weakly, and starts PluginAsyncTask. The task posts to the URL with the account's web token,
 * parses the returned JSON and publishes it, and onProgressUpdate delivers it if the callback is
 * still reachable.
 */
package com.alibaba.mobileim.ui.subscribemsg;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.http.HttpPostWebTokenCallback;
import com.alibaba.mobileim.channel.http.HttpTokenManager;
import com.alibaba.mobileim.gingko.model.plugin.LogisticsDetailMsg;
import com.alibaba.mobileim.ui.plugin.presenter.PluginLogisticsPresenter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LogisticInfoPresenter extends PluginLogisticsPresenter {

	public LogisticInfoPresenter(Context aContext) {
		super(aContext);	
	}
	
	class PluginAsyncTask extends AsyncTask<Object, LogisticsDetailMsg, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			// Of the three execute arguments only the URL at index 2 is used. Nothing is published
			// when there is no account, so in that case the callback is never called.
			String detailUrl = (String) params[2];
			if (mAccount != null){
				MyJsonInterpret httpCallback = new MyJsonInterpret();
				Map<String, String> postParam = new HashMap<String, String>();
				String web_token = HttpTokenManager.getInstance().getWxWebToken(mAccount.getWXContext());
				postParam.put("wx_web_token", web_token);		
				HttpChannel.getInstance().syncPostRequest(detailUrl, postParam, null,
					new HttpPostWebTokenCallback(mAccount.getWXContext(), detailUrl, postParam, httpCallback));
				String jsonResult = httpCallback.getJsonData();
				LogisticsDetailMsg detail = parseJson(jsonResult);
				publishProgress(detail);
			}

			return null;
		}
		
		@Override
		protected void onProgressUpdate(LogisticsDetailMsg... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread; a cleared or missing callback simply drops the result.
			if(mCallBack != null){
				GenDataResult callback = mCallBack.get();
				if(callback != null){
					if(values != null && values.length > 0){
						callback.onDataResult(values[0]);
					}else{
						callback.onDataResult(null);
					}
				}
			}
		}
	}
	
	
	@Override
	public void asyncGenData(long pluginId, String itemId, String detailUrl,
			GenDataResult result) {
		this.mPluginID = pluginId;
		this.mItemID = itemId;
		this.mDetailUrl = detailUrl;
		// The weak reference lets the caller be garbage-collected while the request is still
		// running.
		mCallBack = new WeakReference<GenDataResult>(result);

		new PluginAsyncTask().execute(mPluginID, mItemID, mDetailUrl);
	}
}
