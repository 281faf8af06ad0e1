/*
 * Holds the fields of a normal-update configuration and fills them from key=value text.
 * parseConfigFromContent splits the text into lines, matches each line by key prefix and stores
 * the trimmed value through the setters, and the getters then expose the result. No line fills
 * info, so after parsing it stays empty until setNewVerInfo is called.
 */
package com.alibaba.mobileim.ui.system.manager;

import android.text.TextUtils;

public class NormalUpdateConfig {

	/*
	正常升级配置文件：每行为 key=value，
	key 为 time、versionCode、downloadUrl、fileSize、descUrl、versionName、MD5 */

	private static final String TIME = "time";
	private static final String VERSIONCODE = "versionCode";
	private static final String DOWNLOAD_URL = "downloadUrl";
	private static final String FILE_SIZE = "fileSize";
	private static final String DESC_URL = "descUrl";
	private static final String VERSION_NAME = "versionName";
	private static final String MD5 = "MD5";

	private int version;
	private String downloadUrl;
	private String descUrl;
	private long fileSize;
	private String time;

	private String versionName;
	private String md5;
	private String info;

	/**
	 * Returns false for null or empty content. Otherwise it returns true unless a recognised line
	 * lacks '=' or has a non-numeric versionCode or fileSize. Unrecognised lines are ignored, and
	 * a later duplicate key overwrites an earlier one. Example: versionCode=12 with fileSize=abc
	 * sets version to 12, leaves fileSize unchanged and returns false.
	 */
	public boolean parseConfigFromContent(String content){
		boolean result = false;
		if(!TextUtils.isEmpty(content)){
			result = true;
			// info is reset on each parse because no key in the format carries description text.
			info="";

			// Lines are split on \n alone and are not trimmed, so a key must start at the first
			// column. A trailing \r is removed later, when each value is trimmed.
			String[] lines = content.split("\n");
			String valStr = null;
			int index = -1;
			for (String string : lines) {
				// Keys are matched by prefix, so a line such as versionCodeOld=3 is also read as
				// versionCode. The value is everything after the first '='.
				if(string.startsWith(VERSIONCODE)){
					index = string.indexOf('=');
					if(index != -1){
						valStr = string.substring(index+1).trim();
						try {
							setVersion(Integer.parseInt(valStr));
						} catch (NumberFormatException e) {
							// A failed number only clears the result, and the loop still reads the
							// remaining lines.
							result = false;
						}
					}else{
						result = false;
					}
				}else if(string.startsWith(DOWNLOAD_URL)){
					index = string.indexOf('=');
					if(index != -1){
						valStr = string.substring(index+1).trim();
						setDownloadUrl(valStr);
					}else{
						result = false;
					}
				}else if(string.startsWith(FILE_SIZE)){
					index = string.indexOf('=');
					if(index != -1){
						valStr = string.substring(index+1).trim();
						try {
							setFileSize(Long.parseLong(valStr));
						} catch (NumberFormatException e) {
							result = false;
						}
					}else{
						result = false;
					}
				}else if(string.startsWith(DESC_URL)){
					index = string.indexOf('=');
					if(index != -1){
						valStr = string.substring(index+1).trim();
						setDescUrl(valStr);
					}else{
						result = false;
					}
				}else if(string.startsWith(VERSION_NAME)){
					index = string.indexOf('=');
					if(index != -1){
						valStr = string.substring(index+1).trim();
						setVersionName(valStr);
					}else{
						result = false;
					}
				}else if(string.startsWith(MD5)){
					index = string.indexOf('=');
					if(index != -1){
						valStr = string.substring(index+1).trim();
						setMd5(valStr);
					}else{
						result = false;
					}
				}else if(string.startsWith(TIME)){
					index = string.indexOf('=');
					if(index != -1){
						valStr = string.substring(index+1).trim();
						setTime(valStr);
					}else{
						result = false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}
	/**
	 * @param version the version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}
	/**
	 * @return the downloadUrl
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}
	/**
	 * @param downloadUrl the downloadUrl to set
	 */
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	/**
	 * @return the fileSize
	 */
	public long getFileSize() {
		return fileSize;
	}
	/**
	 * @param fileSize the fileSize to set
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	/**
	 * @return the descUrl
	 */
	public String getDescUrl() {
		return descUrl;
	}
	/**
	 * @param descUrl the descUrl to set
	 */
	public void setDescUrl(String descUrl) {
		this.descUrl = descUrl;
	}
	/**
	 * @return the versionName
	 */
	public String getVersionName() {
		return versionName;
	}

	/**
	 * @param versionName the versionName to set
	 */
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * @return the md5
	 */
	public String getMd5() {
		return md5;
	}
	/**
	 * @param md5 the md5 to set
	 */
	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNewVerInfo(){
		return info;
	}

	public void setNewVerInfo(String info){
		this.info = info;
	}
}
