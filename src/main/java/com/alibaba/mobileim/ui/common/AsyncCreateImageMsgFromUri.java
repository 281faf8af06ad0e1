package com.alibaba.mobileim.ui.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.graphic.GifDecoder;
import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.IImageMessage;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.MessageFactory;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.questions.questionask.QuestionAskFragment;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.ThumbnailUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.UUID;

/**
 * @desc:异步的从相册获取图片并创建图片消息的类
 */
public class AsyncCreateImageMsgFromUri extends AsyncTask<Uri, Void, IMessage> {
	private static final String TAG = "AsyncCreateImageMsgFromUri";
	private Context mContext;
	private ImageLoadFinishListener mListener;
	/**
	 * @desc:图片加载完成时的监听
	 */
	public interface ImageLoadFinishListener{
		void onReadyToSend(IMessage message);
	}
	private ImageMsgPacker imageService;
	/**
	 * Screen size in pixels, read once in the constructor and passed as the target size of the
	 * first thumbnail of non-GIF images.
	 */
	int metricsWidth, metricsHeight;
	 public AsyncCreateImageMsgFromUri(Context context, ImageLoadFinishListener listener){
		    mContext=context;
		    mListener=listener;
		    imageService = new ImageMsgPacker(mContext);
			metricsWidth = mContext.getResources().getDisplayMetrics().widthPixels;
			metricsHeight = mContext.getResources().getDisplayMetrics().heightPixels; 
	 }
	@Override
	protected IMessage doInBackground(Uri... params) {
		// Only the first Uri is used; a null one yields a null message, which onPostExecute still
		// delivers to the listener.
		Uri uri = params[0];
		if (uri == null)
			return null;
		
		String strUri = uri.toString();
		if (strUri.startsWith("file:///") == true) {
			FileInputStream is = null;
			try {
				File file = new File(new URI(strUri));
				if (!file.exists()) {
					return null;
				}
				is = new FileInputStream(file.getAbsolutePath());
				// The loop reads one chunk of up to 10 bytes into buf and stops;
				// ThumbnailUtils.getType inspects these leading bytes to tell the image type.
				int index = 0;
				byte[] buf = new byte[10];
				while ( -1 != (index = is.read(buf))) {
					break;
				}
				String type = ThumbnailUtils.getType(buf);
				IMessage message = null;
				// handleJpgOrPng looks for the thumbnail as a file named name in
				// Constants.imageRootPath and returns null if it is not there.
				if (!TextUtils.equals("GIF", type)) {
					String name = UUID.randomUUID().toString();
					ThumbnailUtils.getImageThumbnail(file,
							metricsWidth, metricsHeight, name, false);
					message = handleJpgOrPng(Constants.imageRootPath, name);
					return message;
				}

				// The stream is reopened so the GIF is read from its first byte, because the
				// header probe already consumed the start.
				is.close();
				is = new FileInputStream(file.getAbsolutePath());
				byte[] gifBuf = new byte[is.available()];
				is.read(gifBuf);
				message = handleGif(gifBuf);
				return message;

			} catch (URISyntaxException use) {
				WxLog.w(TAG, use);
			} catch (FileNotFoundException e) {
				WxLog.w(TAG, e);
			} catch (IOException e) {
				WxLog.w(TAG, e);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						WxLog.w(TAG, e);
					}
				}
			}
			// Reached only after one of the caught exceptions; the error is logged and a null
			// message goes to the listener.
			return null;
		} else if(strUri.startsWith("content://") == true){
			InputStream is = null;
			byte[] buf;
			String type;
			try {
				is = mContext.getContentResolver().openInputStream(uri);
				// The whole content is held in memory; an OutOfMemoryError is caught below and
				// gives null like the other failures.
				buf = QuestionAskFragment.convertStreamToByteArray(is);
				type = ThumbnailUtils.getType(buf);
			} catch (FileNotFoundException e1) {
				WxLog.w(TAG, e1);
				WxLog.w(TAG, e1);
				return null;
			} catch (IOException e2) {
				WxLog.w(TAG, e2);
				WxLog.w(TAG, e2);
				return null;
			} catch (OutOfMemoryError e3) {
				WxLog.w(TAG, e3);
				WxLog.w(TAG, e3);
				return null;
			} catch (Exception e) {
				WxLog.w(TAG, e);
				WxLog.w(TAG, e);
				return null;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						WxLog.w(TAG, e);
					}
				}
			}
			// GIFs skip the orientation lookup and the thumbnail step.
			if (TextUtils.equals("GIF", type)) {
				return handleGif(buf);
			}
			Cursor cursor = null;
			// Rotation in degrees from the MediaStore ORIENTATION column; stays 0 when the query
			// gives no row or a null cursor.
			int oritatde = 0;
			try {
				String[] medias = new String[] { MediaStore.Images.ImageColumns.ORIENTATION };
				cursor = DataBaseUtils.doContentResolverQueryWrapper(mContext,
						uri, medias, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						oritatde = cursor.getInt(0);
					}
				}
			} catch (SQLiteException e) {
				WxLog.w(TAG, e);
				WxLog.w(TAG, e);
				return null;
			} catch (Exception e) {
				WxLog.w(TAG, e);
				WxLog.w(TAG, e);
				return null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			String name = UUID.randomUUID().toString();
			Bitmap bitMap = ThumbnailUtils.getImageThumbnailFromAlbum(
					mContext, uri, metricsWidth, metricsHeight, name,
					oritatde);
			// A null bitmap means no thumbnail was produced, so the method falls through to return
			// null.
			if(bitMap != null){
				return handleJpgOrPng(Constants.imageRootPath, name);
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(IMessage result) {
		super.onPostExecute(result);
		// result is null after any failure, so the listener must accept null.
		if (mListener != null) {
			mListener.onReadyToSend(result);
		}
	}


	/**
	 * Returns null when the file named name is missing in imageFolder or the preview cannot be
	 * made. The preview size comes from ImageMsgPacker. The message records the preview path as
	 * Constants.imageRootPath plus name with a _comp suffix.
	 */
	private IMessage handleJpgOrPng(String imageFolder, String name){
		IImageMessage message = null;
		//通过文件名称，验证文件是否存在
		File file = new File(imageFolder, name);
		if (file.exists()) {
			String filename = name + "_comp";
			//保存压缩后的文件，和裁剪后的文件
			Rect size = imageService.getPreImageSize(imageService.getOriImageSize());
			Bitmap bitmap = ThumbnailUtils
					.getImageThumbnail(file, size.width(), size.height(), filename, false);
			if (bitmap != null) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Reads only the source dimensions into outWidth and outHeight without decoding
				// pixels; these become the original size in the message, while the bitmap gives
				// the preview size.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imageFolder + File.separator + name, opts);
				BitmapCache.getInstance(2).save(Constants.imageRootPath + File.separator + filename, bitmap);
					// file.length() is cast to int, and the type is "jpg" for every source, PNG
					// and GIF first frames included.
					message = MessageFactory.createImageMessag(imageFolder
							+ File.separator + name,
							Constants.imageRootPath + File.separator + filename, opts.outWidth,
							opts.outHeight, bitmap.getWidth(),
							bitmap.getHeight(), (int) file.length(), "jpg");

				}
			}
		return message;
	}


	@SuppressWarnings("resource")
	private File getFisrtFrame(byte[] buf) {
		Bitmap bit = null;
		File gifFile = null;
		bit = FileTools.decodeBitmap(buf);
		FileOutputStream fos = null;
		if (bit != null) {
			File file = new File(Constants.imageRootPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			gifFile = new File(Constants.imageRootPath,
					UUID.randomUUID().toString());
			if (!gifFile.exists()) {
				try {
					gifFile.createNewFile();
				} catch (IOException e) {
					WxLog.w(TAG, e);
					WxLog.w(TAG, e);
				}
			}
			try {
				fos = new FileOutputStream(gifFile);
			} catch (FileNotFoundException e) {
				WxLog.w(TAG, e);
				WxLog.w(TAG, e);
			}
			if (fos != null) {
				try {
					// The quality value 80 has no effect for PNG, which Bitmap.compress writes
					// lossless.
					bit.compress(Bitmap.CompressFormat.PNG, 80, fos);
					fos.flush();
					fos.close();
				} catch (IOException e) {
					WxLog.w(TAG, e);
				}
			}
			// The decoded bitmap is recycled once written, as only the file is used afterward.
			bit.recycle();
		}
		return gifFile;
	}

	private IMessage handleGif(byte[] buf) {
		IMessage imessage = null;
		if (buf == null) {
			return null;
		}
		// A GIF at or below max_gif_not_wifi_size is kept on any network. Above it, the GIF is
		// kept only on Wi-Fi and only up to max_gif_in_wifi_size. Otherwise only its first frame
		// is sent. Example with limits of 100 and 300 bytes: a 200-byte GIF is kept on Wi-Fi but
		// flattened off it, and a 400-byte GIF is always flattened.
		if (buf.length > mContext.getResources().getInteger(
				R.integer.max_gif_not_wifi_size)) {
			if (!WangXinApi.getInstance().getNetWorkState().isWifiNetWork()
					|| buf.length > mContext.getResources().getInteger(
							R.integer.max_gif_in_wifi_size)) {
				File file = getFisrtFrame(buf);
				if (file != null) {
					imessage = handleJpgOrPng(file.getParent()
							+ '/', file.getName());
				}
				return imessage;
			}
		}
		GifDecoder gifDecoder = new GifDecoder();
		try {
			gifDecoder.read(new ByteArrayInputStream(buf));
		} catch (OutOfMemoryError e) {
			WxLog.e(TAG, e.getMessage(), e);
			List<GifFrame> gifFromes = gifDecoder.getFrames();
			if (gifFromes != null && gifFromes.size() > 0) {
				for (GifFrame gf : gifFromes) {
					if (gf != null && gf.getImage() != null) {
						gf.getImage().recycle();
					}
				}
				gifFromes.clear();
			}
			// 获取第一帧
			File file = getFisrtFrame(buf);
			if (file != null) {
				imessage = handleJpgOrPng(file.getParent() + '/',
						file.getName());
			}
			return imessage;
		}
		String name = UUID.randomUUID().toString();
		List<GifFrame> gifFrames = gifDecoder.getFrames();
		// 保存原始的Gif文件
		FileTools.writeFile(Constants.imageRootPath, name, buf);
		if (gifFrames != null && gifFrames.size() > 0) {
			Bitmap bit = gifFrames.get(0).getImage();
			// 读取Gif信息
			int width = -1;
			int height = -1;
			if (bit != null) {
				width = bit.getWidth();
				height = bit.getHeight();
			}

			// The cache entry is keyed by the GIF's path and holds a bitmap read back from that
			// file.
			BitmapCache.getInstance(2).save(
					Constants.imageRootPath + File.separator + name,
					FileTools.readBitmap(Constants.imageRootPath
							+ File.separator + name));
			imessage = MessageFactory.createImageMessag(Constants.imageRootPath
					+ File.separator + name, Constants.imageRootPath
					+ File.separator + name, width, height, width, height,
					buf.length, "gif");
		}
		return imessage;

	}

}
