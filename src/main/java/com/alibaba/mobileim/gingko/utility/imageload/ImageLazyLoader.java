/*
 * Loads images into ImageViews in the background, showing a placeholder until the real bitmap
 * arrives. Each bind call first checks the option's in-memory cache. On a miss it puts a new
 * BitmapWorkerTask inside an AsyncDrawable placeholder on the view and pushes an ImageRequest onto
 * the front of a queue. flushRequests starts queued tasks while fewer than 30 are active, using a
 * static counter that a task raises in onPreExecute and lowers once when it finishes or is
 * cancelled. A task reads a file from external storage first, may resolve a tagged URL through an
 * HTTP redirect (and then updates the tribe's stored icon), and otherwise downloads, decodes,
 * writes to disk and caches the bitmap.
 */
package com.alibaba.mobileim.gingko.utility.imageload;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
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
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.gingko.presenter.contact.TribeManager;
import com.alibaba.mobileim.lib.model.provider.TribesConstract;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class ImageLazyLoader {
	public static final String TAG = "ImageLazyLoader";
	/**
	 * Upper bound on tasks that flushRequests lets run at once; requests beyond it stay queued
	 * until a finishing task calls flushRequests again.
	 */
	private static final int mMaxTaskCount = 30;
	public static final String DEFAULT_ENCODE = "UTF-8";
	/**
	 * Files or downloaded buffers shorter than this (6 KB) are decoded with null options, so
	 * caller decode options such as down-sampling only apply to larger images.
	 */
	private static final long MIN_DECODE_LENGTH = 6 * 1024;
	private Context mContext;
	/**
	 * Static, so the running-task count is shared by every loader instance; each task raises it in
	 * onPreExecute and lowers it at most once, guarded by isPreCalled and isCalled.
	 */
	private static int mActiveTaskCount = 0;
	/**
	 * Pending requests, newest at index 0; flushRequests takes from the front, so the most
	 * recently bound view loads first.
	 */
	private List<ImageRequest> mRequests = new ArrayList<ImageRequest>();
    private IWangXinAccount mWxAccount;
    /**
     * URLs containing "&wxasynTag=1" are first posted to without following redirects, and a 302
     * Location header becomes the real image path.
     */
    private static Pattern pattern = Pattern.compile(".*(&wxasynTag=1)");

	public ImageLazyLoader(Context context, IWangXinAccount aWangXinAccount) {
	    mContext = context;
	    mWxAccount = aWangXinAccount;
	}

	/**
	 * Single-image bind with no tribe, so the task never updates tribe data.
	 */
	public void bind(ImageView aImageView, String aUrl, ImageLoaderOption aOption) {
	    loadImage(aImageView, aUrl, aOption, null);
	}

	/**
	 * Binds one slot of a possibly multi-image view. Only slot 0 sets the view's tag to the URL,
	 * and onPostExecute compares that tag only for slot 0. A view that is not an IMultiImageView
	 * falls back to the single-image bind and ignores index.
	 */
	public void bind(ImageView imageView, String url, ImageLoaderOption option, int index) {
		if (imageView == null || TextUtils.isEmpty(url)) {
			return;
		}
		if(index == 0){
			imageView.setTag(url);
		}
	    // A cache hit shows the bitmap at once and ends the bind here.
	    boolean isBind = handlerBind(imageView, url, option);
	    if(!isBind){
	    	if(imageView instanceof IMultiImageView){
	    		Bitmap bitmap = option.getDefaultBitmap();
	    		int originId = 0;
	    		if(bitmap == null){
	    			originId = option.getDefaultResource();
	    			if(originId != 0 ){
	    				// A default bitmap takes precedence: the resource id is decoded only when
	    				// no bitmap is given, and otherwise originId stays 0, which is what
	    				// setDefaultImage then receives.
	    				bitmap = BitmapFactory.decodeResource(mContext.getResources(), originId);
	    			}
	    		}
	    		BitmapWorkerTask task = new BitmapWorkerTask(imageView, option);
	    		task.index = index;
	    		// The placeholder carries the task, so getBitmapWorkerTask can later find which
	    		// task owns this view or slot.
	    		final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), bitmap, task);
	    		ISetImage sSetImage = option.getSetImage();
	            if(sSetImage != null){
	            	sSetImage.setDefaultImage(imageView, asyncDrawable, originId);
	            } else {
	            	imageView.setImageDrawable(asyncDrawable);
	            }
	    		ImageRequest request = new ImageRequest(url, imageView);
	    		request.index = index;
	    		insertRequestAtFrontOfQueue(request);
	    	}else{
	    		bind(imageView, url, option);
	    	}
	    }
	}
	
	/**
	 * The tag is always set here, so a later bind for a different URL causes an earlier task's
	 * result to be dropped in onPostExecute.
	 */
	private void loadImage(ImageView imageView, String url, ImageLoaderOption option, ITribe aTribe) {
	    if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        imageView.setTag(url);
        boolean isBind = handlerBind(imageView, url, option);
        if(!isBind){
            Bitmap bitmap = option.getDefaultBitmap();
            if(bitmap == null){
                int originId = option.getDefaultResource();
                if(originId != 0 ){
                    bitmap = BitmapFactory.decodeResource(mContext.getResources(), originId);
                }
            }
            // task.index stays 0, so lookups for this task use the view's main drawable.
            BitmapWorkerTask task = new BitmapWorkerTask(imageView, option);
            task.mTribe = aTribe;
            final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), bitmap, task);
            ISetImage sSetImage = option.getSetImage();
            if(sSetImage != null){
                sSetImage.setDefaultImage(imageView, asyncDrawable, 0);
            } else {
                imageView.setImageDrawable(asyncDrawable);
            }
            insertRequestAtFrontOfQueue(new ImageRequest(url, imageView));
        }
	}
	
    /**
     * Removes older queued requests for the same view when the new request's index is 0, adds the
     * new one at the front, then starts what it can. Requests with index above 0 never evict
     * others, so several slots of one view can wait together. Example: queue [A(view1), B(view2)]
     * plus C(view1) at index 0 gives [C, B].
     */
    private void insertRequestAtFrontOfQueue(ImageRequest request) {
    	if(IMChannel.DEBUG){
    		WxLog.d(TAG,"insertRequestAtFrontOfQueue" + mRequests.size());
    	}
    	List<ImageRequest> rr = null;
    	// nb is -1 for an empty queue, so the loop body is skipped.
    	int nb = mRequests.isEmpty() ? -1 : mRequests.size() - 1;
    	for (int i = nb; i >= 0; i--) {
    		ImageRequest r = mRequests.get(i);
    		if(r.mImageRef == null || request.mImageRef == null){
    			continue;
    		}
    		ImageView ri = r.mImageRef.get();
    		ImageView rt = request.mImageRef.get();
			// Views are compared by identity; cleared weak references never match.
			if (ri != null && rt != null && ri == rt && request.index == 0) {
				if (rr == null) {
					rr = new ArrayList<ImageRequest>();
				}
				rr.add(r);
			}
    	}
    	// Removal happens after the scan so the list is not changed while it is being indexed.
    	if(rr != null && !rr.isEmpty()){
    		for (ImageRequest r : rr) {
    			mRequests.remove(r);
    			WxLog.d(TAG,"insertRequestAtFrontOfQueue remove" + r.url);
    		}
    	}
        mRequests.add(0, request);
        flushRequests();
    }
    
    /**
     * Each request is matched with the task currently held in its view's drawable, so a view
     * rebound since the request was queued gets the newer task. A task whose data is already set
     * has run before and is cancelled. A pending task runs only if the cache still misses. A
     * non-pending task without data is dropped without running. execute runs onPreExecute before
     * returning, so the count rises inside the loop.
     */
    synchronized public void flushRequests() {
    	if(IMChannel.DEBUG){
    		WxLog.d(TAG,"flushRequests  "+mRequests.size());
    	}
    	while((mActiveTaskCount < mMaxTaskCount) && !mRequests.isEmpty()){
    		if(mRequests.size() > 0){
	            ImageRequest request = mRequests.remove(0);
				// The reference may be cleared; getBitmapWorkerTask then returns null and the
				// request is discarded.
				ImageView imageViewTmp = request.mImageRef.get();
				BitmapWorkerTask task = getBitmapWorkerTask(imageViewTmp, request.index);
	            if(task != null){
					if(TextUtils.isEmpty(task.data)){
						if(task.getStatus() == AsyncTask.Status.PENDING){
                            // Checked again because another task may have filled the cache since
                            // the bind.
                            if(!handlerBind(imageViewTmp, request.url, task.mOption)){
                                task.execute(request.url);
                                if(IMChannel.DEBUG){
                                    WxLog.d(TAG,request.url);
                                }
                            }
						}
					}else{
						if(IMChannel.DEBUG){
							WxLog.d(TAG,"cancelTask");
						}
						cancelTask(task);
					}
	            } else{
	            	if(IMChannel.DEBUG){
						WxLog.d(TAG,"task is null");
					}
	            }
    		}
    	}
    }
    
    /**
     * Like loadImage, but the placeholder prefers a cached bitmap for the tribe's formal icon URL,
     * then the default bitmap, then the default resource. The task keeps the tribe so that a
     * redirect result can be written back in onPostExecute. aTribe is dereferenced on a cache
     * miss.
     */
    public void bindTribeIcon(ImageView imageView, String url, ImageLoaderOption option, ITribe aTribe) {
        if (imageView == null || TextUtils.isEmpty(url) || option == null) {
            return;
        }
        imageView.setTag(url);
        boolean isBind = handlerBind(imageView, url, option);
        if(!isBind){
            String formalUrl = aTribe.getFormalIconUrl();
            ImageHandler handler;
            Bitmap bitmap = null;
            // The formal URL only supplies the placeholder; the load itself still uses url.
            if (!TextUtils.isEmpty(formalUrl) && option != null && (handler = option.getImageHandler()) != null && handler != null) {
                bitmap = handler.getCacheBitmap(formalUrl);
            }
            if(bitmap == null){
                bitmap = option.getDefaultBitmap();
                if(bitmap == null){
                    int id = option.getDefaultResource();
                    if(id != 0 ){
                        bitmap = BitmapFactory.decodeResource(mContext.getResources(), id);
                    }
                }
            }
            BitmapWorkerTask task = new BitmapWorkerTask(imageView, option);
            task.mTribe = aTribe;
            final AsyncDrawable asyncDrawable = new AsyncDrawable(mContext.getResources(), bitmap, task);
            ISetImage sSetImage = option.getSetImage();
            if(sSetImage != null){
                sSetImage.setDefaultImage(imageView, asyncDrawable, 0);
            } else {
                imageView.setImageDrawable(asyncDrawable);
            }
            insertRequestAtFrontOfQueue(new ImageRequest(url, imageView));
        }
    }

    /**
     * Returns true only when the option's handler has a cached bitmap for url and it has been
     * shown, through the custom setter if one is set; a null option or handler counts as a miss.
     */
    private boolean handlerBind(ImageView imageView, String url, ImageLoaderOption option){
        if(null != option){
            ImageHandler handler = option.getImageHandler();
            if(null != handler){
                Bitmap caches = handler.getCacheBitmap(url);
                if(caches != null){
                    ISetImage sSetImage = option.getSetImage();
                    if(sSetImage != null){
                        sSetImage.setImage(imageView, caches);
                    } else {
                        imageView.setImageBitmap(caches);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Queue entry; the weak reference lets a discarded view be collected while its request waits.
     * index defaults to 0, the view's main drawable.
     */
    private static class ImageRequest {
        WeakReference<ImageView> mImageRef;
        String url;
        int index;

        ImageRequest(String url, ImageView imageView) {
            this.url = url;
            this.mImageRef = new WeakReference<ImageView>(imageView);
        }
    }
    
    /**
     * Slot indexes above 0 on an IMultiImageView read that slot's drawable; anything else reads
     * the main drawable. Returns null when the drawable is not an AsyncDrawable, for example after
     * a real bitmap has replaced the placeholder.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView, int index) {
    	if(imageView != null){
    		Drawable dd;
    		if(index > 0 && imageView instanceof IMultiImageView){
    			dd = ((IMultiImageView)imageView).getImageDrawable(index);
    		}else{
    			dd = imageView.getDrawable();
    		}
    		if(dd != null){
    			if(dd instanceof AsyncDrawable){
    				if(IMChannel.DEBUG){
    					WxLog.d(TAG,"getBitmapWorkerTask drawable is AsyncDrawable");
    				}
    				final AsyncDrawable asyncDrawable = (AsyncDrawable) dd;
    				return asyncDrawable.getBitmapWorkerTask();
    			}
    		}
    	}
    	return null;
   }
    
    /**
     * Cancels with interruption and, whether or not cancel succeeded, gives back the task's active
     * slot if it started and has not yet released it. Setting isCalled keeps onCancelled or
     * onPostExecute from decrementing a second time.
     */
    private static void cancelTask(BitmapWorkerTask task){
    	if(task.cancel(true)){
    		if(task.isPreCalled && !task.isCalled){
    			mActiveTaskCount--;
    			task.isCalled = true;
    		}
    		if(IMChannel.DEBUG){
    			WxLog.d(TAG,"cancel true" + mActiveTaskCount);
    		}
    	}else{
    		if(task.isPreCalled && !task.isCalled){
    			mActiveTaskCount--;
    			task.isCalled = true;
    		}
    		if(IMChannel.DEBUG){
    			WxLog.d(TAG,"cancel false" + mActiveTaskCount);
    		}
    	}
    }

	/**
	 * Placeholder that shows the default bitmap and holds a strong reference to the task loading
	 * the real image, linking the view to its task.
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		private final BitmapWorkerTask bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = bitmapWorkerTask;
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference;
		}
	}
	
	/**
	 * Loads one URL in the background; the view is held weakly and index picks the slot of a
	 * multi-image view. data holds the requested URL once running, which lets flushRequests tell a
	 * started task from a fresh one.
	 */
	private class BitmapWorkerTask extends AsyncTask<String, Integer, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		ImageLoaderOption mOption;
		boolean isPreCalled = false;
		boolean isCalled = false;
		boolean isTribe = false;
		private String data;
		private String tribePath;
		int index;
		ITribe mTribe;
		/**
		 * Latest download progress from the channel callback, forwarded to the option's progress
		 * listener.
		 */
		private int currentSize;

		public BitmapWorkerTask(ImageView imageView, ImageLoaderOption option) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			mOption = option;
		}
		
		/**
		 * Runs on the thread that called execute, before the background work, so flushRequests
		 * sees the raised count immediately.
		 */
		@Override
		protected void onPreExecute() {
			isPreCalled = true;
			mActiveTaskCount++;
			if(mOption != null && mOption.getProgressUpdate() != null){
				mOption.getProgressUpdate().createProgress(mOption.getPosition());
			}
		}
		
		/**
		 * Reports currentSize rather than the published values.
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			if(mOption != null){
				IProgressUpdate progressUpdate = mOption.getProgressUpdate();
				if(progressUpdate != null){
					progressUpdate.updateProgress(mOption.getPosition(), currentSize);
				}
			}
		}

		/**
		 * Without an account or its login context the task ends with null and data stays unset.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
		    if(null == mWxAccount){
		        return null;
		    }
		    EgoAccount wxContext = mWxAccount.getWXContext();
            if(wxContext == null){
                return null;
            }
			Bitmap bitmap = null;
			data = params[0];
			// cacheKey stays the requested URL even if path is later replaced by a redirect
			// target.
			String cacheKey = data;
			String path = data;
            ImageView imageView = imageViewReference.get();
            if(null == imageView){
                return null;
            }
			try {
				ImageHandler handler = null;
                 if(null != mOption){
                     handler = mOption.getImageHandler();
                 }
				// Each stage first checks that the task still owns the view, so a view rebound to
				// another URL stops stale work.
				if (!isCancelled() && (getAttachedImageView(index) != null)) {
					final String fileName = WXUtil.getFileName(path);
					final String md5FileName = WXUtil.getMD5FileName(path);
					String state = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(state)) {
						// Files are looked up under the plain file name first and otherwise under
						// the MD5 name, which is the name downloads are saved under.
						File file = new File(Constants.imageRootPath, fileName);
						String finalFileName = md5FileName;
						if (file.exists()) {
						    finalFileName = fileName;
						}
	                    // file.length() is 0 when the plain-named file is missing, so MD5-named
	                    // files are decoded without options; decode also drops them below 6 KB.
	                    if(file.length() > 10 * 1024 && mOption != null){
	                        bitmap = decode(path, finalFileName, mOption.getDecodeOptions());
	                    }else{
	                        bitmap = decode(path, finalFileName, null);
	                    }
						if (bitmap != null) {
						    if(null != handler){
						        bitmap = handler.setCacheBitmap(cacheKey, bitmap);
	                        }
							return bitmap;
	                    }
					}
				}
				// After a disk miss, a string that is not a valid URL cannot be downloaded.
				if(!URLUtil.isValidUrl(path)){
				    return null;
				}
	            Matcher matcher = pattern.matcher(path);
	            // Tagged URLs are posted with 5 second timeouts and no redirects. The last
	            // Location header of a 302 becomes the new path and marks the result as a tribe
	            // icon. With no redirect, the task ends with null.
	            if(matcher.find()){
	                HttpClient httpClient = new DefaultHttpClient();
	                HttpParams httpParams = httpClient.getParams(); 
	                int timeout = 5000;
	                httpParams.setParameter("http.connection.timeout", timeout); //设置连接超时 
	                httpParams.setParameter("http.socket.timeout", timeout); //设置socket超时
	                HttpClientParams.setRedirecting(httpParams, false); // 不允许自动重定向
	                HttpPost httpPost = new HttpPost(path);
	                try {
	                    HttpResponse response = httpClient.execute(httpPost);
	                    if (302 == response.getStatusLine().getStatusCode()) {
	                        Header[] headers = response.getHeaders("Location");
	                        if (headers != null && headers.length != 0) {
	                            path = headers[headers.length - 1].getValue();
	                            tribePath = path;
	                            isTribe = true;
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
						// Each task creates its own client, so its connection manager is shut down
						// after the single request.
						httpClient.getConnectionManager().shutdown();
					}
	                if(!isTribe) return null;
	            }
				// The redirect target may already be on disk, checked by the same two names.
				if (isTribe) {
				    if(!isCancelled() && getAttachedImageView(index) != null){
	                    final String fileName = WXUtil.getFileName(path);
	                    final String md5FileName = WXUtil.getMD5FileName(path);
	                    String state = Environment.getExternalStorageState();
	                    if (Environment.MEDIA_MOUNTED.equals(state)) {
	                        File file = new File(Constants.imageRootPath, fileName);
	                        String finalFileName = fileName;
	                        if (!file.exists()) {
	                            finalFileName = md5FileName;
	                        }
	                        bitmap = decode(path, finalFileName);
                            if (bitmap != null) {
                                if (null != handler) {
                                    // Cached under the requested URL, which is what handlerBind
                                    // looks up for this view.
                                    bitmap = handler.setCacheBitmap(data, bitmap);
                                }
                                return bitmap;
                            }
	                    }
				    }
                }
				
				// Downloads only while external storage is mounted, since the bytes are written to
				// disk after a successful decode.
				if (bitmap == null && !isCancelled() && (getAttachedImageView(index) != null)) {
					String state = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(state)) {
					    byte[] by = null;
					    by = HttpChannel.getInstance().downloadFile(wxContext, path, new IWxCallback() {
                            
                            @Override
                            public void onSuccess(Object... result) {
                            }
                            
                            @Override
                            public void onProgress(int progress) {
                                currentSize = progress;
                                publishProgress(currentSize);
                            }
                            
                            @Override
                            public void onError(int errCode, String desc) {
                            }
                        });
						if (by != null && by.length > 0) {
							bitmap = decode(path, by);
							// Bitmaps with more than 100000 bytes of pixels are cropped when the
							// option gives positive cut sizes. Example: a 400x300 ARGB_8888 bitmap
							// has 1600 row bytes times 300 = 480000, so it is cropped.
							if(bitmap != null 
								&& (bitmap.getRowBytes() * bitmap.getHeight()) > 100000){
								int width = mOption.getCutWidth();
								int height = mOption.getCutHeight();
								if(width > 0 && height > 0){
									bitmap = ImageUtils.getCropBitmap(bitmap, width, height);
								}
							}
							if(bitmap != null){
								final String fileName = WXUtil.getMD5FileName(path);
								// Saved under the MD5 name, which the disk lookup above finds on
								// the next load.
								FileTools.writeFile(Constants.imageRootPath, fileName, by);
								if(null != handler){
	                                // Keyed by path, which after a redirect is the target URL
	                                // rather than the requested one.
	                                bitmap = handler.setCacheBitmap(path, bitmap);
	                            }
								return bitmap;
							}
						}
					}	
				}
			} catch(OutOfMemoryError e){
				// Errors, including running out of memory, are logged and the task yields null, so
				// the placeholder stays.
				WxLog.w(TAG, e);
            } catch (Throwable t) {
                WxLog.w(TAG, t);
            }
			return null;
		}
		
		/**
		 * Gives back the active slot if it is still held and removes the progress indicator; it
		 * does not call flushRequests.
		 */
		@Override
		protected void onCancelled(Bitmap bitmap) {
			if(isPreCalled && !isCalled){
				mActiveTaskCount--;
				if(IMChannel.DEBUG){
					WxLog.d(TAG,"onCancelled mActiveTaskCount = "+mActiveTaskCount);
				}
				isCalled = true;
			}
			if(mOption != null){
				IProgressUpdate progressUpdate = mOption.getProgressUpdate();
				if(progressUpdate != null){
					progressUpdate.removeProgress(mOption.getPosition());
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
		    // After a redirect, the tribe's icon is set to the resolved URL and saved, and the
		    // tribe manager is notified, even if no bitmap was produced.
		    if(mTribe != null){
		        if(isTribe && !TextUtils.isEmpty(tribePath)){
		            changeTribe((WxTribe)mTribe, tribePath);
		            if(mWxAccount != null){
		                TribeManager tribeManager = (TribeManager) mWxAccount.getTribeManager();
		                tribeManager.onTribeChange(new long[]{mTribe.getTribeId()});
		            }
		        }
            }
			// Releasing the slot is followed by flushRequests so the next queued request can
			// start.
			if(isPreCalled && !isCalled){
				mActiveTaskCount--;
				if(IMChannel.DEBUG){
					WxLog.d(TAG,"onPostExecute mActiveTaskCount = "+mActiveTaskCount);
				}
				isCalled = true;
				flushRequests();
			}
			
			if(IMChannel.DEBUG){
				WxLog.d(TAG,"onPostExecute url = " + data);
			}
			
			if (isCancelled()) {
				bitmap = null;
			}
			if(mOption != null){
				IProgressUpdate progressUpdate = mOption.getProgressUpdate();
				if(progressUpdate != null){
					progressUpdate.removeProgress(mOption.getPosition());
				}
			}
			
			// Shown only while this task still owns the view or slot; for slot 0 the tag must also
			// equal the requested URL, so a view reused for another URL keeps its new content.
			final ImageView imageView = getAttachedImageView(index);
			if (bitmap != null && imageView != null) {
				if(IMChannel.DEBUG){
					WxLog.d(TAG,"onPostExecute setImage "+data);
				}
				String tagUrl = (String) imageView.getTag();
				if (index > 0 || (!TextUtils.isEmpty(tagUrl) && !TextUtils.isEmpty(data) && tagUrl.equals(data))) {
					setImageBitmap(imageView, bitmap);
				}
			}
		}
		
		/**
		 * Returns null once the view is collected or its drawable for aIndex holds a different
		 * task or no task.
		 */
		private ImageView getAttachedImageView(int aIndex){
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView, aIndex);
			if (this != bitmapWorkerTask) {
				if(IMChannel.DEBUG){
					WxLog.d(TAG,"bitmapWorkerTask is null");
				}
			    return null;
			}
			return imageView;
		}
		
		/**
		 * The option's custom setter wins; otherwise setImageBitmap replaces the AsyncDrawable,
		 * after which getBitmapWorkerTask returns null for the view.
		 */
		private void setImageBitmap(ImageView imageView, Bitmap bitmap){
			if(mOption != null){
				ISetImage sSetImage = mOption.getSetImage();
				if(sSetImage != null){
					sSetImage.setImage(imageView, bitmap);
					return ;
				}
			}
			imageView.setImageBitmap(bitmap);
		}
		
		/**
		 * Stores the redirect URL as the tribe icon, clears the formal icon URL, then replaces the
		 * tribe row for the current account.
		 */
		void changeTribe(WxTribe tribe, String path) {
	        tribe.setTribeIcon(path);
	        tribe.setFormalIconUrl(null);
	        DataBaseUtils.replaceValue(IMChannel.getApplication().getApplicationContext(),
	                TribesConstract.Tribes.CONTENT_URI, mWxAccount.getWXContext().getID(), tribe.getContentValues());
	    }

		public Bitmap decode(String aUrl, String aFileName) {
		    return decode(aUrl, aFileName, null);
		}
        
        /**
         * Decodes a file under the image root; aUrl is only checked for emptiness. Empty arguments
         * or a failed decode give null.
         */
        public Bitmap decode(String aUrl, String aFileName, BitmapFactory.Options aOption) {
            if (TextUtils.isEmpty(aUrl) || TextUtils.isEmpty(aFileName)) {
                return null;
            }
            BitmapFactory.Options options = aOption;
            if (FileTools.getFileSize(Constants.imageRootPath + File.separator + aFileName) < MIN_DECODE_LENGTH) {
                options = null;
            }
            Bitmap bitmap = FileTools.decodeBitmap(Constants.imageRootPath + File.separator + aFileName, options);
            if (bitmap == null) {
                return null;
            } else {
                return bitmap;
            }
        }

		public Bitmap decode(String aUrl, byte[] aBuffer) {
		    return decode(aUrl, aBuffer, null);
		}
		
		/**
		 * Buffer version of the file decode: a null buffer or empty URL gives null, and buffers
		 * under 6 KB are decoded without options.
		 */
		public Bitmap decode(String aUrl, byte[] aBuffer, BitmapFactory.Options aOption) {
		    
            if (TextUtils.isEmpty(aUrl) || aBuffer == null) {
                return null;
            }
            BitmapFactory.Options options = aOption;
            
            if(aBuffer.length < MIN_DECODE_LENGTH){
                options = null;
            }
            
            Bitmap bitmap = FileTools.decodeBitmap(aBuffer, options);
            if (bitmap == null) {
                return null;
            }else {
                return bitmap;
            }
		}
	}
	
}
