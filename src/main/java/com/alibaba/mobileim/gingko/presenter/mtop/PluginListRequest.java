/*
 * Builds plugin list request objects and sends them through the shared MtopServiceManager. Methods
 * that take a callback use doAsynMtopApi and hand the result to that callback. The sync variants
 * call doMtopApi and return its result directly, so the request is complete before they return.
 * Callers on the UI path should prefer the callback forms for that reason.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

import com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist.GetNonConfigPluginIDListBiz;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist.GetNonConfigPluginListBiz;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist.GetPluginListDefine;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist.InstallPluginBiz;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist.NonConfigPluginIDList;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist.NonConfigPluginList;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist.PluginList;

public class PluginListRequest {

	public static void getConfigPluginListDetail(OnAsyncMtopCallback<PluginList> cb) {
    	GetPluginListDefine define = new GetPluginListDefine();
    	MtopServiceManager.getInstance().doAsynMtopApi(define, cb);
    }
    
    /**
     * 得到在对话中可使用的插件
     * @param talkerUserId
     * @param cb
     */
    public static void getNonConfigPluginList(String talkerUserId, OnAsyncMtopCallback<NonConfigPluginList> cb) {
    	// The talker's user id scopes the request to plugins usable in that conversation.
    	GetNonConfigPluginListBiz biz = new GetNonConfigPluginListBiz(talkerUserId);
		MtopServiceManager.getInstance().doAsynMtopApi(biz, cb);
    }
    
    /**
     *  得到在对话中可使用的插件
     * @param talkerUserId
     */
    public static NonConfigPluginList syncGetNonConfigPluginList(String talkerUserId) {
    	GetNonConfigPluginListBiz biz = new GetNonConfigPluginListBiz(talkerUserId);
		return MtopServiceManager.getInstance().doMtopApi(biz);
    }
    
    /**
     * 获取可用的插件ID列表
     * @param type
     */
	public static NonConfigPluginIDList syncGetNonConfigPluginIDList(int type) {
		// The type argument is passed unchanged into the request object.
		GetNonConfigPluginIDListBiz biz = new GetNonConfigPluginIDListBiz(type);
		return MtopServiceManager.getInstance().doMtopApi(biz);
	}
	
	/**
	 * 同步更新插件安装状态
	 * @param pluginId
	 * @param isInstall
	 */
	public static boolean syncUpdateInstallStatusRequest(long pluginId, boolean isInstall) {
		// The request carries the plugin id and the target install state, and the Boolean result
		// is unboxed for the caller.
		InstallPluginBiz biz = new InstallPluginBiz(pluginId, isInstall);
        return MtopServiceManager.getInstance().doMtopApi(biz).booleanValue();
    }
}
