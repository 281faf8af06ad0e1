/*
 * Shared constants: broadcast action and extra names for upload progress, intervals for fetching
 * online status, status codes, and storage paths under StorageConstant.ROOT. Interface fields are
 * implicitly public static final.
 */
package com.alibaba.mobileim.utility;

import android.os.Build;

import com.alibaba.wxlib.config.StorageConstant;

public interface Constants {

	int picRoundPixels = 4;// 消息图片圆角半径
	String IMAGE_CACHE_FOLDER = "XBlinkCacheStore/imagecache"; // 消息图片及头像都保存在此
	String WEBCACHE_FOLDER = "XBlinkCacheStore/filecache"; // web缓存文件夹
	String CURRENT_UPLOAD_PROGRESS_ACTION = "com.alibaba.mobileim.progress";
	String CURRENT_UPLOAD_MSGID = "upload_msg_id";
	String CURRENT_UPLOAD_PROGRESS = "upload_progress";
	String CURRENT_UPLOAD_URL = "upload_url";
	String UPLOAD_PROGRESS_RESULT_ACTION = "com.alibaba.mobileim.upload.result";
	String UPLOAD_RESULT = "upload_result";
	String UPLOAD_VIDEO_PROGRESS_RESULT_ACTION = "com.alibaba.mobileim.wx.uploadvideo.progress";
	String UPLOAD_VIDEO_STATUS = "upload_video_status";
	String UPLOAD_VIDEO_STATUS_SUCCSESS = "success";
	String UPLOAD_VIDEO_STATUS_FAIL = "fail";
	String UPLOAD_VIDEO_STATUS_DOING = "doing";
	String SHARE_WHITE_LIST = "9efc7d05b932f5f7dabe8ba243f45495,e24a952a4aff18c86f3c8b05ad04961f,3fc3f78fa2e0e99655f3a13e2bee7fe9,8ca618c94b2c45ea8e7a6424976d36aa,50f6e8c61c7dcfd90d1df81600623365,b7ce06f2bd461927741ae388ec4dc548";

	// 在线状态拉取间隔
	int getWWOnlineInterval = 3600;

	int getWWOnlineInterval_GROUP = 300;

	/**
	 * These two are in milliseconds: 1*60*1000 = 60000 (one minute) on Wi-Fi and 600000 (ten
	 * minutes) otherwise.
	 */
	long getWWOnlineInterval_WIFI = 1 * 60 * 1000;

	long getWWOnlineInterval_NON_WIFI = 10*  60 * 1000;
	
	/**
	 * Read once, when the interface is initialised.
	 */
	int sdk = Build.VERSION.SDK_INT;

	// 无状态
	int stateNone = 0;
	// 在线
	int stateOnline = 1;
	// 离线
	int stateOffline = 2;


	/**
	 * The paths below are built from this root when the interface is initialised.
	 */
	String EXTERNAL_STORAGE_DIRECTORY = StorageConstant.ROOT;
	// 保存所有apk安装文件的目录
	String apkFileRootPath = EXTERNAL_STORAGE_DIRECTORY + "/wangxin/apk";

	/**
	 * The subfolders below spell out "/wangxin" again rather than using rootPath, so changing
	 * rootPath does not move them.
	 */
	String rootPath = EXTERNAL_STORAGE_DIRECTORY + "/wangxin";

	String imageRootPath = EXTERNAL_STORAGE_DIRECTORY + "/wangxin/images";

	String monitorRootPath = EXTERNAL_STORAGE_DIRECTORY + "/wangxin/monitor";

	String videoRootPath = EXTERNAL_STORAGE_DIRECTORY + "/wangxin/video";

	// image cache of the corner (dese) screens and tips popups, files named by MD5 of the URL
	String newImageRootPath = EXTERNAL_STORAGE_DIRECTORY + "/wangxin/newimages";

	// downloaded voice files, named by MD5 of the URL
	String audioRootPath = EXTERNAL_STORAGE_DIRECTORY + "/wangxin/audio";

	String testDBPath = EXTERNAL_STORAGE_DIRECTORY + "/wangxin/testDB";

	// 图片保存路径
	String SAVED_IMAGE_FOLDER = Constants.EXTERNAL_STORAGE_DIRECTORY+"/saveImages";

}
