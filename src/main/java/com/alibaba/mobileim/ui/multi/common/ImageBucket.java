package com.alibaba.mobileim.ui.multi.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of the gallery with the items loaded of it so far; count is the number of all its
 * items.
 */
public class ImageBucket {

	private String bucketId;
	private String bucketName;
	private int count;
	private List<ImageItem> imageList = new ArrayList<ImageItem>();

	public String getBucketId() {
		return bucketId;
	}

	public void setBucketId(String bucketId) {
		this.bucketId = bucketId;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<ImageItem> getImageList() {
		return imageList;
	}

	public void setImageList(List<ImageItem> imageList) {
		this.imageList = imageList;
	}
}
