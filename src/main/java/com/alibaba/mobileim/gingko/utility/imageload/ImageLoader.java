/*
 * Loads images into ImageView widgets in the background, trying an in-memory ImageHandler cache
 * first, then files under Constants.imageRootPath when external storage is mounted, then an HTTP
 * download whose bytes are written back to disk. bind and bindTribeIcon tag the view with its URL
 * and show a cached or placeholder image at once. They then push an ImageRequest onto the front of
 * a waiting list, and flushRequests starts up to eight ImageTask instances from it. Each task runs
 * ImageRequest.execute off the UI thread and hands the request back through onProgressUpdate,
 * where publishResult touches the view only if its tag still equals the request URL. The waiting
 * list, the in-flight set and the active count are changed from bind and from the AsyncTask
 * main-thread callbacks without locking, and bind touches the view directly, so all of this runs
 * on the UI thread.
 */
package com.alibaba.mobileim.gingko.utility.imageload;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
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
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageLoader {
    public static final String DEFAULT_ENCODE = "UTF-8";
    public static final String TAG = "ImageLoader";
	/**
	 * find() succeeds when "&wxasynTag=1" appears anywhere in the URL; such URLs get an extra
	 * non-following POST so their 302 target can be downloaded instead.
	 */
	private static Pattern pattern = Pattern.compile(".*(&wxasynTag=1)");
    private EgoAccount mEgoAccount;
    /**
     * Bound to the main looper so a tribe update found during the background redirect lookup is
     * applied on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public ImageLoader(EgoAccount account) {
        mEgoAccount = account;
    }

    /**
     * One load of one URL into one view; the same object carries the result from the background
     * phase to the UI phase, and isCancel is set by insertRequestAtFrontOfQueue when a newer
     * request asks for the same URL.
     */
    private class ImageRequest {
        ImageView imageView;
        String mUrl;
        Bitmap mResultBitmap = null;
        /**
         * Latest value reported by the download callback, read by onProgressUpdate to drive the
         * progress indicator.
         */
        private int currentSize;
        ImageLoaderOption option = null;
        boolean isCancel = false;

        public ImageRequest(ImageView imageView, String mUrl, ImageLoaderOption option) {
            this.imageView = imageView;
            this.mUrl = mUrl;
            this.option = option;
        }

        /**
         * Set only by bindTribeIcon; when present, a redirect location found for the URL is
         * written back to this tribe.
         */
        ITribe mTribe;

        public ImageRequest(ImageView imageView, String mUrl,
                ImageLoaderOption option, ITribe dataTribe) {
            this(imageView, mUrl, option);
            this.mTribe = dataTribe;
        }

        /**
         * 执行异步任务
         */
        boolean execute(IWxCallback cb) {

            // Tries the memory cache, then disk, then network, storing the image in mResultBitmap.
            // Returning true makes doInBackground publish the request; false leaves the view as it
            // is. Falling through every stage without a bitmap still returns true, so the request
            // is published with a null result.
            if (mEgoAccount == null)
                return false;
            String url = mUrl;
            ImageHandler imageHandler = null;
            if (option != null) {
                imageHandler = option.getImageHandler();
            }
            // 先从缓存里获取
            if (imageHandler != null) {
                // A cache hit returns before any cancel check, since it costs nothing.
                mResultBitmap = imageHandler.getCacheBitmap(url);
                if (mResultBitmap != null) {
                    return true;
                }
            }
            // Cancel checks sit between the costly stages, so a request superseded by a newer one
            // for the same URL stops at the next stage boundary.
            if (isCancel) {
                return false;
            }
            try {

                String fileName = WXUtil.getFileName(url);
                // Two candidate names: downloads are saved under the MD5 name (see the write
                // below), so the plain name is used only if such a file already exists, otherwise
                // the MD5 name is tried.
                String md5FileName = WXUtil.getMD5FileName(url);
                // 有SD卡时先尝试从本地读取图片
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    // 如果本地存在图片，就从本地读取图片，否则从网络获取图片
                    File file = new File(Constants.imageRootPath, fileName);
                    mResultBitmap = decode(url, file.exists() ? fileName : md5FileName);

                    if (mResultBitmap != null) {
                        if (option != null && imageHandler != null) {
                            // setCacheBitmap's return value replaces the bitmap, so whatever
                            // instance the handler keeps is the one shown.
                            mResultBitmap = imageHandler.setCacheBitmap(url, mResultBitmap);
                        }
                        return true;
                    }
                     
                }
                if (isCancel) {
                    return false;
                } 
                
                
				// An invalid URL returns false: nothing is downloaded and the request is never
				// published.
				if (!URLUtil.isValidUrl(url)) {
					return false;//非法链接，不抓取。
				}
				
				//对于Asyntag的302，进行unshorten
				if(pattern.matcher(url).find()){
					HttpClient httpClient = new DefaultHttpClient();  
			         // Redirects are turned off so the 302 response itself is visible; the last
			         // Location header then replaces url for the download and the file name.
			         HttpClientParams.setRedirecting(httpClient.getParams(), false);  
			         HttpPost httppost = new HttpPost(url);  
			         try {
						HttpResponse response = httpClient.execute(httppost);
						if(302 == response.getStatusLine().getStatusCode()){
							Header[] headers = response.getHeaders("Location");
							if(headers != null && headers.length != 0){
								 url = headers[headers.length-1].getValue();
								 // The tribe update is posted to the UI thread rather than run
								 // here on the worker thread.
								 if(mTribe !=null) {
									 final String location = url;
									 final ITribe t = mTribe;
									 mHandler.post(new Runnable() {
										@Override
										public void run() {
											changeTribe((WxTribe)t,location);
										}
									});
								 }
							}
						}
					} catch (ClientProtocolException e) {
						WxLog.w(TAG, e);
					} catch (IOException e) {
						WxLog.w(TAG, e);
					}catch(OutOfMemoryError e){
						WxLog.w(TAG, e);
					} finally {
						// Shutting down in finally closes the client on success, on a caught error
						// and on a non-302 reply alike.
						httpClient.getConnectionManager().shutdown();
					}
				}
                if (isCancel) {
                    return false;
                }

                // 如果本地没有,从网络获取图片
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    // Passing cb lets the download report progress through onProgress in
                    // doInBackground.
                    byte[] bt = HttpChannel.getInstance().downloadFile(mEgoAccount, url, cb);
                    if (bt != null && bt.length > 0) {
                        mResultBitmap = decode(url, bt);
                        if (mResultBitmap != null) {
                            // 写入缓存
                            FileTools.writeFile(Constants.imageRootPath,
                                    WXUtil.getMD5FileName(url), bt);
                            if (option != null && imageHandler != null) {// 如果ImageLoaderOption
                                                                         // 中有
                                                                         // ImageHandler
                                                                         // ,就把图片缓存到
                                                                         // ImageHandler
                                mResultBitmap = imageHandler.setCacheBitmap(url, mResultBitmap);
                            }
                            return true;
                        }
                    }
                    if (isCancel) {
                        return false;
                    }
                }
            } catch (OutOfMemoryError e) {
            }

            return true;
        }
        
        /**
         * Points the tribe icon at the resolved location, clears the formal icon URL and replaces
         * the tribe row for this account. Callers pass the ITribe from bindTribeIcon, cast to
         * WxTribe.
         */
        void changeTribe(WxTribe t,String location){
        	t.setTribeIcon(location);
        	t.setFormalIconUrl(null);
        	 DataBaseUtils.replaceValue(IMChannel.getApplication(), TribesConstract.Tribes.CONTENT_URI,
        			 mEgoAccount.getID(), t.getContentValues());
        }
        
        /**
         * Reads Constants.imageRootPath/fileName through FileTools.decodeBitmap; returns null for
         * an empty url or file name, or when decoding yields nothing.
         */
        public Bitmap decode(String url, String fileName) {

            Bitmap result = null;
            if (url == null || TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
                return null;
            }

            String path = Constants.imageRootPath + File.separator + fileName;
            result = FileTools.decodeBitmap(path);

            if (result == null) {
                return null;
            }

            return result;
        }

        /**
         * Decodes downloaded bytes in memory; an empty url or null array gives null. The caller
         * has already rejected an empty array.
         */
        public Bitmap decode(String url, byte[] bt) {
            Bitmap result = null;
            if (url == null || TextUtils.isEmpty(url) || bt == null) {
                return null;
            }
            result = FileTools.decodeBitmap(bt);
            return result;
        }

        /**
         * 显示到UI线程中
         */
        void publishResult() {
            // 设置独特的样式出现图片
            if (option != null) {
                // A custom ISetImage receives the result even when it is null, while the default
                // path below needs a bitmap. Both require the view's tag to still equal mUrl, so a
                // view rebound to another URL keeps its newer content.
                ISetImage setImage = option.getSetImage();
                if (setImage != null
                        && mUrl.equals(imageView.getTag())) {
                    setImage.setImage(imageView, mResultBitmap);
                    return;
                }
            }
            if (mResultBitmap == null || !mUrl.equals(imageView.getTag())) {
                return;
            }
            imageView.setImageBitmap(mResultBitmap);
        }
    }

    /**
     * Counts tasks between onPreExecute and onPostExecute; compared with mMaxTaskCount to cap
     * concurrent loads.
     */
    private int mActiveTaskCount = 0;
    private final int mMaxTaskCount = 8;
    /**
     * Waiting requests; index 0 is started next.
     */
    private final ArrayList<ImageRequest> mRequests = new ArrayList<ImageRequest>();
    private final Set<ImageRequest> mCurrentRequests = new HashSet<ImageRequest>(); // 进行中的请求

    /**
     * 进行异步任务的调度
     */
    private void flushRequests() {
        // onPreExecute runs inside executeOnThreadPool, so each start raises mActiveTaskCount
        // before the next check. Example: 10 waiting and none active gives 8 started and 2 left
        // waiting until an onPostExecute calls this again.
        while (mActiveTaskCount < mMaxTaskCount && !mRequests.isEmpty()) {
            try {
                if (mRequests.size() > 0) {
                    ImageRequest request = mRequests.remove(0);
                    new ImageTask().executeOnThreadPool(request);
                    mCurrentRequests.add(request);
                }
            } catch (Exception e) {
                if (mRequests.size() > 0) {
                    ImageRequest request = mRequests.remove(0);
                    new ImageTask().executeOnThreadPool(request);
                    mCurrentRequests.add(request);
                }
            }
        }
    }

    /**
     * 图片加载
     * 
     * @param imageView
     * @param url
     * @param imageLoadProperty
     */
    public void bind(ImageView imageView, String url, ImageLoaderOption imageLoadProperty) {

        // A null view or empty URL is ignored without touching the view.
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        ImageRequest request = new ImageRequest(imageView, url, imageLoadProperty);
        handlerBind(request, imageView, url);
    }
    
	/**
	 * Same as bind, but the request carries the tribe so a resolved redirect is written back to
	 * it.
	 */
	public void bindTribeIcon(ImageView imageView, String url,ITribe dataTribe,ImageLoaderOption imageLoadProperty) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        ImageRequest request = new ImageRequest(imageView, url, imageLoadProperty,dataTribe);
        handlerBind(request, imageView, url);
    }

	private void handlerBind(ImageRequest request, ImageView imageView, String url) {
		// Tagging first means any earlier request still running for this view sees a different tag
		// and skips publishing.
		imageView.setTag(url);
		if (request.option != null) {
		    ImageHandler imageHandler = request.option.getImageHandler();
		    // 从缓存中获取
		    if (imageHandler != null) {
		        // A cache hit is shown at once and returns before queueing, so no task or progress
		        // indicator is created.
		        Bitmap cacheBitmap = imageHandler.getCacheBitmap(url);
		        if (cacheBitmap != null) {
		            ISetImage setImage = request.option.getSetImage();
		            if (setImage != null) {
		                setImage.setImage(imageView, cacheBitmap);
		                return;
		            }
		            imageView.setImageBitmap(cacheBitmap);
		            return;
		        }
		    }
		    if (request.option.getProgressUpdate() != null) {
		        request.option.getProgressUpdate().createProgress(request.option.getPosition());
		    }
		    // 加载默认图
		    Bitmap defaultBitmap = request.option.getDefaultBitmap();
		    // The default resource is read only when there is no default bitmap; 0 means no
		    // placeholder.
		    int defaultResource = 0;
		    if (defaultBitmap == null) {
		        defaultResource = request.option.getDefaultResource();
		    }
		    if (defaultBitmap != null || defaultResource != 0) {
		        // 设置独特的样式出现图片
		        ISetImage iSetImage = request.option.getSetImage();
		        if (iSetImage != null) {
		            // The ISetImage gets both a drawable wrapping defaultBitmap, which may be null
		            // when only a resource was set, and the resource id.
		            iSetImage.setDefaultImage(imageView, new BitmapDrawable(defaultBitmap),
		                    defaultResource);
		        } else {
		            if (defaultBitmap != null) {
		                imageView.setImageBitmap(defaultBitmap);
		            } else {
		                imageView.setImageResource(defaultResource);
		            }
		        }
		    }
		}
		// Reached on every path without a cache hit, including a null option.
		insertRequestAtFrontOfQueue(request);
	}

    /**
     * 后进先出请求的缓存
     * 
     * @param request
     */
    private void insertRequestAtFrontOfQueue(ImageRequest request) {

        // 先从等待队列中查找相同的view的请求，并移除
        int position = mRequests.isEmpty() ? -1 : mRequests.size() - 1;
        // Scanning the waiting list from the end removes at most one earlier request for the same
        // view, compared by identity, so a reused view does not later load an image it no longer
        // shows.
        for (int i = position; i >= 0; i--) {
            ImageRequest source = mRequests.get(i);
            if (source.imageView == request.imageView) {
                mRequests.remove(source);
                break;
            }
        }
        // Newest first: waiting [A, B] plus a new C becomes [C, A, B].
        mRequests.add(0, request);

        // 查找正在进行的请求是否有相同url的请求，并且标记取消，当任务执行的时候判断下，如果取消就不执行
        // 这步也可以不要，因为加载图片时候有判断view的tag和加载的url是否相同
        Iterator<ImageRequest> iterator = mCurrentRequests.iterator();
        // Marks at most one in-flight request with the same URL as cancelled and drops it from the
        // set; the break follows the remove straight away, so the iterator is not advanced after
        // the set is changed.
        while (iterator.hasNext()) {
            ImageRequest currentSource = (ImageRequest) iterator.next();
            if (currentSource.mUrl.equals(request.mUrl)) {
                currentSource.isCancel = true;
                mCurrentRequests.remove(currentSource); // 从正在进行的集合中移除
                break;
            }
        }
        flushRequests();
    }

    /**
     * Runs one ImageRequest off the UI thread; mRequest keeps it so onPostExecute can clean up.
     */
    private class ImageTask extends AsyncTask<ImageRequest, ImageRequest, Void> {
        private ImageRequest mRequest;

        public final AsyncTask<ImageRequest, ImageRequest, Void> executeOnThreadPool(
                ImageRequest... params) {
            // Below Honeycomb execute is used directly. From Honeycomb on, executeOnExecutor with
            // THREAD_POOL_EXECUTOR is called through reflection so tasks run in parallel instead
            // of on AsyncTask's default serial executor. Any reflection failure is rethrown as a
            // RuntimeException.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.DONUT) {
                return execute(params);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                return execute(params);
            } else {
                // executeOnExecutor is only available in Android 3.0 and later
                // AsyncTask.THREAD_POOL_EXECUTOR
                try {
                    java.lang.reflect.Method executeOnExecutorMethod = AsyncTask.class
                            .getMethod("executeOnExecutor", new Class[] { Executor.class,
                                    Object[].class });
                    java.lang.reflect.Field poolExecutorField = AsyncTask.class
                            .getField("THREAD_POOL_EXECUTOR");
                    Object poolExecutor = poolExecutorField.get(null);
                    executeOnExecutorMethod.invoke(this, poolExecutor, params);
                    return this;
                } catch (NoSuchMethodException ex) {
                    throw new RuntimeException("Unexpected NoSuchMethodException", ex);
                } catch (NoSuchFieldException ex) {
                    throw new RuntimeException("Unexpected NoSuchFieldException", ex);
                } catch (IllegalAccessException ex) {
                    throw new RuntimeException("Unexpected IllegalAccessException", ex);
                } catch (InvocationTargetException ex) {
                    throw new RuntimeException("Unexpected InvocationTargetException", ex);
                }
            }
        }

        @Override
        protected Void doInBackground(ImageRequest... requests) {
            // flushRequests passes a single request, so the loop normally runs once; a successful
            // execute stops it after publishing.
            for (final ImageRequest request : requests) {
                mRequest = request;
                if (request.execute(new IWxCallback() {
                    public void onSuccess(Object... arg0) {
                    }

                    public void onError(int arg0, String arg1) {
                    }

                    public void onProgress(int arg0) {
                        request.currentSize = arg0;
                        // A two-element array marks a progress update, while a single element
                        // marks the final result, which is how onProgressUpdate tells them apart.
                        publishProgress(new ImageRequest[] { request, request });
                    }
                })) {
                    // A request whose execute returns false is never published. onPostExecute
                    // drops it from mCurrentRequests.
                    publishProgress(new ImageRequest[] { request });
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            mActiveTaskCount += 1;
            WxLog.d(TAG, "onPreExecute");
        }

        @Override
        protected void onPostExecute(Void result) {
            mActiveTaskCount -= 1;
            // remove returns true only if the request is still in flight. That happens when
            // execute returned false, because a published request is removed in onProgressUpdate
            // and a cancelled one in insertRequestAtFrontOfQueue. Only then is its progress
            // indicator removed here.
            if (mRequest != null && mCurrentRequests.remove(mRequest) && mRequest.option != null
                    && mRequest.option.getProgressUpdate() != null) {
                mRequest.option.getProgressUpdate().removeProgress(mRequest.option.getPosition());
            }
            WxLog.d(TAG, "onPostExecute");
            // A finished task frees a slot, so the next waiting request can start.
            flushRequests();
        }

        @Override
        protected void onProgressUpdate(ImageRequest... values) {
            if (values == null || values.length < 1) {
                return;
            }
            IProgressUpdate progressUpadte = null;
            if (values[0].option != null) {
                progressUpadte = values[0].option.getProgressUpdate();
            }
            // Length 2 is the progress signal sent from onProgress.
            if (values.length == 2) { // 更新进度条
                if (progressUpadte != null) {
                    progressUpadte.updateProgress(values[0].option.getPosition(),
                            values[0].currentSize);
                }
                return;
            } else {
                // Publishes the final result and drops the request from the in-flight set; the
                // progress indicator is removed only when a bitmap was loaded.
                values[0].publishResult();
                mCurrentRequests.remove(values[0]);
                if (values[0].mResultBitmap != null && progressUpadte != null) {
                    progressUpadte.removeProgress(values[0].option.getPosition());
                }
            }
        }

    }

}
