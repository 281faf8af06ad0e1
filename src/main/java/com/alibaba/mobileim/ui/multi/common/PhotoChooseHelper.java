/*
 * Keeps one shared instance whose synchronized methods read the MediaStore through the application
 * context given to init; until init gets a context, every query comes back empty. Each picture
 * read is remembered once by id in mImageItemList, and each video with a cover once in
 * mVideoItemList, so later pages reuse the same records. The bucket list is rebuilt from the
 * folders on demand, reusing old bucket objects so their loaded items survive, and buckets placed
 * with addBucketbyId are put back where they were. Paging methods append what they read to the
 * matching bucket and to the caller's list.
 */
package com.alibaba.mobileim.ui.multi.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the pictures and videos of the phone's gallery page by page, newest first, keeps them in
 * buckets (one per folder, plus one of all videos), and holds the paths that the user has
 * selected.
 */
public class PhotoChooseHelper {

	private static final String TAG = "PhotoChooseHelper";
	public static final String VIDEO_BUCKET_ID = "wx_video_bucket";
	private static final String VIDEO_BUCKET_NAME = "视频";

	private static PhotoChooseHelper sHelper;

	private Context mContext;
	private final List<String> mSelectedList = new ArrayList<String>();
	private final List<ImageItem> mImageItemList = new ArrayList<ImageItem>();
	private final Set<String> mImageIds = new HashSet<String>();
	private final List<VideoItem> mVideoItemList = new ArrayList<VideoItem>();
	private final List<ImageBucket> mBucketList = new ArrayList<ImageBucket>();
	private final Set<String> mAddedIds = new HashSet<String>();
	private LruCache<String, Bitmap> mImageCache;

	public static synchronized PhotoChooseHelper getHelper() {
		if (sHelper == null) {
			sHelper = new PhotoChooseHelper();
		}
		return sHelper;
	}

	/**
	 * Only the first non-null context is kept, as its application context, so later calls do
	 * nothing.
	 */
	public synchronized void init(Context context) {
		if (mContext == null && context != null) {
			mContext = context.getApplicationContext();
		}
	}

	/**
	 * Returns the live list, not a copy, so callers add and remove selected paths on it directly;
	 * recycle empties it.
	 */
	public List<String> getSelectedList() {
		return mSelectedList;
	}

