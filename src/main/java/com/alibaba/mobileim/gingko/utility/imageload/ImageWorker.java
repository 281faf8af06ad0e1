/*
 * Loads images into ImageViews off the UI thread. It looks first in a caller-supplied memory
 * cache, then in files under Constants.imageRootPath, then over HTTP. Each bind puts a placeholder
 * AsyncDrawable on the view, or on one slot of an IMultiImageView, that points to its
 * BitmapWorkerTask, and queues an ImageRequest at the front of this worker's list. flushRequests
 * then starts queued tasks while a static active count, shared by every ImageWorker, is below 15.
 * A task hands over its bitmap only if the view's drawable still points back to it, and each task
 * that ends flushes its own worker's queue and then every worker parked in sWaitingWorkers.
 */
package com.alibaba.mobileim.gingko.utility.imageload;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.contact.WxTribe;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.lib.model.provider.TribesConstract;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class ImageWorker {
	public static final String TAG = "ImageWorker";

	/**
	 * Tasks counted from onPreExecute until their single decrement in cancelTask, onCancelled or
	 * onPostExecute; shared across all workers, and flushRequests starts no new task while it is
	 * at mMaxTaskCount or more.
	 */
	private static int mActiveTaskCount = 0;
	private static Pattern pattern = Pattern.compile(".*(&wxasynTag=1)");
	private static final int mMaxTaskCount = 15;
	/**
	 * Workers whose queue still held requests when the active-task limit was reached;
	 * flushWaitingWorkers drains and re-flushes them whenever a task ends.
	 */
	private static final List<ImageWorker> sWaitingWorkers = new ArrayList<ImageWorker>();

	private EgoAccount mEgoAccount;
	
	public static final String DEFAULT_ENCODE = "UTF-8";
	private Context mContext;
	
	/**
	 * Bound to the main looper so doInBackground can hand the tribe database update back to the
	 * main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Pending requests with the newest at index 0; flushRequests always takes from the front.
	 */
	private List<ImageRequest> mRequests = new ArrayList<ImageRequest>();

	public ImageWorker(Context context, EgoAccount egoAccount) {
		mContext = context;
		mEgoAccount = egoAccount;
	}

	public void bind(final ImageView imageView, final String url,
			final ImageLoaderOption params) {
		loadImage(imageView, url,params, null);
	}

	/**
	 * Binds url to one slot of an IMultiImageView; any other view falls back to the single-view
	 * bind and index is ignored. Passing -1 would make flushRequests read the view's own drawable
	 * instead of a slot.
	 */
	public void bind(ImageView imageView, final String url,
			final ImageLoaderOption params, int index) {
		if(imageView == null || TextUtils.isEmpty(url)){
			return;
		}
		if(handlerBind(imageView,url,params)){
			return;
		}
		if(imageView instanceof IMultiImageView){			
			BitmapWorkerTask task = null;
			Drawable drawable = ((IMultiImageView)imageView).getImageDrawable(index);
			if(drawable != null && (drawable instanceof AsyncDrawable)){
				task = ((AsyncDrawable)drawable).getBitmapWorkerTask();
			}
			// Same URL already on this slot keeps the existing task. A task's data is set only
			// when doInBackground starts, so a task still waiting in the queue has null data and
			// is always cancelled and replaced here.
			if(task != null){
				String model = task.data;
				if (model != null && model.equals(url)) {
					return;
				} else {
					cancelTask(task);
				}
			}
			
			// Placeholder is the option's bitmap, else the decoded default resource, else null;
			// resource stays 0 when a bitmap was supplied.
			Bitmap bitmap = params.getDefaultBitmap();
			int resource = 0;
			if(bitmap == null){
				resource = params.getDefaultResource();
				if (resource != 0){
					bitmap = BitmapFactory.decodeResource(mContext.getResources(), resource);
				}
			}
			// The task is tied to the slot only through the placeholder drawable, which
			// getAttachedImageView(mIndex) compares against later.
			task = new BitmapWorkerTask(imageView, params);
			task.mIndex = index;
			AsyncDrawable newDrawable = new AsyncDrawable(mContext.getResources(), bitmap, task);
			ISetImage setImage = params.getSetImage();
			if(setImage != null){
				setImage.setDefaultImage(imageView, newDrawable, resource);
			}else{
				imageView.setImageDrawable(newDrawable);
			}
			ImageRequest request = new ImageRequest(url, imageView);
			request.index = index;
			insertRequestAtFrontOfQueue(request);
			flushRequests();
		}else{
			bind(imageView, url, params);
		}
	}

	
	/**
	 * Single-view form of the slot bind. A non-null tribe lets the task write a redirected icon
	 * URL back to the tribe record. When the view's current task already has this url, nothing
	 * changes.
	 */
	private void loadImage(final ImageView imageView, final String url,
			final ImageLoaderOption params, ITribe tribe) {
		if(imageView == null || TextUtils.isEmpty(url)){
			return;
		}
		if(handlerBind(imageView,url,params)){
			return;
		}
		if (cancelPotentialWork(url, imageView)) {
			Bitmap bitmap = params.getDefaultBitmap();
			int resource = 0;
			if(bitmap == null){
				resource = params.getDefaultResource();
				if(resource!=0){
					bitmap = BitmapFactory.decodeResource(mContext.getResources(), resource);
				}
			}
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView, params);
			task.mTribe = tribe;
			final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), bitmap, task);
			ISetImage setImage = params.getSetImage();
			if(setImage!=null){
				setImage.setDefaultImage(imageView, asyncDrawable, 0);
			}else{
				imageView.setImageDrawable(asyncDrawable);
			}
			insertRequestAtFrontOfQueue(new ImageRequest(url, imageView));
			flushRequests();
		}
	}

	/**
	 * Requests are served newest first, so the most recently bound views load first. Each insert
	 * removes the one earlier entry for the same view and slot, which keeps at most one queued
	 * request per view or slot.
	 */
	private void insertRequestAtFrontOfQueue(ImageRequest imageRequest) {
		if(IMChannel.DEBUG){
			WxLog.d(TAG, "insertRequestAtFrontOfQueue  " + mRequests.size());
		}

		
		// Scans from the oldest end and stops at the first match, e.g. queue [B, A] plus a new
		// request for A's view removes A and gives [A', B].
		int pos = mRequests.isEmpty()?-1:mRequests.size()-1;
		// 如果未空，-1，否则是从最后的位置开始寻找
		while (pos >= 0) {
			ImageRequest ir = mRequests.get(pos);
			// 如果传来的是同一个imageView,有可能两个url不一样，原来请求的那个会被先remove掉,变成用最新的
			if (ir.imageView == imageRequest.imageView && ir.index == imageRequest.index) {
				mRequests.remove(ir);
				WxLog.d(TAG, "insertRequestAtFrontOfQueue  remove");
				break;
			}
			pos--;
		}
		mRequests.add(0, imageRequest);
	}

	/**
	 * Starts queued tasks, newest first, until the shared count reaches 15 or the queue empties. A
	 * request whose view no longer carries a task is dropped. A task that is not PENDING cannot be
	 * executed again by AsyncTask, so it is cancelled and the request discarded. Example: with 15
	 * tasks running the loop does not run, and this worker is parked in sWaitingWorkers until a
	 * task ends.
	 */
	public void flushRequests() {
		if(IMChannel.DEBUG){
			WxLog.d(TAG, "flushRequests  " + mRequests.size());
		}

		while (mActiveTaskCount < mMaxTaskCount && !mRequests.isEmpty()) {
			ImageRequest ir = null;
			if (mRequests.size() > 0) {
				ir = mRequests.remove((0));
				// index -1 targets the view's own drawable; any other value reads that
				// IMultiImageView slot.
				BitmapWorkerTask task = ir.index == -1 ? getBitmapWorkerTask(ir.imageView)
						: getBitmapWorkerTask(ir.imageView, ir.index);
				if (task != null) {
					String taskUrl = task.data;
					// 任务已在加载同一地址时，取消该任务，不再重复执行
					if (taskUrl != null && taskUrl.equals(ir.url)) {
						if(IMChannel.DEBUG){
							WxLog.d(TAG, "cancelTask");
						}
						cancelTask(task);
						continue;
					} else {
						// execute() runs onPreExecute on this thread before returning, which
						// raises mActiveTaskCount and so bounds the loop.
						if (task.getStatus() == AsyncTask.Status.PENDING) {
							task.execute(ir.url);
							if(IMChannel.DEBUG){
								WxLog.d(TAG, ir.url);
							}
						} else {
							cancelTask(task);
							continue;
						}
					}
				} else {
					if(IMChannel.DEBUG){
						WxLog.d(TAG, "task is null");
					}
				}
			}
		}
		// The contains check keeps a worker listed at most once.
		if (!mRequests.isEmpty() && !sWaitingWorkers.contains(this)) {
			sWaitingWorkers.add(this);
		}
	}

	/**
	 * Copies and clears first because each flushRequests may add its worker back while the loop
	 * runs, which would otherwise modify the list being iterated.
	 */
	private static void flushWaitingWorkers() {
		List<ImageWorker> workers = new ArrayList<ImageWorker>(sWaitingWorkers);
		sWaitingWorkers.clear();
		for (ImageWorker worker : workers) {
			worker.flushRequests();
		}
	}

	/**
	 * One queued bind: target view, url and slot, with -1 meaning the view itself.
	 */
	private class ImageRequest {
		String url;
		ImageView imageView;
		int index = -1;

		ImageRequest(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}
	}

	/**
	 * isInvite is not read; this is the single-view bind with the tribe attached to the task.
	 */
	public void bindTribeIcon(ImageView imageView, final String url,
			final ImageLoaderOption params, ITribe mTribe , boolean isInvite) {
		loadImage(imageView, url,params, mTribe);
	}

	/**
	 * Returns true after showing a bitmap found under url in the option's ImageHandler cache, so
	 * callers skip the placeholder and the task; returns false when params, the handler or the
	 * cached bitmap is null.
	 */
	private boolean handlerBind(ImageView imageView, String url,
			ImageLoaderOption params){
		if(params!=null){
			ImageHandler handler = params.getImageHandler();
			if (handler != null) {
				Bitmap bitmap = handler.getCacheBitmap(url);
				if (bitmap != null) {
					ISetImage setImage = params.getSetImage();
					if(setImage!=null){
						setImage.setImage(imageView, bitmap);
					}else{
						imageView.setImageBitmap(bitmap);
					}
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns false only when the view's current task already holds this exact url. Any other
	 * existing task is cancelled, and true tells the caller to bind a new one. A queued task that
	 * has not started has null data and so never matches.
	 */
	public static boolean cancelPotentialWork(String url, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final String model = bitmapWorkerTask.data;
			if (model != null && model.equals(url)) {

				// The same work is already in progress
				return false;
			} else {
				// Cancel previous task
				cancelTask(bitmapWorkerTask);
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}
	
	/**
	 * The cast requires imageView to be an IMultiImageView.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView, int index) {
		if (imageView != null) {
			Drawable drawable = ((IMultiImageView)imageView).getImageDrawable(index);
			if (drawable instanceof AsyncDrawable) {
				return ((AsyncDrawable) drawable).getBitmapWorkerTask();
			} 
		}
		return null;
	}

	/**
	 * Either result of cancel() ends the task's share of mActiveTaskCount, but only if
	 * onPreExecute ran and no other path has already decremented; isCalled makes that decrement
	 * happen once.
	 */
	private static void cancelTask(BitmapWorkerTask bitmapWorkerTask) {
		if (bitmapWorkerTask.cancel(true)) {
			if(bitmapWorkerTask.isPreCalled && !bitmapWorkerTask.isCalled){
				mActiveTaskCount--;
				bitmapWorkerTask.isCalled = true;
			}
			if(IMChannel.DEBUG){
				WxLog.d(TAG, "cancel true" + mActiveTaskCount);
			}
		} else {
			if(bitmapWorkerTask.isPreCalled && !bitmapWorkerTask.isCalled){
				mActiveTaskCount--;
				bitmapWorkerTask.isCalled = true;
			}
			if(IMChannel.DEBUG){
				WxLog.d(TAG, "cancel false" + mActiveTaskCount);
			}
		}

	}

	/**
	 * Loads one url for one view or slot. The view is held weakly so the task does not keep it
	 * alive. isPreCalled and isCalled record whether this task has been counted into and out of
	 * mActiveTaskCount.
	 */
	private class BitmapWorkerTask extends AsyncTask<String, Integer, Bitmap> {
		private String data;
		/**
		 * Latest progress value from the download callback, reported by onProgressUpdate.
		 */
		private int currentSize;
		ITribe mTribe;
		int mIndex = -1;
		boolean isPreCalled = false;
		boolean isCalled = false;
		private final WeakReference<ImageView> imageViewReference;
		ImageLoaderOption mOption;

		public BitmapWorkerTask(ImageView imageView, ImageLoaderOption option) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			mOption = option;
		}

		@Override
		protected void onPreExecute() {
			mActiveTaskCount++;
			isPreCalled = true;
			if(IMChannel.DEBUG){
				WxLog.d(TAG, "onPreExecute = " + mActiveTaskCount);
			}
			if(mOption!=null){
				IProgressUpdate progressUpdater = mOption
						.getProgressUpdate();
				if (progressUpdater != null) {
					progressUpdater.createProgress(mOption.getPosition());
				}
			}	
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if(mOption!=null){
				IProgressUpdate progressUpdater = mOption
						.getProgressUpdate();
				if (progressUpdater != null) {
					progressUpdater.updateProgress(mOption.getPosition(),
							currentSize);
				}
			}	
		}

		
		/**
		 * Tries disk files, then resolves redirects, then downloads. Returns null when the view is
		 * gone or rebound, on a non-URL disk miss, on a failed tagged redirect, or on
		 * OutOfMemoryError. A downloaded image is cached in the handler under the final, possibly
		 * redirected, url.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			boolean is302 = false;
			this.data = params[0];
			// 重定向只改本地地址，任务的 data 保持请求时的地址
			String data = this.data;
			Bitmap bitmap = null;
			ImageView imageView = imageViewReference.get();
			// View already collected, so there is nothing to load into.
			if (imageView == null) {
				return bitmap;
			}
			
			ImageHandler handler = null;
			if(mOption!=null){
				handler = mOption.getImageHandler();
			}
			try {
				// When the view has moved on to another task, the disk step is skipped and the
				// download check further down fails too, so the task ends with null.
				if (!isCancelled() && (mIndex==-1?getAttachedImageView():getAttachedImageView(mIndex)) != null) {
					String fileName = WXUtil.getFileName(data);
					String md5FileName = WXUtil.getMD5FileName(data);
					if (Environment.MEDIA_MOUNTED
							.equals(Environment.getExternalStorageState())) {
						// A file saved under the plain name is preferred; otherwise the MD5 name
						// that downloads are written under is tried.
						if (new File(Constants.imageRootPath, fileName).exists()) {
							bitmap = decode(data, fileName);
						} else {
							bitmap = decode(data, md5FileName);
						}
						if (bitmap != null) {
							if (handler != null) {
								bitmap = handler.setCacheBitmap(data, bitmap);
							}
							return bitmap;
						}
					}
				}

				// Data that missed on disk and is not a URL cannot be downloaded.
				if (!URLUtil.isValidUrl(data)) {
					return null;
				}
				
				if(pattern.matcher(data).find()){
					// 带 wxasynTag 的地址需先 POST 一次，取重定向后的真实地址
					HttpClient httpClient =  new DefaultHttpClient();
					HttpParams params2 = httpClient.getParams();
					params2.setParameter("http.connection.timeout", 5000);
					params2.setParameter("http.socket.timeout", 5000);
					// Redirects are not followed so the Location header can be read directly.
					HttpClientParams.setRedirecting(params2, false);
					HttpPost httpRequest = new HttpPost(data);
					try {
						HttpResponse response = httpClient.execute(httpRequest);
						int statusCode = response.getStatusLine().getStatusCode();
						if (HttpStatus.SC_MOVED_TEMPORARILY == statusCode
								|| HttpStatus.SC_NOT_MODIFIED == statusCode) {
							// Only a 302 or 304 that carries a Location header yields a new url;
							// the last such header wins.
							Header[] locationHeaders = response.getHeaders("Location");
							if (locationHeaders != null && locationHeaders.length != 0) {
								data = locationHeaders[locationHeaders.length - 1]
										.getValue();
								is302 = true;
							}
						}
						
					} catch (ClientProtocolException e) {
						WxLog.w(TAG, e);
					} catch (IOException e) {
						WxLog.w(TAG, e);
					} catch (OutOfMemoryError e) {
						WxLog.w(TAG, e);
					} catch (Exception e) {
						WxLog.w(TAG, e);
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
					// Without a redirect the tagged url itself is never downloaded.
					if(!is302){
						return null;
					}
				}
				
				// rest头像接口，需要302一次，获取真实的头像地址
				if(data.contains("/avatar/getAvatar.do")){
					// Unlike the tagged case, a failed or missing redirect leaves data unchanged
					// and the download goes on with it.
					HttpClient httpClient =  new DefaultHttpClient();
					HttpParams params2 = httpClient.getParams();
					params2.setParameter("http.connection.timeout", 5000);
					params2.setParameter("http.socket.timeout", 5000);
					HttpClientParams.setRedirecting(params2, false);
					HttpGet httpRequest = new HttpGet(data);
					try {
						HttpResponse response = httpClient.execute(httpRequest);
						int statusCode = response.getStatusLine().getStatusCode();
						if (HttpStatus.SC_MOVED_TEMPORARILY == statusCode
								|| HttpStatus.SC_NOT_MODIFIED == statusCode) {
							Header[] locationHeaders = response.getHeaders("Location");
							if (locationHeaders != null && locationHeaders.length != 0) {
								data = locationHeaders[locationHeaders.length - 1]
										.getValue();
							}
						}
						
					} catch (ClientProtocolException e) {
						WxLog.w(TAG, e);
					} catch (IOException e) {
						WxLog.w(TAG, e);
					} catch (OutOfMemoryError e) {
						WxLog.w(TAG, e);
					} catch (Exception e) {
						WxLog.w(TAG, e);
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}
				
				
				
				if (bitmap == null && !isCancelled() && (mIndex==-1?getAttachedImageView():getAttachedImageView(mIndex)) != null) {
					if (Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState())) {
						// Progress reported here feeds publishProgress, which runs
						// onProgressUpdate on the main thread.
						byte[] buffer = HttpChannel.getInstance().downloadFile(mEgoAccount, data,
								new IWxCallback() {

									@Override
									public void onSuccess(Object... arg0) {
									}

									@Override
									public void onProgress(int arg0) {
										currentSize = arg0;
										publishProgress(currentSize);
									}

									@Override
									public void onError(int arg0, String arg1) {
										
									}
								});
						if (buffer != null && buffer.length > 0) {
							bitmap = decode(data, buffer);
							if (bitmap != null) {
								// Saved only after a successful decode, so bytes that do not
								// decode are not written to disk.
								FileTools.writeFile(Constants.imageRootPath,
										WXUtil.getMD5FileName(data), buffer);
								
								if (handler != null) {

									bitmap = handler.setCacheBitmap(data,
											bitmap);
									// A tribe icon is written back only when its url was resolved
									// by the tagged POST and an ImageHandler is set; the update
									// runs on the main thread through mHandler.
									if(mTribe!=null&&is302){
										final String url = data;
										mHandler.post(new Runnable() {
											
											@Override
											public void run() {
												changeTribe((WxTribe)mTribe, url);
											
											}
										});
										
										
									}
								}
							}
						}
					}
				}
			} catch (OutOfMemoryError e) {
				// Running out of memory while downloading or decoding gives no image instead of
				// failing the task.
				bitmap = null;
			}
			return bitmap;
		}

		/**
		 * Runs in place of onPostExecute after a cancel. It frees the task's count if that was not
		 * done yet, clears the progress indicator and lets queued requests of this worker and of
		 * waiting workers start.
		 */
		@Override
		protected void onCancelled(Bitmap bitmap) {
			if(isPreCalled && !isCalled){
				mActiveTaskCount--;
				isCalled = true;
			}
			if(IMChannel.DEBUG){
				WxLog.d(TAG, "onCancelled = " + mActiveTaskCount);
			}
			if(mOption!=null){
				IProgressUpdate progressUpdater = mOption
						.getProgressUpdate();
				if (progressUpdater != null) {
					progressUpdater.removeProgress(mOption.getPosition());
				}
			}
			flushRequests();
			flushWaitingWorkers();
		}

		/**
		 * Once the image is processed, associates it to the imageView
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if(isPreCalled && !isCalled){
				mActiveTaskCount--;
				isCalled = true;
			}	
			if(IMChannel.DEBUG){
				WxLog.d(TAG, "onPostExecute = " + mActiveTaskCount);
			}
			if (isCancelled()) {
				if(IMChannel.DEBUG){
					WxLog.d(TAG, "onPostExecute is Cancel");
				}
				bitmap = null;
			}
			if(mOption!=null){
				IProgressUpdate progressUpdater = mOption
						.getProgressUpdate();
				if (progressUpdater != null) {
					progressUpdater.removeProgress(mOption.getPosition());
				}
			}
			// Null when the view was collected or now shows another task's drawable, so a stale
			// result never overwrites a newer bind.
			ImageView imageView = mIndex==-1?getAttachedImageView():getAttachedImageView(mIndex);
			if(IMChannel.DEBUG&&bitmap==null){
				WxLog.d(TAG, "onPostExecute setBitmap");
			}
			if(IMChannel.DEBUG&&imageView == null){
				WxLog.d(TAG, "onPostExecute setBitmap");
			}
			if (bitmap != null && imageView != null) {
				setImageBitmap(imageView, bitmap);
			}
			// This task's place in mActiveTaskCount was just freed, so queued work can start now.
			flushRequests();
			flushWaitingWorkers();
		}

		private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
			if(mOption!=null){
				ISetImage setImage = mOption.getSetImage();
				if(setImage!=null){
					setImage.setImage(imageView, bitmap);
				}else{
					imageView.setImageBitmap(bitmap);
				}
			}else{
				imageView.setImageBitmap(bitmap);
			}
		}
		
	/**
	 * Points the tribe at the redirected icon url, clears its formal icon url and stores the row
	 * under the current account's id; runs on the main thread through the runnable posted from
	 * doInBackground.
	 */
	void changeTribe(WxTribe mTribe, String newUrl) {
		mTribe.setTribeIcon(newUrl);
		mTribe.setFormalIconUrl(null);
		ContentValues contentValues = mTribe.getContentValues();
		DataBaseUtils.replaceValue(IMChannel.getApplication()
				.getApplicationContext(), TribesConstract.Tribes.CONTENT_URI,
				mEgoAccount.getID(), contentValues);
	}
		
	/**
	 * Reads imageRootPath/fileName; uri serves only as an emptiness check, and either argument
	 * being empty gives null.
	 */
	public Bitmap decode(String uri, String fileName) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(uri) && !TextUtils.isEmpty(fileName)) {
			bitmap = FileTools.decodeBitmap(Constants.imageRootPath
					+ File.separator + fileName);
		}
		return bitmap;
	}

	/**
	 * uri serves only as an emptiness check; an empty uri or a null buffer gives null.
	 */
	public Bitmap decode(String uri, byte[] buffer) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(uri)
				&& buffer != null) {
			bitmap = FileTools.decodeBitmap(buffer);
		}
		return bitmap;
	}

		/**
		 * Returns the view only while its current drawable still points to this task.
		 */
		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
			if (this == bitmapWorkerTask) {
				return imageView;
			}
			return null;
		}

		private ImageView getAttachedImageView(int index) {
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView, index);
			if (this == bitmapWorkerTask) {
				return imageView;
			}
			return null;
		}

	}

	// 占位图，弱引用持有其对应的加载任务
	private static class AsyncDrawable extends BitmapDrawable {
		/**
		 * Weak, so the placeholder does not keep a task alive; a cleared reference makes
		 * getBitmapWorkerTask return null, and callers then treat the view as having no task.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}
}
