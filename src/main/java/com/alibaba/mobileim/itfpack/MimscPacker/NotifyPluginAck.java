package com.alibaba.mobileim.itfpack.MimscPacker;

import com.alibaba.mobileim.itfpack.ItfPacker.Packer;

/**
 * Carries the plugin id, item id and user id that match the first three fields of a plugin
 * notification. Both byte conversions are native.
 */
public class NotifyPluginAck implements Packer {
	private int      pluginid_;
    private String   itemid_;
    private String   uid_;
	public int getPluginid() {
		return pluginid_;
	}
	public void setPluginid(int pluginid) {
		this.pluginid_ = pluginid;
	}
	public String getItemid() {
		return itemid_;
	}
	public void setItemid(String itemid) {
		this.itemid_ = itemid;
	}
	public String getUid() {
		return uid_;
	}
	public void setUid(String uid) {
		this.uid_ = uid;
	}
	
	public native int unpackData(byte[] buf);
	public native byte[] packData();

}
