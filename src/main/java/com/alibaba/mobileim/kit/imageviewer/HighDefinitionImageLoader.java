/*
 * Loads chat images for image views on background AsyncTasks, with at most three requests running
 * at once. bind wraps a view, message id and url in an ImageRequest and puts it at the front of a
 * pending queue. flushRequests starts queued requests while fewer than mMaxTaskCount tasks are
 * active. In the background, ImageRequest.execute finds the image in the storage cache or at the
 * url as a local path, or downloads it, then either decodes it into a Bitmap or raw GIF bytes or
 * only records the file path. The task then classifies GIF, oversize and rotation; onPostExecute
 * hands the result to the view through a weak reference and starts the next queued request. The
 * queue, active count, task list and task map are shared and updated from the AsyncTask
 * main-thread callbacks.
 */
package com.alibaba.mobileim.kit.imageviewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.URLUtil;

import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.pointcuts.chatting.CustomQianniuMultiImageUIAdvice;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import com.alibaba.mobileim.kit.chat.view.ILoadBigImageView;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.ThumbnailUtils;
import com.alibaba.mobileim.utility.OriginalImageRelatedProcesser;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Process-wide singleton. AsyncTask.execute must be called on the main thread, so bind, recycle
 * and cancelTask belong there too, next to the callbacks that also change the queue and counters.
 */
public class HighDefinitionImageLoader {

	private static final String TAG = HighDefinitionImageLoader.class
			.getSimpleName();
	/**
	 * Request type codes given to bind and passed back to the view. OVERSIZE_IMAGE is not passed
	 * in; dealOversizeType sets it when a thumbnail exceeds the GL texture limit.
	 */
	public static final int NO_IMAGE = -1;
	public static final int BIG_IMAGE = 0;
	public static final int ORIGINAL_IMAGE = 1;
	public static final int THUMBNAIL_IMAGE = 2;
	public static final int QIANNIU_TAOPAN_THUMBNAIL_IMAGE = 3;
	public static final int QIANNIU_TAOPAN_BIG_IMAGE = 4;
	public static final int OVERSIZE_IMAGE = 5;

	/**
	 * 是gif图
	 */
	public static final int ISGIF = 1;
	/**
	 * 不是gif图
	 */
	public static final int NOGIF = 2;
	/**
	 * 不知道是不是gif图
	 */
	public static final int UNKOWN = 3;

    /**
     * Downloads go through this advice only when it is a CustomQianniuMultiImageUIAdvice and the
     * request type is one of the two QIANNIU_TAOPAN_* codes.
     */
    private BaseAdvice baseAdvice;

	/** 一个页面加载图片会给出N个请求, 但一次同时处理的请求不要超过3个 */
	private final int mMaxTaskCount = 3;

	/** 处于活动状态的请求 */
	private int mActiveTaskCount = 0;
	/** 所有请求 */
	private final ArrayList<ImageRequest> mRequests;
	/**
	 * Tasks started and not yet finished or cancelled; recycle cancels them all.
	 */
	private List<AsyncTask<ImageRequest, ImageRequest, ImageRequest>> mImageTaskList = new ArrayList<AsyncTask<ImageRequest, ImageRequest, ImageRequest>>();
	/**
	 * The same tasks keyed by message id so cancelTask can find one. onCancelled does not remove
	 * entries from this map.
	 */
	private HashMap<Long, AsyncTask<ImageRequest, ImageRequest, ImageRequest>> mImageTaskMap = new HashMap<Long, AsyncTask<ImageRequest, ImageRequest, ImageRequest>>();

	/**
	 * Created lazily by getInstance.
	 */
	private static HighDefinitionImageLoader mHighDefinitionImageLoader;
    private int screenWidth;
    private int screenHeight;

	/**
	 * The constructor reads display metrics from IMChannel.getApplication(), so the application
	 * must be set before the first call.
	 */
	public static final HighDefinitionImageLoader getInstance() {
		if (mHighDefinitionImageLoader == null) {
			mHighDefinitionImageLoader = new HighDefinitionImageLoader();
		}

		return mHighDefinitionImageLoader;
	}

