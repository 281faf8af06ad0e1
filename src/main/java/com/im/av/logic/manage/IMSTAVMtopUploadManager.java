/*
 * Uploads a cover image and then a video through FileUploadMgr, one after the other, and reports
 * each stage to an IUploadListener. upload() builds both UploadFileInfo records on a worker
 * HandlerThread, and uploadFile() hops from that thread back to the main looper to queue the cover
 * task. When the cover finishes, its listener queues the video task the same way. Video callbacks
 * and the cover's start, progress and error callbacks are posted to the main thread. destroy()
 * removes the last queued tasks, stops the worker thread, drops the main-thread handler and clears
 * the singleton.
 */
package com.im.av.logic.manage;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.im.Config;
import com.im.av.common.IUploadListener;
import com.taobao.av.common.HandlerThreadWrapper;

import mtopsdk.mtop.upload.FileUploadBaseListener;
import mtopsdk.mtop.upload.FileUploadMgr;
import mtopsdk.mtop.upload.domain.UploadFileInfo;

public class IMSTAVMtopUploadManager implements Handler.Callback{
    private static final String TAG="UploadManager";
    public static final String MTOP_VIDEO_BIZ_CODE="wantu_wangwang";
    /**
     * Holds the same value as MTOP_VIDEO_BIZ_CODE, so covers and videos get the same biz code.
     */
    public static final String MTOP_IMAGE_BIZ_CODE="wantu_wangwang";
    public static final int UPLOAD_VIDEO=100;
    public static final int UPLOAD_IMAGE=101;
    public static final int VIDEO_TYPE=0;
    public static final int IMAGE_TYPE=1;
    /**
     * Volatile so a thread that sees a non-null value also sees a fully built instance under the
     * double-checked locking in getInstance(); destroy() resets it to null.
     */
    public static volatile IMSTAVMtopUploadManager mInstance=null;
    /**
     * Set only by upload() and overwritten by each call; cancelUpload() removes whatever tasks
     * these last pointed to.
     */
    private UploadFileInfo mVideoInfo;
    private UploadFileInfo mCoverInfo;

    /**
     * Worker thread that uses this object as its Handler.Callback; upload() and uploadFile() post
     * their work to its handler.
     */
    private HandlerThreadWrapper mHanderThread=new HandlerThreadWrapper("imstavrecorder",this);
    /**
     * Main-thread handler; destroy() sets it to null, and from then on every callback that checks
     * it posts nothing.
     */
    private Handler mUIHandler=new Handler(Looper.getMainLooper());
    
    private IMSTAVMtopUploadManager(){
    }
    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both saw null from creating two instances.
     */
    public static IMSTAVMtopUploadManager getInstance(){
	    	if(  mInstance == null ){
	    		 synchronized (IMSTAVMtopUploadManager.class) {  
	    			if(mInstance == null){  
	    				mInstance=new IMSTAVMtopUploadManager();
	    			}
	    		}
	    	}
    	 return mInstance;
    }
    
   private boolean mCanceled=false;
    
    private FileUploadBaseListener createCoverUploadListener(final IUploadListener mUploadListener){
    	// Read when the listener is built, so the video started after this cover is the one that
    	// upload() paired with it, even if a later call replaces mVideoInfo.
    	final UploadFileInfo videoInfo = mVideoInfo;
    	return new FileUploadBaseListener(){
		@Override
		public void onError(final String errorCode,final String errorMessage,final  String errorDetail){
				if(mUIHandler != null){
					mUIHandler.post(new Runnable() {					
						public void run() {
							if (mUploadListener != null) {
								mUploadListener.onCoverUploadError(errorCode, errorMessage, errorDetail);
							}
						}
					});
				}
				
		}

		@Override
		public void onFinish(final String localpath){
		}

		@Override
		public void onError(final String errorCode,final String errorMessage){
		}

		@Override
		public void onProgress(final int position) {
			if(mUIHandler != null){
				mUIHandler.post(new Runnable() {					
					public void run() {
						if (mUploadListener != null) {
							mUploadListener.onCoverUploadProgress(position);
						}
					}
				});
			}
		}

		@Override
		public void onStart() {
			if(mUIHandler != null){
				mUIHandler.post(new Runnable() {					
					public void run() {
						if (mUploadListener  != null) {
							mUploadListener.onCoverUploadStart();
						}
					}
				});
			}
		}

		// Unlike the other callbacks, cover success is not posted to the main thread: it runs on
		// whatever thread FileUploadMgr calls back on.
		@Override
		public void onFinish(final UploadFileInfo uploadFileInfo,final String result){
				if (mUploadListener != null) {
					mUploadListener.onCoverUploadSuccess(uploadFileInfo, result);
				}
				// the video upload starts only once the cover has been uploaded
				uploadFile(videoInfo, createVideoUploadListener(mUploadListener));
		}};
	}
	
