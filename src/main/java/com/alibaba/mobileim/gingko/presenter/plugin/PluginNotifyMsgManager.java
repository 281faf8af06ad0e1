package com.alibaba.mobileim.gingko.presenter.plugin;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.account.SubMsgConfig;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.itf.subscribemsg.SubscribeMsg;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.PluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.plugin.IPluginItem;
import com.alibaba.mobileim.gingko.model.provider.WXPluginsConstract;
import com.alibaba.mobileim.gingko.model.submsg.MsgConfigManager;
import com.alibaba.mobileim.utility.Util;

public class PluginNotifyMsgManager {

	private static final String TAG = "PluginNotifyMsgManager";
	
	private IPluginItemManager mPluginItemManager;
	
	public static final int NOTIFY_OK = 1;//没有错误，通知成功
	public static final int NOTIFY_WAIT = 2;//没有错误，等待通知
	public static final int NOTIFY_ERR = 3;//通知出错
	public static final int NOTIFY_NEW_MSG = 4;//提示有新的未读消息
	
	private PluginNotifyMsgCache mMsgCache = new PluginNotifyMsgCache();
	
	public EgoAccount mWxContext;
	public Context mContext;
	
	
	public PluginNotifyMsgManager(EgoAccount context, Context ctx,IPluginItemManager pmManager) {
		mWxContext	= context;
		this.mContext = ctx;
		mPluginItemManager = pmManager;
	}	
	
	/**
	 * Returns the read flag of the first row matching both message id and plugin id. When no row
	 * matches, the message counts as read and true is returned.
	 */
	public boolean syncGetPluginNotifyMsgIsReaded(long pluginId, String msgId) {
		PluginNotifyMessage msg = null;
		Cursor c = null;
		try{
			c = DataBaseUtils.doContentResolverQueryWrapper(mContext, Uri.withAppendedPath(WXPluginsConstract.PluginNotifys.CONTENT_URI, mWxContext.getID()), 
					null, "msgid=? and pluginid=?", new String[]{ String.valueOf(msgId), String.valueOf(pluginId) }, null);
			if (c!=null&&c.moveToNext()) {
				msg = new PluginNotifyMessage(c);
			}
		}finally{
			if(c != null){
				c.close();
			}
		}

		if (msg!=null) {
			return msg.isReaded();
		}	
		
		return true;
	}

	/**
	 * Counts this group's rows for the plugin that have readed=0. A null cursor gives 0, and the
	 * cursor is always closed.
	 */
	public int getGourpUnreadCount(long pluginId,String groupId)
	{
		int i = 0;
		Cursor c = null;
		try {
			c = DataBaseUtils.doContentResolverQueryWrapper(mContext, Uri.withAppendedPath(WXPluginsConstract.PluginNotifys.CONTENT_URI, 
					mWxContext.getID()), null, "groupid=? and pluginid=? and readed=0", 
					new String[]{ String.valueOf(groupId), String.valueOf(pluginId) }, null);
			
			if (c==null) {
				return 0;
			}
			
			i = c.getCount();
			WxLog.d("dxh", "unread count:" + i);
			
		} finally {
			if (c!=null) {
				c.close();
			}
		}
		return i;
	}

	/**
	 * Returns false to hide the message. An expire time of 0 or less never expires. Template
	 * messages skip the subscription and plugin checks below.
	 */
	public boolean onPreNotify(PluginNotifyMessage msg) {
		boolean bShow = true;
		long now =  Util.getCurrentTime();
		long expireTime = msg.getExpireTime();

		if (expireTime > 0 && expireTime < now) {
			WxLog.w(TAG, "插件消息已过期，丢弃, 当前时间= " + Util.getCurrentTime() + "，插件过期时间 = " + expireTime);
			bShow = false;
		} else {
			if(msg.getMsgType() != WXType.WXPluginMsgType.template_msg.getValue()) {
					// The subscription id is derived from the plugin id. A missing config does not
					// hide the message; only a config found with isSubscribed false does.
					if (SubscribeMsg.isSubmsgType((int)msg.getPluginId())) {
						SubMsgConfig config = MsgConfigManager.getInstance().querySubMsgConfigById(
								SubscribeMsg.getServerSubMsgId((int)msg.getPluginId()));
						if (config!=null&&!config.isSubscribed) {
							WxLog.d("xianzhen", "有订阅项但未订阅,id:" + SubscribeMsg.getServerSubMsgId((int)msg.getPluginId()));
							bShow = false;
						}
					}
					else{
						// Only type 0 (plugin push) is checked against the plugin item. Other
						// non-subscription types are always shown. The message shows only if the
						// item exists, its install status is 1 and its abandoned flag is 0.
						if (msg.getMsgType() == 0) {
							IPluginItem pi = mPluginItemManager.getPluginItem(msg.getPluginId());	//进入该if则被认为是原插件的消息
							WxLog.d(TAG,"onPreNotify: " + (pi != null && 
									pi.getPluginInstallStatus() == 1 && 
									pi.getPluginAbandoned() == 0)
									);
							if (pi == null ||
								pi.getPluginInstallStatus() != 1 || 
								pi.getPluginAbandoned() != 0) {
								bShow = false;
							}
						}						
						
					}
			}
		}
		
		return bShow;
	}

	/**
	 * A null message is never reported as a duplicate.
	 */
	public boolean isDuplicated(PluginNotifyMessage pnMsg) {
		if (pnMsg == null) {
			return false;
		}
		
		return mMsgCache.isExists(pnMsg);
	}
	
	public void addMsgToCache(PluginNotifyMessage pnMsg) {
		if (pnMsg!=null) {
			mMsgCache.addMsg(pnMsg);
		}
		
	}
	
	public void clearMsgCache() {
		mMsgCache.clearMsgCache();
	}
	
}
