/*
 * Upload descriptor for the mtop upload SDK that holds a local file path, an owner string and a
 * FileUploadListener, overriding the superclass path and listener accessors to return these
 * fields.
 */
package com.alibaba.mobileim.gingko.upload;

import mtopsdk.mtop.upload.FileUploadListener;
import mtopsdk.mtop.upload.domain.UploadFileInfo;

public class DefaultFileUploadInfo extends UploadFileInfo {

	private String filePath;
	private String owner;
	private FileUploadListener fileUploadListener;
	
	
	public DefaultFileUploadInfo(String filePath, String owner,
			FileUploadListener fileUploadListener) {
		this.filePath = filePath;
		this.owner = owner;
		this.fileUploadListener = fileUploadListener;
	}


	/**
	 * Replaces the listener given to the constructor, so getListener returns whichever listener
	 * was set last.
	 */
	@Override
	public void setListener(FileUploadListener fileUploadListener) {
		this.fileUploadListener = fileUploadListener;
	}


	@Override
	public String getFilePath() {
		return filePath;
	}


	@Override
	public FileUploadListener getListener() {		
		return fileUploadListener;
	}

}
