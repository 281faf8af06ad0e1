package com.alibaba.mobileim.gingko.utility.imageload;

/**
 * Hears of the download progress of images, keyed by an id.
 */
public interface IProgressUpdate {

	void createProgress(int id);

	void updateProgress(int id, int progress);

	void removeProgress(int id);
}
