package com.alibaba.mobileim.ui.videochat.custom;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.channel.event.IWxCallback;

/**
 * 视频聊天业务定制接口类
 * 
 *
 */
public interface VideoChatCustomOperation {
	/**
	 * 是否使用自定义通知
	 */
	boolean enableCustomNotification();
	
	/**
	 * 显示提示信息
	 * @param notificationId
	 * @param intent
	 * @param detailText
	 * @param bigDetailText
	 */
	void showCustomNotification(int notificationId ,Intent intent,String detailText,String bigDetailText);
	
	/**
	 * 是否打开视频聊天时的悬浮窗模式
	 */
	boolean enableVideoWindowModel();

    /**
     * 处理视频聊天中发出的淘宝商品链接
     *
     * @return true，接管处理链接
     *         false, 不特殊处理链接
     */
    boolean clickTaobaoItemUrl(String url);
    
    /**
     * 禁用默认的视频提示音
     * @return true 禁用
     *         false 不禁用
     */
    boolean disableDefaultVideo();

    /**
	 * 是否使用自定义的来电接收
	 */
	boolean enableCustomRecevicing();
	/**
	 * 设置默认聊天用户的Id
	 */
	void setChatNick(String chatNick);

	/**
	 * 请求自定义权限
	 * @param context 上下文
	 * @param permissions 安卓权限数组
	 * @param explain 权限说明
	 * @param callback 权限授权结果
	 */
	void requestCustomPermission(Context context, String[] permissions, String explain, IWxCallback callback);

}
