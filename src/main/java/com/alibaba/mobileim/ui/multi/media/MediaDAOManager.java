/*
 * Hands out one lazily built DAO per MediaDAOType and caches it in a static map, so repeated calls
 * with the same type return the same object for the life of the process.
 */
package com.alibaba.mobileim.ui.multi.media;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MediaDAOManager {
	private final static String TAG = "MediaDAOManager";
	private static MediaDAOManager instance = new MediaDAOManager();
	/**
	 * Keyed by type; filled only by getDAO and never cleared.
	 */
	private static Map<MediaDAOType, Object> daoMaps = new HashMap<MediaDAOType, Object>();

	public static MediaDAOManager getInstance() {
		return instance;
	}

	@SuppressWarnings("unchecked")
	public <T> T getDAO(Context context, MediaDAOType type) {
		Object dao = daoMaps.get(type);
		if (dao == null) {

			if (type == MediaDAOType.ALBUM) {
				// Each DAO gets the application context because the cached object outlives the
				// caller's context.
				dao = new AlbumDAO(context.getApplicationContext());
			} else if (type == MediaDAOType.THUMBNAIL) {
				dao = new ThumbnailDAO(context.getApplicationContext());
			} else if (type == MediaDAOType.MEDIA_ALL) {
				dao = new ImageDAO(context.getApplicationContext());
			} else if (type == MediaDAOType.VIDEO) {
				dao = new VideoDAO(context.getApplicationContext());
			} else if (type == MediaDAOType.VIDEOTHUMBNAIL) {
				dao = new VideoThumbnailDAO(context.getApplicationContext());
			} else if(type == MediaDAOType.IMAGEBUCKET){
				dao = new ImageBucketDAO(context.getApplicationContext());
			
			} else if(type == MediaDAOType.VIDEOBUCKET){
				dao = new VideoBucketDAO(context.getApplicationContext());
			}
				
			// A type matching no branch is neither built nor cached; it is logged and null is
			// returned.
			if(dao != null)
				daoMaps.put(type, dao);
			else {
				Log.e(TAG, "------type:"+type+"----can not DAO!");
			}
		}
		// T is inferred from the caller's assignment, so a wrong target type fails with
		// ClassCastException at the caller, e.g. assigning the MEDIA_ALL result to a VideoDAO.
		return (T) dao;
	}
}
