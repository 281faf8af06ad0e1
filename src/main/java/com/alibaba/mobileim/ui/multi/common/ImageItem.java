package com.alibaba.mobileim.ui.multi.common;

/**
 * A picture of the phone's gallery. dateAdded is the file's modification time in seconds, as
 * text.
 */
public class ImageItem {

	public String imageId;
	public String imagePath;
	public String thumbnailPath;
	public int orientation;
	public String dateAdded;
	private boolean selected;

	public String getImageId() {
		return imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public int getOrientation() {
		return orientation;
	}

	public String getDateAdded() {
		return dateAdded;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
