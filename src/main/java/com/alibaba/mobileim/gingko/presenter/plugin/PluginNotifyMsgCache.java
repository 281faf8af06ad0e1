/*
 * Keeps a small, thread-safe, in-memory list of plugin notifications in insertion order, keyed by
 * plugin id together with the plugin message id. Every public method is synchronized on the
 * instance, so lookups by index and the change that follows cannot interleave with another thread.
 * Adding an already cached key replaces that entry in place; a new key is appended, dropping the
 * oldest entry once the list is over MAX_SIZE. The read flag and removal can target a single
 * message or every message of a plugin.
 */
package com.alibaba.mobileim.gingko.presenter.plugin;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.message.PluginNotifyMessage;

import java.util.LinkedList;
import java.util.List;

public class PluginNotifyMsgCache {
	/**
	 * Public, static and not final, so one value is shared by all caches and can be changed at run
	 * time.
	 */
	public static int  MAX_SIZE = 10;
	private List<PluginNotifyMessage> mMsgCache;

	public PluginNotifyMsgCache(){
		mMsgCache = new LinkedList<PluginNotifyMessage>();
	}

	/**
	 * 更新消息缓存
	 * @param msg
	 *
	 */
	public synchronized void addMsg(PluginNotifyMessage msg){
		if(msg != null){
			int index = findMsg(msg.getPluginId(), msg.getPluginMsgId());
			if(index >= 0 && index < mMsgCache.size()){
				mMsgCache.set(index, msg);
			}else{
				// Eviction happens only when the size is already above MAX_SIZE: with 10 the
				// oldest is dropped once 11 are held, so 11 entries remain after the add.
				if(mMsgCache.size() > MAX_SIZE){
					mMsgCache.remove(0);
				}
				mMsgCache.add(msg);
			}
		}
	}

	/**
	 * 设置消息为已读
	 * @param pluginId
	 * @param pluginMsgId
	 *
	 */
	public synchronized void setMsgReaded(long pluginId, String pluginMsgId){
		int i = findMsg(pluginId, pluginMsgId);
		if(i >= 0 && i < mMsgCache.size()){
			mMsgCache.get(i).setIsReaded(1);
		}
	}

	/**
	 * 把指定插件消息缓存设置为已读
	 * @param pluginId
	 *
	 */
	public synchronized void setAllMsgReaded(long pluginId){
		int size = mMsgCache.size();
		for(int i = 0; i < size; ++i){
			PluginNotifyMessage msg = mMsgCache.get(i);
			if(msg.getPluginId() == pluginId){
				msg.setIsReaded(1);
			}
		}
	}

	/**
	 * 清空缓存的消息
	 *
	 */
	public synchronized void clearMsgCache(){
		mMsgCache.clear();
	}

	/**
	 * 检查指定消息是否存在
	 * @param msg
	 *
	 */
	public synchronized boolean isExists(PluginNotifyMessage msg){
		if(msg == null) return false;

		int index = findMsg(msg.getPluginId(), msg.getPluginMsgId());
		// A matching key alone is not enough; the receive time must also equal the cached one, so
		// a newer copy of a cached message counts as absent.
		return index >= 0 && index < mMsgCache.size() &&
				mMsgCache.get(index).getReceiveTime() == msg.getReceiveTime();
	}

	/**
	 * 从缓存中移除消息
	 * @param pluginId 插件消息ID
	 * @param pluginMsgId 消息ID
	 *
	 */
	public synchronized void removeMsg(long pluginId, String pluginMsgId){
		int index = findMsg(pluginId,  pluginMsgId);
		if(index >= 0 && index < mMsgCache.size()){
			mMsgCache.remove(index);
		}
	}
	/**
	 * 从缓存中移除指定插件的全部消息
	 * @param pluginId 插件号
	 *
	 */
	public synchronized void removeMsg(long pluginId){
		int index;
		// Each pass rescans from the start and removes the first entry for the plugin, ending when
		// none remain.
		while(true){
			index = findMsg(pluginId);
			if(index >= 0 && index < mMsgCache.size()){
				mMsgCache.remove(index);
			}else{
				break;
			}
		}
	}
	/**
	 * 获取消息
	 * @param pluginId 插件号
	 * @param pluginMsgId 消息号
	 *
	 */
	public synchronized PluginNotifyMessage getPluginMsg(long pluginId, String pluginMsgId){
		int i = findMsg(pluginId, pluginMsgId);
		if(i >= 0 && i < mMsgCache.size()){
			return mMsgCache.get(i);
		}
		return null;
	}

	/**
	 * 查找消息
	 * @param pluginId 插件号
	 * @param pluginMsgId 消息号
	 *
	 */
	private int findMsg(long pluginId, String pluginMsgId) {
		int size = mMsgCache.size();
		PluginNotifyMessage msg;
		for(int i = 0; i < size; ++i){
			msg = mMsgCache.get(i);

			// Entries with an empty message id never match, and only the first match is returned;
			// a null argument matches nothing.
			if(msg != null && msg.getPluginId() == pluginId && !TextUtils.isEmpty(msg.getPluginMsgId()) &&
					msg.getPluginMsgId().equals(pluginMsgId)){
				return i;
			}
		}
		return -1;
	}
	/**
	 * 查找消息
	 * @param pluginId 插件号
	 *
	 */
	private int findMsg(long pluginId) {
		int size = mMsgCache.size();
		PluginNotifyMessage msg;
		for(int i = 0; i < size; ++i){
			msg = mMsgCache.get(i);
			// Unlike the two-key lookup, this one does not skip null entries.
			if(msg.getPluginId() == pluginId){
				return i;
			}
		}
		return -1;
	}
}
