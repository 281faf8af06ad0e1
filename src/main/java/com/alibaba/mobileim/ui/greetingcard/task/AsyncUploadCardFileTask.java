/*
 * Uploads the local files of a greeting card message (head image, audio, picture) one after
 * another on a background thread, then reports a single success flag to a listener. Each
 * constructor counts the files still to upload. doInBackground posts each local path with a
 * freshly built parameter map and publishes a progress step after each post. A per-type
 * UploadJsonInterpret reads the returned url, renames the local file after that url, and writes
 * the url into the message and into the cached greeting card. The shared success flag starts true,
 * and once it is cleared the remaining uploads are skipped.
 */
package com.alibaba.mobileim.ui.greetingcard.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.HttpPostWebTokenCallback;
import com.alibaba.mobileim.channel.http.HttpTokenManager;
import android.util.Base64;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.model.message.CardMessage;
import com.alibaba.mobileim.ui.chat.ChattingDetailAdapter;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.GreetingCardsManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncUploadCardFileTask extends AsyncTask<Object, Integer, Object>{
	private static final String TAG = "AsyncUploadCardFileTask";
	private IWangXinAccount mAccount;
	
    public static final int TYPE_HEAD = 1;
    public static final int TYPE_VOICE= 2;
    public static final int TYPE_PIC  = 3;
    
    /**
     * Set only in the constructors and used as the denominator when progress is computed.
     */
    private int uploadFileCount=0;	//待上传的文件个数
	private CardMessage message;
	private OnUploadFinishedListener listener;
    private boolean success;
	
    public static interface OnUploadFinishedListener {
    	void onUploadFinished(boolean success);
    }
    
    private ChattingDetailAdapter adapter;
    private String receiveIds;
    
    
	/**
	 * Here the head path is counted only when it does not start with "http", while audio and
	 * picture paths count whenever they are non-empty.
	 */
	public AsyncUploadCardFileTask(Context context,IWangXinAccount account,String receiveIds,CardMessage message,OnUploadFinishedListener listener,ChattingDetailAdapter adapter){
		mAccount = account; 
		this.message = message;
		this.listener = listener;
		this.adapter=adapter;
		uploadFileCount=0;
		this.receiveIds=receiveIds;
		//已经是url就不再上传了
		if (!TextUtils.isEmpty(message.getCardHeadUrl()) && message.getCardHeadUrl().indexOf("http") != 0) uploadFileCount++;
		if (!TextUtils.isEmpty(message.getCardAudioUrl()))  uploadFileCount++;
		if (!TextUtils.isEmpty(message.getCardImageUrl()))  uploadFileCount++;
		success=true;
	}
	
	/**
	 * Leaves adapter null, so progress steps refresh nothing; applies the "http" prefix test to
	 * all three paths.
	 */
	public AsyncUploadCardFileTask(Context context,IWangXinAccount account,String receiveIds,CardMessage message,OnUploadFinishedListener listener){
		mAccount = account; 
		this.message = message;
		this.listener = listener;
		this.receiveIds=receiveIds;
		uploadFileCount=0;
		//已经是url就不再上传了
		if (!TextUtils.isEmpty(message.getCardHeadUrl()) && message.getCardHeadUrl().indexOf("http") != 0) uploadFileCount++;
		if (!TextUtils.isEmpty(message.getCardAudioUrl()) && message.getCardAudioUrl().indexOf("http") != 0) uploadFileCount++;
		if (!TextUtils.isEmpty(message.getCardImageUrl()) && message.getCardImageUrl().indexOf("http") != 0) uploadFileCount++;
		success=true;
	}
	

	@Override
	protected Object doInBackground(Object... params) {
		//只处理子类型为20的卡片消息
		if (message.getSubType()!=20) return null;
		StringBuilder sm=new StringBuilder(64);
		// All three uploads post to this one endpoint; only the type, mimetype and size fields
		// differ.
		sm.append(HttpChannel.getImageDomain()).append("mobileimweb/fileupload/uploadPriFile/cnhhupan");
		Map<String,String> map=new HashMap<>();
		int count=0;
		//上传头像
		if (!TextUtils.isEmpty(message.getCardHeadUrl()) && message.getCardHeadUrl().indexOf("http") != 0) {
			initMap(map);
			
			Bitmap b = FileTools.readBitmap(message.getCardHeadUrl());	 		
			//headview
			if (b!=null){
				map.put("width", b.getWidth() + "");
				map.put("height", b.getHeight() + "");
				map.put("type", String.valueOf(TYPE_HEAD));
				map.put("message_id", String.valueOf(message.getMsgId()));
				map.put("mimetype", "jpg");
				Map<String, String> fileMap = new HashMap<>();
				fileMap.put("file_data", message.getCardHeadUrl());
				HttpChannel.getInstance().syncPostRequest(sm.toString(), map, fileMap, new HttpPostWebTokenCallback(mAccount.getWXContext(),
						sm.toString(), map, fileMap, new UploadJsonInterpret(TYPE_HEAD)));
	            // count is published before it is incremented, so the first finished upload
	            // reports 0 and the second reports 1.
	            publishProgress(count);
	            count++;
			} else {
				success=false;
			}
		}

		//上传音频
		if (!TextUtils.isEmpty(message.getCardAudioUrl()) && message.getCardAudioUrl().indexOf("http") != 0 && success ) {
			initMap(map);
			//voiceview
			map.put("type", String.valueOf(TYPE_VOICE));
			map.put("message_id", String.valueOf(message.getMsgId()));
			map.put("mimetype", "amr");
			Map<String, String> fileMap = new HashMap<>();
			fileMap.put("file_data", message.getCardAudioUrl());
			HttpChannel.getInstance().syncPostRequest(sm.toString(), map, fileMap, new HttpPostWebTokenCallback(mAccount.getWXContext(),
					sm.toString(), map, fileMap, new UploadJsonInterpret(TYPE_VOICE)));
            publishProgress(count);
            count++;
		}
		//上传图片
		if (!TextUtils.isEmpty(message.getCardImageUrl()) && message.getCardImageUrl().indexOf("http") != 0 && success ) {
			initMap(map);
			Bitmap b = FileTools.readBitmap(message.getCardImageUrl());	 		
			//picview
			if (b!=null){
				map.put("width", b.getWidth() + "");
				map.put("height", b.getHeight() + "");
				map.put("type", String.valueOf(TYPE_PIC));
				map.put("message_id", String.valueOf(message.getMsgId()));
				map.put("mimetype", "jpg");
				Map<String, String> fileMap = new HashMap<>();
				fileMap.put("file_data", message.getCardImageUrl());
				HttpChannel.getInstance().syncPostRequest(sm.toString(), map, fileMap, new HttpPostWebTokenCallback(mAccount.getWXContext(),
						sm.toString(), map, fileMap, new UploadJsonInterpret(TYPE_PIC)));
				publishProgress(count);
			} else {
				success=false;
			}
		}
		return null;
	}

	
	/**
	 * Runs on the UI thread after doInBackground and passes the final flag to the listener, if one
	 * was given.
	 */
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (listener!=null) listener.onUploadFinished(success);
	}

	/**
	 * Refreshes the chat adapter on each published step so the card row redraws.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		//更新进度条
		int current=-1;
		if (values.length==1){
			current=values[0];
			int progress=0;
			if (uploadFileCount!=0) progress=current*100/uploadFileCount;
			if (message!=null && adapter!=null)	adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clearing first keeps the head upload's width and height out of the audio request, which
	 * reuses the same map.
	 */
	private void initMap(Map<String,String> map){
		map.clear();
		try {
			// Base64 flag 0 is the default mode, which inserts line breaks, so they are stripped
			// to keep each value on one line. If UTF-8 encoding throws, uid and receiver_id are
			// left out and only a warning is logged.
			String mine = new String(Base64.encode(mAccount.getLid().getBytes("UTF-8"), 0)).replace("\n", "");
			String bn = new String(Base64.encode(receiveIds.getBytes("UTF-8"), 0)).replace("\n", "");
			map.put("uid", mine);
			map.put("receiver_id", bn);
		} catch (UnsupportedEncodingException e) {
            WxLog.w(TAG,e);
		}
		map.put("wx_web_token", HttpTokenManager.getInstance().getWxWebToken(mAccount.getWXContext()));
		map.put("msgType", "2");
	}
	

	/**
	 * Handles the server reply for one file, choosing which message field to update by fileType.
	 */
	class UploadJsonInterpret implements IWxCallback{
		private int fileType=0;
		
		public UploadJsonInterpret(int type){
			fileType=type;
		}

		@Override
		public void onSuccess(Object... result) {
			// Anything other than exactly one result counts as a failed upload.
			if (result==null || result.length!=1){
				success=false;
				return;
			}
			try {
				// Expects a JSON string whose "data" object holds a "url"; a parse error or a
				// missing key clears success.
				JSONObject root=new JSONObject((String) result[0]);
			    JSONObject data=root.getJSONObject("data");
			    com.alibaba.mobileim.gingko.model.message.CardMessage cache=GreetingCardsManager.getInstance().getCacheGreetingCardMsg();
			    String url=data.getString("url");
			    switch (fileType){
				    case TYPE_HEAD:
		            {
			    		// Moves the uploaded local file into Constants.imageRootPath under the MD5
			    		// file name of the new url.
			    		FileTools.renameFile(message.getCardHeadUrl(), Constants.imageRootPath, WXUtil.getMD5FileName(url));//路径和文件名都更名
			    		// The cache is compared with the message's old local path before the
			    		// message is updated, so the cache changes only while it still points at
			    		// the same file.
			    		if (cache!=null && TextUtils.equals(cache.getCardHeadUrl(),message.getCardHeadUrl()))  cache.setCardHeadUrl(url);
			    		message.setCardHeadUrl(url);
				    }
				    break;
				    case TYPE_PIC:
					{
				    	FileTools.renameFile(message.getCardImageUrl(), Constants.imageRootPath, WXUtil.getMD5FileName(url));//路径和文件名都更名
			    		if (cache!=null && TextUtils.equals(cache.getCardImageUrl(),message.getCardImageUrl()))  cache.setCardImageUrl(url);
			    		message.setCardImageUrl(url);
					}
				    break;
				    case TYPE_VOICE:
					{
			    		FileTools.renameFile(message.getCardAudioUrl(), Constants.imageRootPath, WXUtil.getMD5FileName(url));//路径和文件名都更名
		        		if (cache!=null && TextUtils.equals(cache.getCardAudioUrl(),message.getCardAudioUrl()))  cache.setCardAudioUrl(url);
		        		message.setCardAudioUrl(url);
					}
				    break;	
				    default:
				    	break;
			    }
			} catch (JSONException e) {
				success=false;
			}
		}

		/**
		 * An error marks the upload as failed.
		 */
		@Override
		public void onError(int code, String info) {
			success=false;
		}

		@Override
		public void onProgress(int progress) {
			
		}
		
	}



}