    private FileUploadBaseListener createVideoUploadListener(final IUploadListener mUploadListener) {
		return new FileUploadBaseListener(){
		@Override
		public void onError(final String errorCode,final String errorMessage,final  String errorDetail){			
			if(mUIHandler != null){
				mUIHandler.post(new Runnable() {					
					public void run() {
						if (mUploadListener != null) {
							mUploadListener.onVideoUploadError(errorCode, errorMessage, errorDetail);
						}
					}
				});
			}		
		}

		@Override
		public void onFinish(final String localpath){
		}

		@Override
		public void onError(final String errorCode,final String errorMessage){
		}

		@Override
		public void onProgress(final int position) {
			if(mUIHandler != null){
				mUIHandler.post(new Runnable() {					 
					public void run() {
						if (mUploadListener != null) {
							mUploadListener.onVideoUploadProgress(position);
						}
					}
				});
			}
		}

		@Override
		public void onStart() {
			if(mUIHandler != null){
				mUIHandler.post(new Runnable() {					
					public void run() {
						if (mUploadListener != null) {
							mUploadListener.onVideoUploadStart();
						}
					}
				});
			}
		}

		@Override
		public void onFinish(final UploadFileInfo uploadFileInfo,final String result) {
			if(mUIHandler != null){
				mUIHandler.post(new Runnable() {					
					public void run() {
						if (mUploadListener != null) {
							mUploadListener.onVideoUploadSuccess(uploadFileInfo, result);
						}				
					}
				});
			}
		
		}};
	}
    /**
     * Two hops: first onto the worker thread, so the task runs after any work already queued
     * there, then onto the main looper, so addTask always runs on the main thread. If the worker
     * thread is null, nothing is queued and the listener never hears back.
     */
    private void uploadFile(final UploadFileInfo fileInfo,final FileUploadBaseListener listener){
    	if(mHanderThread == null){    		
	    		if(Config.isDebug())
	    			Log.d("UploadManager@sv", "mHanderThread null ");
	    		return;    		
    	}
    	
    	mHanderThread.getHandler().post(new Runnable() {			
        		public void run() {
        			final Handler uiHandler = mUIHandler;
        			if(uiHandler == null){
        			if(Config.isDebug())
            			Log.d("UploadManager@sv", "mUIHandler null ");
            			return;
        			}
		    		uiHandler.post(new Runnable(){
					@Override
					public void run(){
						FileUploadMgr.getInstance().addTask(fileInfo, listener);
					}			
		    		});
        		}
        	});
    }

    /**
     * Removes the tasks for the latest upload() call only; earlier pairs are no longer referenced
     * by the fields.
     */
    private void cancelUpload(){
	    	mCanceled=true;
		FileUploadMgr.getInstance().removeTask(mVideoInfo);
		FileUploadMgr.getInstance().removeTask(mCoverInfo);
    }

    /**
     * type 0 (VIDEO_TYPE) and 1 (IMAGE_TYPE) set a biz code; any other type returns info with only
     * the file path set.
     */
    private UploadFileInfo genUploadFileInfo(int type,String filepath){
    	    UploadFileInfo info=new UploadFileInfo();
    	    info.setFilePath(filepath);
    	    if(type==VIDEO_TYPE){
    	    	if(Config.isDebug())
    	    	Log.d("UploadManager@sv", "using video bizcode:"+MTOP_VIDEO_BIZ_CODE);
    	    	info.setBizCode(MTOP_VIDEO_BIZ_CODE);
    	    }else if(type==IMAGE_TYPE){
    	    	if(Config.isDebug())
    	    	Log.d("UploadManager@sv", "using image bizcode:"+MTOP_IMAGE_BIZ_CODE);
    	    	info.setBizCode(MTOP_IMAGE_BIZ_CODE);
    	    }
    	    
    	    return info;
    }
 
    /**
     * The fields hold only the latest call. Each cover's success starts the video queued with it
     * in the same call.
     */
    public void upload(final String tempVideoPath, final String tempFramePicPath,final IUploadListener mUploadListener){
    	    // If either handler is missing, the call only logs in debug builds and the listener
    	    // gets no callback at all.
    	    if(mUIHandler != null && mHanderThread != null){
		    	mHanderThread.getHandler().post(new Runnable() {			
					public void run() {
						mCoverInfo = genUploadFileInfo(IMAGE_TYPE,tempFramePicPath);
						// Must be set before the cover task is queued, because the cover
						// listener captures mVideoInfo to start the video.
						mVideoInfo = genUploadFileInfo(VIDEO_TYPE, tempVideoPath);
						uploadFile(mCoverInfo, createCoverUploadListener(mUploadListener));
					}
				});
    	    }else{
    	    		if(Config.isDebug())
    	    		Log.d("UploadManager@sv", "mUIHandler null or mHanderThread null");
    	    		
    	    }
    }
    
    

	/**
	 * Both message codes just break, and returning false lets the Handler go on to its own message
	 * handling.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		
		switch(msg.what){
		case  UPLOAD_IMAGE:
			
			break;
			
		case UPLOAD_VIDEO:
			break;
			
		}
		return false;
	}
	
	/**
	 * Calling order matters: tasks are removed first, then the thread stops, then mUIHandler is
	 * cleared so late callbacks stop posting.
	 */
	public void destroy(){
		cancelUpload();
		if(mHanderThread!=null){
			mHanderThread.quit();
		}
		mUIHandler=null;
		synchronized (IMSTAVMtopUploadManager.class) {
			// Compares with this object, so destroying an old instance never clears a newer one;
			// the next getInstance() builds a fresh manager.
			if(mInstance == this){
				mInstance=null;
			}
		}
	}
	

}
