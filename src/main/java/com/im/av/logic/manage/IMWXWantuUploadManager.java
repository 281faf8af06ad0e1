/*
 * Singleton that passes short-video upload-and-publish and a connectivity check straight to
 * ShortVideoProtocalProcesser and keeps no state besides its own instance. upload() takes the
 * title first but forwards the video path, then the cover path, then the title. It returns the
 * VideoUploadController from that call.
 */
package com.im.av.logic.manage;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.upload.WantuFileChunkUpload;
import com.alibaba.util.ShortVideoProtocalProcesser;

public class IMWXWantuUploadManager{
    public static volatile IMWXWantuUploadManager mInstance=null;
    
    /**
     * Double-checked locking on the class lock; the volatile field makes the new instance visible
     * to other threads once it is assigned.
     */
    public static IMWXWantuUploadManager getInstance(){
    	 if(  mInstance == null ){
    		 synchronized (IMWXWantuUploadManager.class) {  
    			if(mInstance == null){  
    				mInstance=new IMWXWantuUploadManager();
    			}
    		}
    	}
    	 return mInstance;
    }
    
    public  WantuFileChunkUpload.VideoUploadController upload(String title,String videoPath,String coverPath,IWxCallback callback){
    		return ShortVideoProtocalProcesser.uploadAndPublishVideo(videoPath, coverPath, title, callback);
    }
    
    public boolean isWantuThinkNetConnected(){
    	    return ShortVideoProtocalProcesser.isWantuThinkNetConnected();
    }
}
