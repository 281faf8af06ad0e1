/*
 * Process-wide holder for the optional business and UI customization hooks of video chat. The
 * eagerly created singleton keeps whichever implementation was registered last. Getters return
 * null before registration or after recycle, so callers must check for null.
 */
package com.alibaba.mobileim.ui.videochat.custom;

/**
 * 视频聊天工作管理类
 * 
 *
 */
public class VideoChatCustomManager {
	private static VideoChatCustomManager instance = new VideoChatCustomManager();
	
	private VideoChatCustomOperation mVideoChatCustomOperation;
	private VideoChatCustomUI mVideoChatCustomUI;
	
	private VideoChatCustomManager() {}
	
	public static VideoChatCustomManager getInstance() {
		return instance;
	}	
	
	/**
	 * 注册对视频聊天业务定制接口的实例
	 * @param videoChatCustomOperationImpl
	 */
	public void registerVideoChatCustomOperation(VideoChatCustomOperation videoChatCustomOperationImpl) {
		mVideoChatCustomOperation = videoChatCustomOperationImpl;
	}

	/**
	 * 注册对视频聊天UI定制接口的实例
	 * @param videoChatCustomUIImpl
	 */
	public void registerVideoChatCustomUI(VideoChatCustomUI videoChatCustomUIImpl) {
		mVideoChatCustomUI = videoChatCustomUIImpl;
	}
	
	public VideoChatCustomOperation getVideoChatCustomOperation() {
		return mVideoChatCustomOperation;
	}

	/**
	 * Drops both registered hooks so the singleton no longer references them. Registration must be
	 * repeated before either hook is used again.
	 */
	public void recycle() {
		mVideoChatCustomOperation = null;
		mVideoChatCustomUI = null;
	}

	public VideoChatCustomUI getVideoChatCustomUI() {
		return mVideoChatCustomUI;
	}
    
}
