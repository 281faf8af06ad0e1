/*
 * Holds a targeted-update configuration: version name, download URL, size, MD5, description text
 * and force flag. It is filled either by parseConfigFromContent from key=value text or directly
 * through the setters, as CommonJsonInterpretUtil does. When parsing meets the descUrl key, it
 * downloads that URL synchronously and stores the body as info, so parsing blocks on the network.
 */
package com.alibaba.mobileim.ui.system.manager;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.HttpChannel;

import java.io.UnsupportedEncodingException;

public class TargetUpdateConfig {
	
	
	/*
	定向升级配置文件：每行为 key=value，
	key 为 versionName、downloadUrl、fileSize、MD5、descUrl、force（1：强制升级） */

	private static final String VERSION = "versionName";
	private static final String DOWNLOAD = "downloadUrl";
	private static final String FILESIZE = "fileSize";
	private static final String FILEMD5 = "MD5";
	private static final String INFO = "descUrl";
	private static final String FORCE = "force";
	
	private String verName;
	private String apkUrl;
	private String fileMD5;
	private long fileSize;
	private String info;
	private boolean force=false;
	
	public TargetUpdateConfig(){
		
	}

	/**
	 * Returns false for null or empty content, and when a recognised line lacks '=' or has a
	 * non-numeric fileSize. Other lines are skipped, and later duplicates overwrite earlier ones.
	 * Example: the lines versionName=2.0_X and force=1 give verName 2.0_X, isForceUpdate true and
	 * a result of true.
	 */
	public boolean parseConfigFromContent(String content) {
		boolean result = false;
		if(!TextUtils.isEmpty(content)){
			result = true;
			String[] lines = content.split("\n");
			String valStr = null;
			int index = -1;
			for (String string : lines) {
				// Keys are matched by prefix on the untrimmed line, in the order written here, so
				// each key must start its line. The value after the first '=' is trimmed, which
				// also drops a trailing \r.
				if(string.startsWith(VERSION)){
					index = string.indexOf('=');
					if(index != -1){
						valStr = string.substring(index+1).trim();
						setVerName(valStr);
					}else{
						result = false;
					}
				}else if(string.startsWith(DOWNLOAD)){
					index = string.indexOf('=');
					if(index != -1){
						valStr = string.substring(index+1).trim();
						setApkUrl(valStr);
					}else{
						result = false;
					}
				}else if(string.startsWith(FILESIZE)){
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
				}else if(string.startsWith(FILEMD5)){
					index = string.indexOf('=');
					if(index != -1){
						valStr = string.substring(index+1).trim();
						setFileMD5(valStr);
					}else{
						result = false;
					}
				}else if(string.startsWith(INFO)){
					index = string.indexOf('=');
					if(index != -1){
						valStr = string.substring(index+1).trim();
						// The descUrl value is a link, not text: it is fetched now and the body is
						// stored as info.
						setInfo(getDescFileContent(valStr));
					}else{
						result = false;
					}
				}else if(string.startsWith(FORCE)){
					index = string.indexOf('=');
					if(index != -1){
						valStr = string.substring(index+1).trim();
						// Only the exact value 1 forces the update. Any other value, including an
						// empty one, clears the flag.
						setForce(TextUtils.equals(valStr,"1") ? true:false);
					}else{
						result = false;
					}					
				}
			}
		}
		return result;
	}
	
	private String getDescFileContent(String url){
		byte[] content = HttpChannel.getInstance().syncRequestResource(url);
		// This default message is kept when the download returns null or decoding fails, so info
		// is never null after a descUrl line.
		String result = "发现新版本，建议您立即升级。";
		if(content!=null){
			try {
				result = new String(content,"UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return result;
	}

	/**
	 * @param fileMD5 the fileMD5 to set
	 */
	public void setFileMD5(String fileMD5) {
		this.fileMD5 = fileMD5;
	}

	/**
	 * @param apkUrl the apkUrl to set
	 */
	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	/**
	 * @param verName the verName to set
	 */
	public void setVerName(String verName) {
		this.verName = verName;
	}

	/**
	 * @param fileSize the fileSize to set
	 */
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	/**
	 * @param info the info to set
	 */
	public void setInfo(String info) {
		this.info = info;
	}

	/**
	 * @return the verName
	 */
	public String getVerName() {
		return verName;
	}

	/**
	 * @return the apkUrl
	 */
	public String getApkUrl() {
		return apkUrl;
	}

	/**
	 * @return the fileSize
	 */
	public long getFileSize() {
		return fileSize;
	}

	/**
	 * @return the fileMD5
	 */
	public String getFileMD5() {
		return fileMD5;
	}

	/**
	 * @return the info
	 */
	public String getNewVerInfo() {
		return info;
	}

	public void setForce(boolean force) {
		this.force = force;
	}

	public boolean isForceUpdate() {
		return force;
	}
	
}
