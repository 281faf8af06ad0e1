/*
 * Holds one tribe's data: its id, name, receive flag, icon, master id, sign, a bulletin with its
 * own lastModified, and a separate lastModified for the info. The packers in this package fill
 * subsets of these from server JSON, and they read back tid and the two lastModified values when
 * building requests. atFlag and role have getters only. tribeProperties is a mutable map created
 * with each instance and returned directly.
 */
package com.alibaba.mobileim.itfpack.Tribe;

import java.util.HashMap;
import java.util.Map;

public class Tribe {
	
	private long tid;
	private String name;
	private int recvFlag;
	private String icon;
	private String masterId;
	/**
	 * This info version is kept apart from bulletinLastModified. TribeInfoPacker uses this one and
	 * TribeBulletinPacker uses the other.
	 */
	private int infolastModified;
	private String bulletin;
	private int bulletinLastModified;
	private String sign;

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRecvFlag() {
		return recvFlag;
	}

	public void setRecvFlag(int recvFlag) {
		this.recvFlag = recvFlag;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	public int getInfolastModified() {
		return infolastModified;
	}

	public void setInfolastModified(int lastModified) {
		this.infolastModified = lastModified;
	}

	public int getBulletinLastModified() {
		return bulletinLastModified;
	}

	public void setBulletinLastModified(int bulletinLastModified) {
		this.bulletinLastModified = bulletinLastModified;
	}

	public String getBulletin() {
		return bulletin;
	}

	public void setBulletin(String bulletin) {
		this.bulletin = bulletin;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
	
	

	/**
	 * Only getters are declared for atFlag and role, so in this class they keep their defaults of
	 * 0 and null.
	 */
	private int atFlag;
	private String role;
	/**
	 * Never null, since it is created with the object and handed out by reference; callers edit it
	 * in place.
	 */
	private Map<String, String> tribeProperties = new HashMap<String, String>();

	public int getAtFlag() {
		return atFlag;
	}

	public String getRole() {
		return role;
	}

	public Map<String, String> getTribeProperties() {
		return tribeProperties;
	}

}
