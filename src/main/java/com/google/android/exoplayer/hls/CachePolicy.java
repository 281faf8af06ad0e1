package com.google.android.exoplayer.hls;

/**
 * 缓存策略
 */
public interface CachePolicy {
	
	/**
	 * 缓存存储位置
	 */
	String getCacheDirName(String workingDir);
	 
	/**
	 * 返回缓存文件名
	 * @param fileUrl 文件路径，一般是一个url地址
	 */
	String getCacheFileName(String fileUrl);
	
	/**
	 * 是否启用缓存
	 */
	boolean enableCache();
}