	private HighDefinitionImageLoader() {
        baseAdvice = AdviceObjectInitUtil.initAdvice(PointCutEnum.CHATTING_FRAGMENT_POINTCUT, null);
		mRequests = new ArrayList<ImageRequest>();
        DisplayMetrics metrics = new DisplayMetrics();
        metrics = IMChannel.getApplication().getResources().getDisplayMetrics();
        // The screen size is captured once and used as the target size in findBestSampleSize for
        // every decode.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

	/**
	 * One task per request. onPreExecute, onProgressUpdate, onPostExecute and onCancelled run on
	 * the main thread, and doInBackground runs on a worker thread.
	 */
	private class ImageTask extends
			AsyncTask<ImageRequest, ImageRequest, ImageRequest> {
		/**
		 * From API 11, plain execute runs tasks one after another on a serial executor. Reaching
		 * THREAD_POOL_EXECUTOR through reflection lets the three allowed requests actually run in
		 * parallel. Reflection failures are rethrown as RuntimeException, and flushRequests
		 * catches them and falls back to execute.
		 */
		public final AsyncTask<ImageRequest, ImageRequest, ImageRequest> executeOnThreadPool(
				ImageRequest... params) {
			AsyncTask<ImageRequest, ImageRequest, ImageRequest> task = null;
			
			if (Build.VERSION.SDK_INT < 4) {
				task = this.execute(params);

			} else if (Build.VERSION.SDK_INT < 11) {
				task = this.execute(params);

			} else {
				task = this;
				try {
					Method executeOnExecutor = AsyncTask.class.getMethod(
							"executeOnExecutor", Executor.class,
							Object[].class);
					Field fThreadPoolExecutor = AsyncTask.class
							.getField("THREAD_POOL_EXECUTOR");
					Object threadPoolExecutor = fThreadPoolExecutor.get(null);
					executeOnExecutor.invoke(task, threadPoolExecutor, params);
					
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(
							"Unexpected NoSuchMethodException", e);
					
				} catch (NoSuchFieldException e) {
					throw new RuntimeException(
							"Unexpected NoSuchFieldException", e);
					
				} catch (IllegalAccessException e) {
					throw new RuntimeException(
							"Unexpected IllegalAccessException", e);
					
				} catch (InvocationTargetException e) {
					throw new RuntimeException(
							"Unexpected InvocationTargetException", e);
				}
			}

			return task;
		}

		@Override
		protected ImageRequest doInBackground(ImageRequest... params) {
			final ImageRequest request;

			if (params != null && params.length == 1) {
				request = params[0];

				request.execute(new IWxCallback() {
					
					@Override
					public void onSuccess(Object... arg0) {
					}
					
					@Override
					public void onProgress(int arg0) {
						// Store the progress value on the request, because publishProgress can
						// only pass the request itself to onProgressUpdate on the main thread.
						request.progress = arg0;
						publishProgress(request);
					}
					
					@Override
					public void onError(int arg0, String arg1) {
					}
				});
                // Order matters. The GIF flag must be set first because the next two steps skip
                // GIFs. dealOversizeType can change a THUMBNAIL_IMAGE into OVERSIZE_IMAGE, and
                // dealRotatePic then examines it because it skips only THUMBNAIL_IMAGE.
                dealIsGif(request);
                dealOversizeType(request);
                dealRotatePic(request);

			} else {
				request = null;
			}
			return request;
		}

        /**
         * Only requests that finished with a local, non-network cacheName and needDecode false are
         * inspected; every other request is marked NOGIF. Decoded requests deliver GIFs through
         * the data field instead.
         */
        private void dealIsGif(ImageRequest request){
            if((!URLUtil.isNetworkUrl(request.cacheName) && !request.needDecode && !TextUtils.isEmpty(request.cacheName))){
                File file = new File(request.cacheName);
                if(!file.exists()){
                    request.isGif = 2;
                }else{
                    request.isGif = isGifFile(file);
                }
            }else{
                request.isGif = 2;
            }
        }

        /**
         * Returns ISGIF, NOGIF or UNKOWN. The mime type from a bounds-only decode is checked
         * first. If it does not say gif, the file counts as GIF only when it starts with the bytes
         * 'G','I','F','8' and ends with ';'. Any exception gives UNKOWN.
         */
        private int isGifFile(File file){
            int isGif = 1;
            FileInputStream fin = null;
            try {
                BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOptions);
                if(decodeOptions != null && !TextUtils.isEmpty(decodeOptions.outMimeType) &&
                        (decodeOptions.outMimeType.contains("gif") || decodeOptions.outMimeType.contains("GIF"))){
                    isGif = 1;
                }else {
                    fin = new FileInputStream(file);
                    int type[] = new int[5];
                    // 按顺序读取前4个字节
                    type[0] = fin.read();
                    type[1] = fin.read();
                    type[2] = fin.read();
                    type[3] = fin.read();

                    // 重要，直接将文件指针指到文件的尾部
                    fin.skip(fin.available() - 1);
                    // 读取文件最后一个字节，应该是";"
                    type[4] = fin.read();
                    fin.close();

                    if (type[0] == 'G' && type[1] == 'I' && type[2] == 'F'
                            && type[3] == '8' && type[4] == ';') {
                        isGif = 1;
                    }else{
                        isGif = 2;
                    }
                }
            }catch (FileNotFoundException e){
                e.printStackTrace();
                isGif = UNKOWN;
            }catch (IOException e){
                e.printStackTrace();
                isGif = UNKOWN;
            }catch (Exception e){
                e.printStackTrace();
                isGif = UNKOWN;
            }finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return isGif;
        }

        /**
         * Applies only to non-GIF THUMBNAIL_IMAGE requests that kept a path (needDecode false).
         * Only the bounds are read, so no pixels are allocated. With a texture limit of 4096, a
         * 5000x3000 file becomes OVERSIZE_IMAGE. A limit of 0 or less is treated as unknown and
         * nothing changes. Failures are only logged.
         */
        private void dealOversizeType(ImageRequest request){
            Bitmap decodeBitmap = null;
            try{
                if(request.type != THUMBNAIL_IMAGE || request.needDecode || request.isGif == ISGIF ||
                        (TextUtils.isEmpty(request.cacheName))) {
                    return;
                }
                File file = new File(request.cacheName);
                if (!file.exists()) {
                    return;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                decodeBitmap = BitmapFactory.decodeFile(request.cacheName, options);
                if (ImageUtils.getGLMaxTextureSize() > 0  && (options.outWidth > ImageUtils.getGLMaxTextureSize()
                        || options.outHeight > ImageUtils.getGLMaxTextureSize())) {
                    request.type = OVERSIZE_IMAGE;
                }
                WxLog.d(TAG, "dealOversizeType url="+request.cacheName);
            }catch (Exception e){
                WxLog.d("HighDefinitionImageLoaderOriginalPic", "dealOversizeType GLMaxTextureSize fail e=" + e.toString());
            }catch (OutOfMemoryError e){
                WxLog.d("HighDefinitionImageLoaderOriginalPic", "dealOversizeType GLMaxTextureSize oom e=" + e.toString());
            }finally {
                if(decodeBitmap != null){
                    decodeBitmap.recycle();
                }
            }
        }

        /**
         * Applies to undecoded, non-GIF, non-thumbnail requests whose cached file exists. rotated
         * is true for any EXIF angle other than 0 or 180, for example 90 or 270. Errors leave
         * rotated unchanged.
         */
        private void dealRotatePic(ImageRequest request){
            Bitmap bitmap = null;
            try{
                if(request.type == NO_IMAGE || request.type == THUMBNAIL_IMAGE || request.needDecode || request.isGif == ISGIF ||
                        (TextUtils.isEmpty(request.cacheName))){
                    return;
                }
                File file = new File(request.cacheName);
                if(!file.exists()){
                    return;
                }
                int angle = ImageUtils.getOrientation(request.cacheName, null, null);
                if (angle != 0 && angle != 180) {
                    request.rotated = true;
               } else {
                    request.rotated = false;
               }
            }catch (Exception e){
                WxLog.d("HighDefinitionImageLoaderOriginalPic", "dealRotatePic fail e=" + e.toString());
            }finally {
                 if(bitmap != null){
                     bitmap.recycle();
                 }
                 if(bitmap != null){
                     bitmap.recycle();
                 }
            }
        }

		@Override
		protected void onPreExecute() {
			// execute calls onPreExecute synchronously before handing the task to an executor. The
			// count therefore rises inside flushRequests's loop, and that is what stops the loop
			// at mMaxTaskCount.
			++mActiveTaskCount;
		}

		@Override
		protected void onPostExecute(ImageRequest result) {
			// Deliver to the view first, then drop the task from bookkeeping and free its slot, so
			// that flushRequests can start the next queued request.
			if (result != null) {
				result.publishResult();

				mImageTaskList.remove(this);
				mImageTaskMap.remove(result.id);
				--mActiveTaskCount;
				flushRequests();
			}
		}

		@Override
		protected void onProgressUpdate(ImageRequest... values) {
			// Runs on the main thread with the value stored by the background onProgress callback.
			if (values != null && values.length == 1) {
				final ImageRequest ImageRequest = values[0];
				ImageRequest.notfiyProgress(ImageRequest.progress, ImageRequest.url);
			}
		}

		@Override
		protected void onCancelled() {
			// After cancel(true), onPostExecute is not called and the view gets no result. This
			// path only frees the slot and lets a queued request start.
			super.onCancelled();
			mImageTaskList.remove(this);
			--mActiveTaskCount;
			flushRequests();
		}

	}

	/**
	 * Always takes index 0, and bind inserts at index 0, so the most recently bound request starts
	 * first. Example: binding A, B, C, D and then E starts A, B and C at once and queues D and E;
	 * when a slot frees, E runs before D.
	 */
	private void flushRequests() {
		while ((mActiveTaskCount < mMaxTaskCount) && !mRequests.isEmpty()) {
			final ImageRequest request = mRequests.remove(0);
			try {
				 ImageTask imageTask = new ImageTask();
				 AsyncTask<ImageRequest, ImageRequest, ImageRequest> thisTask=imageTask.executeOnThreadPool(request);
				 mImageTaskList.add(thisTask);
				 mImageTaskMap.put(request.id, thisTask);
			}
			catch (Exception exception) {
		         AsyncTask<ImageRequest, ImageRequest, ImageRequest> thisTask=new ImageTask().execute(request);
		         mImageTaskList.add(thisTask);
		         mImageTaskMap.put(request.id, thisTask);
			}	

		}

	}

	/**
	 * 绑定，让视图加载一张远程的大图
	 * 
	 * @param view
	 *            视图
	 * @param msgId
	 *            消息ID
	 * @param url
	 *            图片URL
	 * @param type
	 *            加载的图片类型：BIG_IMAGE，ORIGINAL_IMAGE，THUMBNAIL_IMAGE
	 * @return 视图对应的请求
	 */
	public ImageRequest bind(ILoadBigImageView view, long msgId, String url,
			int type, String longUserId) {
        // Same as the six-argument bind with needDecode true, so the image is decoded into a
        // Bitmap or GIF bytes.
        return bind(view, msgId, url, type, longUserId, true);
	}

    /**
     * 绑定，让视图加载一张远程的大图
     *
     * @param view
     *            视图
     * @param msgId
     *            消息ID
     * @param url
     *            图片URL
     * @param type
     *            加载的图片类型：BIG_IMAGE，ORIGINAL_IMAGE，THUMBNAIL_IMAGE
     * @return 视图对应的请求
     */
    public ImageRequest bind(ILoadBigImageView view, long msgId, String url,
                             int type, String longUserId, boolean needDecode) {
        // A null view, a zero message id or an empty url queues nothing and returns null.
        if (view != null && msgId != 0 && !TextUtils.isEmpty(url)) {
            ImageRequest request = null;
            request = new ImageRequest(view, msgId, url, type, longUserId, needDecode);

            insertRequestAtFrontOfQueue(request);
            return request;
        } else {
            return null;
        }
    }

	/**
	 * Only waiting requests are checked for a duplicate message id, not running tasks. Each insert
	 * removes any earlier duplicate, so at most one can exist, and the loop stops at the first
	 * match. The new request then goes to the front and flushRequests runs at once.
	 */
	private void insertRequestAtFrontOfQueue(ImageRequest request) {
		// remove old same request
		int index = (mRequests.isEmpty()) ? -1 : mRequests.size() - 1;
		ImageRequest rec = null;
		while (index >= 0) {
			rec = mRequests.get(index);
			if (rec.id == request.id) {
				mRequests.remove(rec);
				break;
			}
			index--;
		}
		// add new request
		mRequests.add(0, request);
		flushRequests();
	}

    /**
     * 清除所有请求
     */
    public void recycle() {
        // Every running task is cancelled and its bookkeeping cleared. Entries still waiting in
        // mRequests stay queued, and each cancelled task's onCancelled later calls flushRequests,
        // which can start them.
        if(!mImageTaskList.isEmpty()) {
            for(AsyncTask<ImageRequest, ImageRequest, ImageRequest> task : mImageTaskList) {
                if(!task.isCancelled())
                    task.cancel(true);
            }
        }
        mImageTaskMap.clear();
        mImageTaskList.clear();
    }
    
    /**
     * Only a running task is cancelled; a waiting request with the same id stays in the queue. The
     * slot is freed later in onCancelled.
     */
    public void cancelTask(long msgId) {
        AsyncTask<ImageRequest, ImageRequest, ImageRequest> task = mImageTaskMap.get(msgId);
        if(task != null) {
            task.cancel(true);
            mImageTaskList.remove(task);
        }
    }

	/**
	 * 管理器所知道的图片请求，视图会拥有一个请求（它也能拥有缓存图）
	 */
	public class ImageRequest {
		String url;
		int type;
		public long id;
		/**
		 * Weak, so a closed view can be garbage collected mid-load; progress and results are
		 * dropped when it is gone.
		 */
		WeakReference<ILoadBigImageView> view;
		String pathName;
		/**
		 * MD5-derived name of the url, used both for downloads and as the second cache-lookup
		 * name.
		 */
		String md5Name;
		List<GifFrame> gifFrames;
		/**
		 * Still images end up in bitmap and GIFs as raw bytes in data. publishResult treats
		 * non-null data as a GIF.
		 */
		Bitmap bitmap;
		byte[] data;
		private final String longUserId;
		/**
		 * After execute, this holds the original url when decoding through the
		 * two-argument-plus-callback decode, or an absolute local path when needDecode is false.
		 */
		String cacheName;
        private boolean needDecode = true;
		int progress = 0;
        private boolean rotated = false;
        private int isGif = NOGIF;
		public ImageRequest(ILoadBigImageView view, long msgId, String url,
				int type, String longUserId) {
            this(view, msgId, url, type, longUserId, true);
		}

        /**
         * id is the message id. It is the key for duplicate removal in the queue and for
         * cancelTask.
         */
        public ImageRequest(ILoadBigImageView view, long msgId, String url,
                             int type, String longUserId, boolean needDecode) {
            bitmap = null;
            this.url = null;
            this.type = 0;
            this.id = msgId;
            this.view = new WeakReference<ILoadBigImageView>(view);
            this.url = url;
            this.type = type;
            this.longUserId = longUserId;
            this.needDecode = needDecode;
        }

		/**
		 * Runs on the worker thread. Lookup order: a cache file under the storage path named after
		 * the url, then the same directory with the MD5 name, then the url itself as a local file,
		 * and finally a download into the MD5 name. OutOfMemoryError in a cache hit clears bitmap,
		 * data and gifFrames and returns false.
		 */
		boolean execute(IWxCallback listener) {
			boolean isSuccess=true;
			String fileName = WXUtil.getFileName(url);
			md5Name = WXUtil.getMD5FileName(url);
            WxLog.d("HighDefinitionImageLoader@originalPic", "md5Name = "+md5Name);
			logURL(type, url);
			// When true, both local hits are skipped and the request always goes to the download
			// path.
			boolean  originalNeedNoLocal=OriginalImageRelatedProcesser.isNeedOriginalButNoLocalOne(md5Name,url);
			if (WXFileTools.isSdCardAvailable()) {
				File temp = new File(StorageConstant.getFilePath(), fileName);
				// Fall back to the MD5 name, which is where downloads are saved, so an earlier
				// download of the same url is found here.
				if (!temp.exists()) {
					fileName = md5Name;
				}
				File file = new File(StorageConstant.getFilePath(), fileName);
				if (file.exists() && file.isFile()&&(!originalNeedNoLocal)) {
					try {
						if (IMChannel.DEBUG) {
							WxLog.d("HighDefinitionImageLoader@OriginalPic",
									"命中缓存,缓存名称： " + fileName);
						}
                        // With needDecode false, only the path is recorded and decoding is left to
                        // the view.
                        if(needDecode){
                            isSuccess =  decode(url, fileName, listener);
                        }else{
                            cacheName = file.getAbsolutePath();
                            isSuccess =  true;
                        }
						if (!isSuccess) {
							return isSuccess;
						}
						isSuccess =  true;
						return isSuccess;
					} catch (OutOfMemoryError ex) {
						System.gc();
						gifFrames = null;
						bitmap = null;
						data = null;
						isSuccess =  false;
						return isSuccess;
					}

				}
				// Covers urls that are already device paths, such as an image picked from local
				// storage.
				File localFile =new File(url);
				if(localFile.exists() && localFile.isFile()&&(!originalNeedNoLocal)){
					try {
						if(IMChannel.DEBUG) {
							WxLog.d("HighDefinitionImageLoader@OriginalPic", "命中本地文件,文件路径： " + url);
						}
                        if(needDecode){
                            isSuccess =  decode(url, listener);
                        }else{
                            cacheName = localFile.getAbsolutePath();
                            isSuccess =  true;
                        }
						if (!isSuccess) {
							return isSuccess;
						}
						isSuccess =  true;
						return isSuccess;
					}catch (OutOfMemoryError ex) {
                        System.gc();
                        gifFrames = null;
                        bitmap = null;
                        data = null;
						isSuccess =  false;
						return isSuccess;
					}
				}
			}
			// With sAppId equal to 1, any url string is attempted; otherwise it must pass
			// URLUtil.isValidUrl, or the request fails.
			if (IMChannel.sAppId == 1 || URLUtil.isValidUrl(url)){
				if (WXFileTools.isSdCardAvailable()) {

					String filePath = new StringBuilder(
							StorageConstant.getFilePath()).append(File.separator).append(
							md5Name).toString();
                    boolean isDownload = true;
                    try {
                        if(IMChannel.DEBUG) {
                            WxLog.d("HighDefinitionImageLoader@OriginalPic", "［未命中］本地缓存,网络获取，访问URL： " + url);
                        }
                        // The listener is passed to the downloader, so its progress reaches
                        // onProgress and then publishProgress.
                        if ((type == QIANNIU_TAOPAN_BIG_IMAGE || type == QIANNIU_TAOPAN_THUMBNAIL_IMAGE)
                                && baseAdvice instanceof CustomQianniuMultiImageUIAdvice) {
                            CustomQianniuMultiImageUIAdvice multiImageUIAdvice = (CustomQianniuMultiImageUIAdvice) baseAdvice;
                            isDownload = multiImageUIAdvice.downloadAndSaveDeviceImageMsgImage(url, filePath,
                                    type, listener, longUserId);
                        } else {
                            HttpChannel httpChannel = HttpChannel.getInstance();
                            isDownload = httpChannel.downloadBigFileForISV(null, url, filePath, "ISV", listener);
                        }
                    } catch (OutOfMemoryError ex) {
                        System.gc();
                        gifFrames = null;
                        bitmap = null;
                        data = null;
                        isDownload = false;
                    }
					// After a successful download, decode from the saved MD5 file. The progress
					// callback is a no-op here because the download has already finished.
					if (isDownload) {
						try {
							WxLog.d("HighDefinitionImageLoader@OriginalPic",
									"网络下载成功，从本地图片解析Bitmap,URL:  " + url);
                            if(needDecode){
                                isSuccess =  decode(url, md5Name, new IWxCallback() {

									@Override
									public void onSuccess(Object... arg0) {
									}

									@Override
									public void onProgress(int arg0) {
									}

									@Override
									public void onError(int arg0, String arg1) {
									}
								});
                            }else{
                                cacheName = filePath;
                                isSuccess =  true;
                            }
						} catch (OutOfMemoryError ex) {
                            System.gc();
                            gifFrames = null;
                            bitmap = null;
                            data = null;
						}
					}
				}
			} else {
				isSuccess =  false;
			}
			return isSuccess;
		}




        /**
         * Debug logging only; it has no effect on loading.
         */
        private void logURL(int type, String url) {
            if (type == BIG_IMAGE) {
                if (IMChannel.DEBUG) {
                    WxLog.d("HighDefinitionImageLoader@OriginalPic", "正在尝试载入［大图］，URL： "
                            + url);
                }
            } else if (type == THUMBNAIL_IMAGE) {
                if (IMChannel.DEBUG) {
                    WxLog.d("HighDefinitionImageLoader@OriginalPic", "正在尝试载入［缩略图］，URL： "
                            + url);
                }
            } else if (type == ORIGINAL_IMAGE) {
                if (IMChannel.DEBUG) {
                    WxLog.d("HighDefinitionImageLoader@OriginalPic", "正在尝试载入［原图］，URL： "
                            + url);
                }
            } else if(type == QIANNIU_TAOPAN_THUMBNAIL_IMAGE){
                if (IMChannel.DEBUG) {
                    WxLog.d("HighDefinitionImageLoader@OriginalPic", "正在尝试载入［千牛淘盘］［缩略图］，URL： "
                            + url);
                }
            }else if(type == QIANNIU_TAOPAN_BIG_IMAGE){
                if (IMChannel.DEBUG) {
                    WxLog.d("HighDefinitionImageLoader@OriginalPic", "正在尝试载入［千牛淘盘］［大图］，URL： "
                            + url);
                }
            }
        }

		/**
		 * Called on the main thread from onProgressUpdate; it does nothing once the view has been
		 * collected.
		 */
		public void notfiyProgress(int progress,String url) {
			final ILoadBigImageView  view = this.view.get();
			if(view!=null){
			view.notfiyProgress(progress,url);
			}
		}

		/**
		 * Reads the whole file into memory in 256-byte chunks. A missing file, an IO error or
		 * OutOfMemoryError yields null, and decodeImage then treats the GIF as not loaded.
		 */
		private byte[] readFileByProgress(String filePath, IWxCallback listener) {
			byte[] data = null;
			FileInputStream fileInputStream = null;
			File file = null;
			long totalSize = 0;

			file = new File(filePath);
			if (file != null) {
				totalSize = file.length();
			}

			ByteArrayOutputStream os = new ByteArrayOutputStream();

			try {
				fileInputStream = new FileInputStream(file);
				byte[] tmp = new byte[256];
				int step = 0;
				while ((step = fileInputStream.read(tmp)) != -1) {
					os.write(tmp, 0, step);
				}
				data = os.toByteArray();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} finally {
				try {
					if (fileInputStream != null) {
						fileInputStream.close();
					}
					if (os != null) {
						os.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			return data;
		}

		/**
		 * Decodes the cached file in the storage directory. If the EXIF angle makes rotateBitmap
		 * return a different bitmap, the unrotated one is recycled and replaced. cacheName is set
		 * to the original url before decoding.
		 */
		protected boolean decode(String originalUrl, String fileName,
				IWxCallback listener) {
			cacheName = originalUrl;
			pathName = new StringBuilder(StorageConstant.getFilePath())
					.append(File.separator).append(fileName).toString();
			// decodeImage's parameter shadows the pathName field. If it switches to the url file
			// internally, orientation below is still read from the cache file path.
			boolean isDecode = decodeImage(pathName);
			if (isDecode) {
                final  int degree = ImageUtils.getOrientation(pathName, null, null);
                Bitmap realImage = ThumbnailUtils
                        .rotateBitmap(bitmap, degree);
                if (realImage != null && bitmap != realImage) {
                    WxLog.d("HighDefinitionImageLoader@originalPic",
                            "旋转图片并创造了新的图片");
                    try {
                        bitmap.recycle();
                    } catch (Exception e) {
                        if (IMChannel.DEBUG) {
                            WxLog.d(
                                    "HighDefinitionImageLoader@OriginalPic",
                                    "bitmap.recycle(); Exception: "
                                            + e.toString());
                        }
                    } catch (Error e) {
                        if (IMChannel.DEBUG) {
                            WxLog.d(
                                    "HighDefinitionImageLoader@OriginalPic",
                                    "bitmap.recycle(); Error: "
                                            + e.toString());
                        }
                    }

                    bitmap = realImage;
                }
			}
			return isDecode;

		}

        /**
         * Same as the other decode but reads the url as a local path, and cacheName is not set
         * here. OutOfMemoryError during rotation keeps the unrotated bitmap and still returns
         * true.
         */
        protected boolean decode(String filePath, IWxCallback listener) {
            boolean result = decodeImage(filePath);
            if (result) {
                try {
                    final  int degree = ImageUtils.getOrientation(filePath, null, null);
                    Bitmap realImage = ThumbnailUtils
                            .rotateBitmap(bitmap, degree);
                    if (realImage != null && bitmap != realImage) {
                        WxLog.d("HighDefinitionImageLoader@originalPic",
                                "旋转图片并创造了新的图片");
                        try {
                            bitmap.recycle();
                        } catch (Exception e) {
                            if (IMChannel.DEBUG) {
                                WxLog.d(
                                        "HighDefinitionImageLoader@OriginalPic",
                                        "bitmap.recycle(); Exception: "
                                                + e.toString());
                            }
                        } catch (Error e) {
                            if (IMChannel.DEBUG) {
                                WxLog.d(
                                        "HighDefinitionImageLoader@OriginalPic",
                                        "bitmap.recycle(); Error: "
                                                + e.toString());
                            }
                        }

                        bitmap = realImage;
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            } else {
                result = false;
            }
            return result;

        }

		/**
		 * If the url lies under the storage root and its file is larger than the given file, the
		 * url file is decoded instead. For example, a 200 KB cache copy loses to a 1.5 MB
		 * original. An existing empty file returns false. A missing file still goes on to the
		 * decode attempts below.
		 */
		private boolean decodeImage(String pathName) {
			boolean result = false;

			File file = new File(pathName);
			if (file != null && file.exists() && file.isFile()) {
				if (IMChannel.DEBUG) {
					WxLog.d(
							"HighDefinitionImageLoader@OriginalPic",
							"实际本地文件大小: "
									+ WXFileTools.bytes2KOrM(file.length())
									+ "(" + file.length() + ")");
				}
				if (url != null && IMChannel.DEBUG) {
					WxLog.d("HighDefinitionImageLoader@OriginalPic", "对应URL: "
							+ url);
				}
				if (url != null
						&& url.startsWith(StorageConstant.getRootPath())) {
					File url_file = new File(url);
					if (file.length() < url_file.length()) {
						pathName = url;
					}
				}
				if (file.length() < 1) {
					return result;
				}
			} else {
				if (IMChannel.DEBUG) {
					WxLog.d("HighDefinitionImageLoader@OriginalPic",
							"本地文件不存在，file: " + pathName);
				}
			}

			final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inJustDecodeBounds = true;

			// A bounds-only decode fills the size and mime type without allocating pixels, so GIFs
			// can be routed to raw bytes and the sample size chosen before any full decode.
			BitmapFactory.decodeFile(pathName, decodeOptions);
            int width = decodeOptions.outWidth;
            int height = decodeOptions.outHeight;


            if (decodeOptions != null) {
                if (IMChannel.DEBUG) {
                    WxLog.d("HighDefinitionImageLoader@OriginalPic", decodeOptions.outMimeType);
                }

                if (IMChannel.DEBUG) {
                    WxLog.d("HighDefinitionImageLoader@OriginalPic",
                            "decodeOptions.outWidth: " + decodeOptions.outWidth);
                }
                if (IMChannel.DEBUG) {
                    WxLog.d("HighDefinitionImageLoader@OriginalPic",
                            "decodeOptions.outHeight: " + decodeOptions.outHeight);
                }

                if (IMChannel.DEBUG) {
                    WxLog.d(
                            "HighDefinitionImageLoader@OriginalPic",
                            "outWidth * outHeight*4 =  "
                                    + (decodeOptions.outWidth * decodeOptions.outHeight * 4));
                }
            }

			if (decodeOptions != null && !TextUtils.isEmpty(decodeOptions.outMimeType)
                        && (decodeOptions.outMimeType.contains("gif") ||
                        decodeOptions.outMimeType.contains("GIF"))) {

                byte[] bs = null;
                try {
                    bs = this.readFileByProgress(pathName, null);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                if (bs != null) {
                    final ByteArrayInputStream fm = new ByteArrayInputStream(
                            bs);
                    // GIFs are not decoded here; the raw bytes go to the view through onLoadGif,
                    // and bitmap is left untouched.
                    data = bs;
                    result = true;
                }

			}
            else {
                decodeOptions.inJustDecodeBounds = false;
                decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // The sample size is computed from the bounds above, which come from the same path
                // that is decoded here.
                decodeOptions.inSampleSize = findBestSampleSize(width, height, screenWidth, screenHeight);

                bitmap = FileTools.decodeBitmap(pathName,
                        decodeOptions);
                if (bitmap != null) {
                    if (IMChannel.DEBUG
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1
                            && bitmap != null) {
                        WxLog.d(
                                "HighDefinitionImageLoader@OriginalPic",
                                "fileio decode成功, bitmap.getByteCount(): "
                                        + bitmap.getByteCount());
                    }
                    // Even after sampling, a side larger than the GL texture limit is scaled down
                    // so the bitmap fits. The limit is checked only when it is known (greater than
                    // 0).
                    if (ImageUtils.getGLMaxTextureSize() > 0 && (bitmap.getWidth() > ImageUtils.getGLMaxTextureSize()
                            || bitmap.getHeight() > ImageUtils.getGLMaxTextureSize())) {
                        try {
                            Bitmap before = bitmap;
                            Bitmap temp = createScaledBitmap(ImageUtils.getGLMaxTextureSize(), bitmap);

                            // The old bitmap is recycled only after the scaled copy exists. On
                            // OutOfMemoryError the oversized bitmap stays and the result is still
                            // true.
                            if (temp != null) {
                                bitmap = temp;
                                before.recycle();
                            }
                        }catch (OutOfMemoryError e) {
                            WxLog.d("HighDefinitionImageLoaderOriginalPic", "scaledBitmap GLMaxTextureSize fail");
                        }
                    }
                    result = true;
                }
            }
			return result;
		}

        /**
         * The longer side is set to the limit and the shorter side scaled by the same ratio.
         * Example: 2000x8192 with a limit of 4096 gives density 0.5 and a result of 1000x4096.
         */
        private Bitmap createScaledBitmap(int GLMaxTextureSize, Bitmap bitmap ) {
            float density = 1.0F;
            int scaleWidth;
            int scaleHeight;
            if(bitmap.getHeight() > bitmap.getWidth()) {
                density = (float)GLMaxTextureSize / (float)bitmap.getHeight();
                scaleWidth = (int)((float)bitmap.getWidth() * density);
                scaleHeight = GLMaxTextureSize;
            } else {
                density = (float)GLMaxTextureSize / (float)bitmap.getWidth();
                scaleWidth = GLMaxTextureSize;
                scaleHeight = (int)((float)bitmap.getHeight() * density);
            }

            return Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, true);
        }

        /**
         * Example: a 4320x7680 image on a 1080x1920 screen gives halves of 2160x3840. At size 1,
         * 3840 > 1920 and 2160 > 1080, so it doubles to 2. At size 2, 1920 is not greater than
         * 1920, so the result is 2 and the decode is 2160x3840. An image no larger than the screen
         * always gets 1.
         */
        private int findBestSampleSize(
                int actualWidth, int actualHeight, int desiredWidth, int desiredHeight) {
            int sampleSize = 1;
            if (actualHeight > desiredHeight || actualWidth > desiredWidth) {
                int halfHeight = actualHeight / 2;
                int halfWidth = actualWidth / 2;
                // 取使两边都仍大于目标尺寸的最大2的幂
                while (halfHeight / sampleSize > desiredHeight && halfWidth / sampleSize > desiredWidth) {
                    sampleSize *= 2;
                }
            }

            return sampleSize;
        }

		/**
		 * Runs on the main thread from onPostExecute. Undecoded requests always go to onLoadImage
		 * with their path, rotation and GIF flag. Decoded requests report an error when neither
		 * bitmap nor data exists, and otherwise send GIF bytes or the bitmap.
		 */
		void publishResult() {
			ILoadBigImageView result=null;
			if(this.view !=null){
				result= view.get();
				if(result!=null){
				if(!needDecode){
					result.onLoadImage(bitmap,cacheName, type, rotated,  isGif);
					return;
				}
				if(data ==null&& bitmap==null){
					result.notifyError(url,type);
					bitmap=null;
					data=null;
				}else{
			    	if(data!=null){
				    	result.onLoadGif(gifFrames, data,cacheName, type);
			    	}else{
		    	    	result.onLoadImage(bitmap,cacheName, type, rotated,  isGif);
			        }
					// Clearing the fields after delivery means the request stops holding the image
					// memory.
					bitmap=null;
					data=null;
				}
				}
				
			}

		}
	}
}