	public synchronized LruCache<String, Bitmap> getImageCache() {
		if (mImageCache == null) {
			// One eighth of the heap limit, in bytes to match sizeOf; with a 256 MB limit the
			// cache holds 32 MB of bitmaps.
			int size = (int) (Runtime.getRuntime().maxMemory() / 8);
			mImageCache = new LruCache<String, Bitmap>(size) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Bytes of pixel data: 100 rows of 400 bytes count as 40000.
					return value.getRowBytes() * value.getHeight();
				}
			};
		}
		return mImageCache;
	}

	/**
	 * The pictures read so far, of all folders.
	 */
	public synchronized List<ImageItem> getImageItemList() {
		return new ArrayList<ImageItem>(mImageItemList);
	}

	/**
	 * The videos read so far.
	 */
	public synchronized List<VideoItem> getVideoItemList() {
		return new ArrayList<VideoItem>(mVideoItemList);
	}

	/**
	 * @return the video whose cover picture is at path, or null when path is no video's
	 */
	public synchronized VideoItem isVideoItem(String path) {
		if (path == null) {
			return null;
		}
		for (VideoItem item : mVideoItemList) {
			// Matches the cover path, which queryVideos stores as a video's imagePath.
			if (path.equals(item.getImagePath())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * The thumbnail of a picture read before, else the picture itself.
	 */
	public synchronized String getThumbnailPic(String path) {
		for (ImageItem item : mImageItemList) {
			// A thumbnail is returned only while its file exists; otherwise, and for unknown
			// paths, the given path comes back unchanged.
			if (TextUtils.equals(path, item.getImagePath()) && !TextUtils.isEmpty(item.getThumbnailPath())
					&& new File(item.getThumbnailPath()).exists()) {
				return item.getThumbnailPath();
			}
		}
		return path;
	}

	/**
	 * The folders with pictures and the bucket of all videos, with the buckets added by
	 * addBucketbyId; refresh reads the folders and their counts again.
	 */
	public synchronized List<ImageBucket> getImageAndVideoBucketList(boolean refresh) {
		if (refresh || mBucketList.isEmpty()) {
			// Old buckets indexed by id, so a folder seen again reuses its object and keeps the
			// items already loaded into it.
			Map<String, ImageBucket> old = new LinkedHashMap<String, ImageBucket>();
			for (ImageBucket bucket : mBucketList) {
				old.put(bucket.getBucketId(), bucket);
			}
			mBucketList.clear();
			Map<String, ImageBucket> folders = new LinkedHashMap<String, ImageBucket>();
			Cursor cursor = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
					null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			if (cursor != null) {
				try {
					// Each picture row adds one to its folder, so a count is the number of
					// pictures in it. Rows come newest first, so folders are ordered by their
					// newest picture.
					while (cursor.moveToNext()) {
						String id = cursor.getString(0);
						ImageBucket bucket = folders.get(id);
						if (bucket == null) {
							bucket = old.containsKey(id) ? old.get(id) : new ImageBucket();
							bucket.setBucketId(id);
							bucket.setBucketName(cursor.getString(1));
							// A reused bucket starts from zero because its rows are counted again.
							bucket.setCount(0);
							folders.put(id, bucket);
						}
						bucket.setCount(bucket.getCount() + 1);
					}
				} finally {
					cursor.close();
				}
			}
			mBucketList.addAll(folders.values());
			int videoCount = count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
			if (videoCount > 0) {
				// All videos share one bucket, placed after the folders, and only when there is at
				// least one video.
				ImageBucket videos = old.containsKey(VIDEO_BUCKET_ID) ? old.get(VIDEO_BUCKET_ID) : new ImageBucket();
				videos.setBucketId(VIDEO_BUCKET_ID);
				videos.setBucketName(VIDEO_BUCKET_NAME);
				videos.setCount(videoCount);
				mBucketList.add(videos);
			}
			int index = 0;
			// Buckets added with addBucketbyId go back to their old index, clamped to the new
			// size: old [A, X, B] with X added and folders [A, B] gives [A, X, B].
			for (ImageBucket bucket : old.values()) {
				if (mAddedIds.contains(bucket.getBucketId()) && !mBucketList.contains(bucket)) {
					mBucketList.add(Math.min(index, mBucketList.size()), bucket);
				}
				index++;
			}
		}
		return new ArrayList<ImageBucket>(mBucketList);
	}

	public synchronized ImageBucket getImageBucket(String bucketId) {
		for (ImageBucket bucket : mBucketList) {
			if (TextUtils.equals(bucketId, bucket.getBucketId())) {
				return bucket;
			}
		}
		return null;
	}

	public synchronized void addBucketbyId(int index, String bucketId, ImageBucket bucket) {
		// Removing first keeps a single bucket per id.
		removeBucketbyId(bucketId);
		bucket.setBucketId(bucketId);
		// The index is clamped to 0..size: -3 becomes 0, and 99 in a list of 5 becomes 5.
		mBucketList.add(Math.max(0, Math.min(index, mBucketList.size())), bucket);
		// Recorded so that a refresh of the bucket list puts this bucket back.
		mAddedIds.add(bucketId);
	}

	public synchronized void removeBucketbyId(String bucketId) {
		// The id is forgotten even when no bucket has it, and only the first bucket with that id
		// is removed.
		mAddedIds.remove(bucketId);
		ImageBucket bucket = getImageBucket(bucketId);
		if (bucket != null) {
			mBucketList.remove(bucket);
		}
	}

	/**
	 * Reads the next count pictures of the folder bucketId older than the picture startId, adds
	 * them to that bucket and to result (when given), and returns them.
	 */
	public synchronized List<ImageItem> getImagesListBehindId(String startId, int count, String bucketId, List<ImageItem> result) {
		// Pages by id, taking only pictures with an id below startId, largest first; when bucketId
		// is empty the query spans all folders.
		String selection = MediaStore.Images.Media._ID + "<?";
		String[] args = {startId};
		if (!TextUtils.isEmpty(bucketId)) {
			selection += " AND " + MediaStore.Images.Media.BUCKET_ID + "=?";
			args = new String[]{startId, bucketId};
		}
		List<ImageItem> images = queryImages(selection, args, MediaStore.Images.Media._ID + " DESC", count);
		ImageBucket bucket = getImageBucket(bucketId);
		if (bucket != null) {
			// Appends to a new list and sets it, so lists handed out earlier by getImageList are
			// left unchanged.
			List<ImageItem> list = new ArrayList<ImageItem>(bucket.getImageList());
			list.addAll(images);
			bucket.setImageList(list);
		}
		if (result != null) {
			result.addAll(images);
		}
		return images;
	}

	/**
	 * Reads the next count videos changed before date (seconds), adds them to the video bucket
	 * and to result (when given), and returns them.
	 */
	public synchronized List<VideoItem> getVideosListBehindDate(String date, int count, List<ImageItem> result) {
		// Videos are paged by modification time; result can take them because VideoItem is an
		// ImageItem.
		List<VideoItem> videos = queryVideos(MediaStore.Video.Media.DATE_MODIFIED + "<?", new String[]{date}, count);
		ImageBucket bucket = getImageBucket(VIDEO_BUCKET_ID);
		if (bucket != null) {
			List<ImageItem> list = new ArrayList<ImageItem>(bucket.getImageList());
			list.addAll(videos);
			bucket.setImageList(list);
		}
		if (result != null) {
			result.addAll(videos);
		}
		return videos;
	}

	/**
	 * Reads the next page of pictures and videos changed before startDate (seconds), newest
	 * first, into result, and leaves in nextStart[0] where the page after it begins.
	 */
	public synchronized void getImagesAndVideoListBehindId(String startDate, int imageCount, int videoCount,
			List<ImageItem> result, String[] nextStart) {
		List<ImageItem> images = queryImages(MediaStore.Images.Media.DATE_MODIFIED + "<?", new String[]{startDate},
				MediaStore.Images.Media.DATE_MODIFIED + " DESC", imageCount);
		List<VideoItem> videos = queryVideos(MediaStore.Video.Media.DATE_MODIFIED + "<?", new String[]{startDate}, videoCount);
		// A full list may have older items left, so its oldest date bounds this page, and the
		// later of the two bounds is used so neither kind skips items. Example: images at 100, 90,
		// 80 with imageCount 3 and videos at 95, 85 with videoCount 2 give a bound of 85; the
		// image at 80 waits for the next page, which starts below 85.
		long boundary = Long.MIN_VALUE;
		if (images.size() >= imageCount && !images.isEmpty()) {
			boundary = Math.max(boundary, date(images.get(images.size() - 1)));
		}
		if (videos.size() >= videoCount && !videos.isEmpty()) {
			boundary = Math.max(boundary, date(videos.get(videos.size() - 1)));
		}
		// Everything in [boundary, startDate) is read again without a limit, so all items sharing
		// the boundary second land on this page; the next page asks only for dates below boundary
		// and would miss them otherwise.
		if (boundary != Long.MIN_VALUE) {
			String[] range = {startDate, String.valueOf(boundary)};
			images = queryImages(MediaStore.Images.Media.DATE_MODIFIED + "<? AND " + MediaStore.Images.Media.DATE_MODIFIED + ">=?",
					range, MediaStore.Images.Media.DATE_MODIFIED + " DESC", Integer.MAX_VALUE);
			videos = queryVideos(MediaStore.Video.Media.DATE_MODIFIED + "<? AND " + MediaStore.Video.Media.DATE_MODIFIED + ">=?",
					range, Integer.MAX_VALUE);
		}
		List<ImageItem> page = new ArrayList<ImageItem>();
		for (ImageItem item : images) {
			if (date(item) >= boundary) {
				page.add(item);
			}
		}
		for (ImageItem item : videos) {
			if (date(item) >= boundary) {
				page.add(item);
			}
		}
		// Newest first. Collections.sort is stable, so at equal dates pictures stay ahead of
		// videos and keep their query order.
		Collections.sort(page, new Comparator<ImageItem>() {
			@Override
			public int compare(ImageItem lhs, ImageItem rhs) {
				long l = date(lhs);
				long r = date(rhs);
				return l > r ? -1 : (l == r ? 0 : 1);
			}
		});
		result.addAll(page);
		if (nextStart != null && nextStart.length > 0) {
			// When neither list was full there is nothing older, and "0" makes the next call ask
			// only for dates below 0.
			nextStart[0] = boundary == Long.MIN_VALUE ? "0" : String.valueOf(boundary);
		}
	}

	/**
	 * The n newest pictures.
	 */
	public synchronized List<ImageItem> getNewestNImages(int n) {
		// Ordered by DATE_ADDED, while the paging methods use DATE_MODIFIED.
		return queryImages(null, null, MediaStore.Images.Media.DATE_ADDED + " DESC", n);
	}

	/**
	 * Forgets what was read and selected.
	 */
	public synchronized void recycle() {
		// The context and the ids recorded by addBucketbyId are kept.
		mSelectedList.clear();
		mImageItemList.clear();
		mImageIds.clear();
		mVideoItemList.clear();
		mBucketList.clear();
		if (mImageCache != null) {
			mImageCache.evictAll();
		}
	}

	private static long date(ImageItem item) {
		try {
			// dateAdded holds the DATE_MODIFIED text read by the queries; null or non-numeric text
			// counts as 0, which sorts last.
			return Long.parseLong(item.getDateAdded());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
		// A null cursor stands for no rows, and every caller turns it into an empty result, so
		// nothing is read before init and a failing provider is only logged.
		if (mContext == null) {
			return null;
		}
		try {
			return mContext.getContentResolver().query(uri, projection, selection, args, order);
		} catch (RuntimeException e) {
			WxLog.w(TAG, "query " + uri + " failed", e);
			return null;
		}
	}

	private int count(android.net.Uri uri) {
		Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns._ID}, null, null, null);
		if (cursor == null) {
			return 0;
		}
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	private List<ImageItem> queryImages(String selection, String[] args, String order, int max) {
		List<ImageItem> images = new ArrayList<ImageItem>();
		Cursor cursor = query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATE_MODIFIED},
				selection, args, order);
		if (cursor == null) {
			return images;
		}
		try {
			// Stops at max items even if the cursor has more; Integer.MAX_VALUE reads them all.
			while (images.size() < max && cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				item.orientation = cursor.getInt(2);
				item.dateAdded = cursor.getString(3);
				// One extra thumbnail query per picture.
				item.thumbnailPath = imageThumbnail(item.imageId);
				images.add(item);
				// Every call returns fresh items, but only the first one read for an id enters the
				// shared list.
				if (mImageIds.add(item.imageId)) {
					mImageItemList.add(item);
				}
			}
		} finally {
			cursor.close();
		}
		return images;
	}

	private String imageThumbnail(String imageId) {
		Cursor cursor = query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Thumbnails.DATA},
				MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[]{imageId}, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private List<VideoItem> queryVideos(String selection, String[] args, int max) {
		List<VideoItem> videos = new ArrayList<VideoItem>();
		Cursor cursor = query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_MODIFIED},
				selection, args, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return videos;
		}
		try {
			while (videos.size() < max && cursor.moveToNext()) {
				String id = cursor.getString(0);
				// A video read before is returned as the same object, so its cover is worked out
				// only once.
				VideoItem item = findVideo(id);
				if (item == null) {
					item = new VideoItem();
					item.imageId = id;
					item.videoPath = cursor.getString(1);
					item.duration = cursor.getString(2);
					item.dateAdded = cursor.getString(3);
					item.imagePath = videoCover(id, item.videoPath);
					item.thumbnailPath = item.imagePath;
					// Videos without a cover are skipped entirely and do not count toward max.
					if (item.imagePath == null) {
						continue;
					}
					mVideoItemList.add(item);
				}
				videos.add(item);
			}
		} finally {
			cursor.close();
		}
		return videos;
	}

	private VideoItem findVideo(String id) {
		for (VideoItem item : mVideoItemList) {
			if (TextUtils.equals(id, item.getImageId())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * The cover picture of a video: the gallery's thumbnail, else a frame saved in the cache.
	 */
	private String videoCover(String videoId, String videoPath) {
		Cursor cursor = query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Thumbnails.DATA},
				MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[]{videoId}, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0)) && new File(cursor.getString(0)).exists()) {
					return cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		// Reached only from queryVideos after its query returned a cursor, so mContext is set; the
		// frame is cached per video id so it is made only once.
		File cover = new File(new File(mContext.getCacheDir(), "video_cover"), videoId + ".jpg");
		if (cover.exists()) {
			return cover.getAbsolutePath();
		}
		Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
		if (frame == null) {
			return null;
		}
		cover.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(cover);
			frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
			return cover.getAbsolutePath();
		} catch (Exception e) {
			WxLog.w(TAG, "save video cover failed", e);
			return null;
		} finally {
			// The frame is recycled whether or not saving worked, because only the saved file is
			// used afterwards.
			frame.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// nothing more to write
				}
			}
		}
	}
}
