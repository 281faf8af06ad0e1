/*
 * Decodes a bitmap for a url-keyed task, either from a local file or from downloaded bytes,
 * optionally downsamples it, reshapes it into a rounded rectangle or circle, and saves it in the
 * supplied IMBitmapCache under the byte key. Both decode overrides pass their bitmap through
 * getShapeBitmap. The byte path also runs necessaryProcess and writes the raw bytes into the head
 * storage directory under md5Name. Shape, padding, radius divisor, corner pixels and compression
 * limits come from the constructors or the chaining setters and are read only during decode.
 */
package com.alibaba.mobileim.kit.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.ThumbnailUtils;
import com.alibaba.wxlib.config.StorageConstant;

import java.io.File;

/**
 * 图片读取任务，
 * 适用于其他业务需要读取图片的情况，需要配合IMBitmapCache使用
 *
 */
public class IMAsyncLoadImageTask extends IMAsyncLoadFileTask<Bitmap> {
	
	public static final int SHAPE_NORMAL = 0;//默认使用矩形显示
	public static final int SHAPE_ROUNDED = 1;//圆角矩形
	public static final int SHAPE_CIRCLE = 2;//圆形显示
	
	/**
	 * Selects the post-processing in getShapeBitmap; defaults to 0 (SHAPE_NORMAL), and any value
	 * other than 1 or 2 leaves the bitmap unchanged.
	 */
	private  int shape;
	
	private int padding;
	
	/**
	 * The circle radius is width / radiusRate, so the default 2 gives a circle as wide as the
	 * image (120 px wide gives radius 60); it must not be zero.
	 */
	private int radiusRate = 2;//圆的半径的分母数
	
	/**
	 * Downsampling applies only when needCompress is true and both minSideLength and maxPixels are
	 * positive; otherwise the full image is decoded.
	 */
	private boolean needCompress;
	
	private int minSideLength;
	
	private int maxPixels;
	
	/**
	 * A value of 0 means getRoundBitmap is called without an explicit corner radius.
	 */
	private int roundPixels;//圆角矩阵的圆角值
	

	public IMAsyncLoadImageTask(IMBitmapCache aBitmapCache,String aUrl) {
		super(aUrl);
		bitmapCache = aBitmapCache;
	}
	
	public IMAsyncLoadImageTask(IMBitmapCache aBitmapCache,String aUrl,int aShape) {
		super(aUrl);
		bitmapCache = aBitmapCache;
		shape = aShape;
	}
	
	public IMAsyncLoadImageTask(IMBitmapCache aBitmapCache,String aUrl,int aShape,int aPadding) {
		super(aUrl);
		bitmapCache = aBitmapCache;
		shape = aShape;
		padding = aPadding;
	}
	
	public IMAsyncLoadImageTask(IMBitmapCache aBitmapCache,String aUrl,int aShape,int aPadding,int aRadiusRate) {
		super(aUrl);
		bitmapCache = aBitmapCache;
		shape = aShape;
		padding = aPadding;
		radiusRate = aRadiusRate;
	}
	
	/**
	 * When isRound is false the shape stays SHAPE_NORMAL and aPixels has no effect on the output.
	 */
	public IMAsyncLoadImageTask(IMBitmapCache aBitmapCache,String aUrl,boolean isRound,int aPixels) {
		super(aUrl);
		bitmapCache = aBitmapCache;
		if (isRound) {
			shape = SHAPE_ROUNDED;
		}
		roundPixels = aPixels;
	}
	
	/**
	 * The minimum side length comes before the maximum pixel count in the arguments, while the
	 * fields are assigned in the opposite order.
	 */
	public IMAsyncLoadImageTask(IMBitmapCache aBitmapCache,String aUrl,boolean isCompress,int aMinSideLength,int aMaxPixels) {
		super(aUrl);
		bitmapCache = aBitmapCache;
		needCompress = isCompress;
		maxPixels = aMaxPixels;
		minSideLength = aMinSideLength;
	}
	
	/**
	 * Each successfully decoded bitmap is saved here; when this is null, nothing is cached.
	 */
	protected IMBitmapCache bitmapCache;
	
	@Override
	protected Bitmap decode(String byteKey, String fileName) {
		if (TextUtils.isEmpty(byteKey) || TextUtils.isEmpty(fileName)) {
			return null;
		}
		Bitmap bitmap = null;
		// The name is first looked up under the common storage path; if no file is there, byteKey
		// itself is used as the full path.
		fileName = StorageConstant.getFilePath() + File.separator + fileName;
		File file = new File(fileName);
		if (!file.exists()) {
			file = new File(byteKey);
			fileName = byteKey;
		}
		Resources res = YWChannel.getResources(); 
		
		// A url too large for an int, such as 99999999999, makes Integer.valueOf throw
		// NumberFormatException, so the resolved file is decoded instead; any other throwable
		// leaves the bitmap null.
		if(TextUtils.isDigitsOnly(url)){
			try{
				bitmap = BitmapFactory.decodeResource(res, Integer.valueOf(url));
			}catch(NumberFormatException e){
				e.printStackTrace();
				bitmap = FileTools.decodeBitmap(fileName);
			}catch(Throwable e){
				WxLog.e("Throwable", e.getMessage(), e);
			}
		}else if(url.startsWith("pic_1_")){
			bitmap = BitmapFactory.decodeResource(res, YWChannel.getIdByName("drawable",url));
		}else{
			// A missing file leaves the bitmap null, and the shaping and caching steps pass null
			// through.
			if (file.exists()) {
				if (needCompress && maxPixels > 0 && minSideLength > 0) {
					BitmapFactory.Options options = ThumbnailUtils.generateBitmapOptionsSmartly(fileName, maxPixels, minSideLength);
					bitmap = FileTools.decodeBitmap(fileName, options);
				} else {
					bitmap = FileTools.decodeBitmap(fileName);
				}
			}
		}
		
		// Shaping comes before caching, so the cache holds the shaped bitmap.
		bitmap = getShapeBitmap(bitmap);
		if (bitmap != null) {
			WxLog.i("IMAsyncLoadImageTask", "bitmap isRecycle:"+bitmap.isRecycled());
			if (bitmapCache != null) {
				bitmapCache.save(byteKey, bitmap);
			}
		}
		return bitmap;
	}
	

	@Override
	protected Bitmap decode(String byteKey, byte[] bytes) {
		if (TextUtils.isEmpty(byteKey) || bytes == null) {
			return null;
		}
		Bitmap bitmap = null;
		if (needCompress && maxPixels > 0 && minSideLength > 0) {
			BitmapFactory.Options options = ThumbnailUtils.generateBitmapOptionsSmartly(bytes, maxPixels, minSideLength);
			bitmap = FileTools.decodeBitmap(bytes, options);
		} else {
			bitmap = FileTools.decodeBitmap(bytes);
		}
		bitmap = getShapeBitmap(bitmap);
		// Runs after shaping, so an override receives the shaped bitmap together with the original
		// bytes.
		bitmap = necessaryProcess(bitmap, bytes);
		if (bitmap != null) {
			if (bitmapCache != null) {
				bitmapCache.save(byteKey, bitmap);
			}
			FileTools.writeFile(StorageConstant.getHeadPath(), md5Name, bytes);
			WxLog.i("IMAsyncLoadImageTask", "bitmap isRecycle:"+bitmap.isRecycled());
		}
		return bitmap;
	}
	
	/**
	 * For the rounded and circle shapes a new bitmap is returned and the input is recycled, so
	 * callers must not use the passed bitmap afterwards; for a null input or a normal shape the
	 * input is returned as is.
	 */
	private Bitmap getShapeBitmap(Bitmap bitmap) {
		WxLog.d("shape","shape:"+shape);
		if (bitmap != null) {
			if (shape == SHAPE_ROUNDED) {
				Bitmap roundBitmap = null;
				if (roundPixels != 0) {
					roundBitmap = ImageUtils.getRoundBitmap(bitmap, bitmap.getWidth(), roundPixels);
				}else {
					roundBitmap = ImageUtils.getRoundBitmap(bitmap, bitmap.getWidth());
				}
				bitmap.recycle();
				bitmap = roundBitmap; 
			} else if (shape == SHAPE_CIRCLE) {
				// Example: width 100, radiusRate 2 and padding 4 request radius 50 with that
				// padding.
				Bitmap circleBitmap = ImageUtils.getCircleBitmap(bitmap, bitmap.getWidth()/radiusRate,padding);
				bitmap.recycle();
				bitmap = circleBitmap;
			}
		}
		return bitmap;
	}
	
	protected Bitmap necessaryProcess(Bitmap bitmap, byte[] bytes) {
		//子类可以继承重写这个方法,处理自己的图片处理逻辑
		return bitmap;
	}
	
	
	/**
	 * Each setter returns this for chaining and only has an effect if called before decode runs.
	 */
	public IMAsyncLoadImageTask setNeedCompress(boolean needCompress) {
		this.needCompress = needCompress;
		return this;
	}

	public IMAsyncLoadImageTask setMinSideLength(int minSideLength) {
		this.minSideLength = minSideLength;
		return this;
	}

	public IMAsyncLoadImageTask setMaxPixels(int maxPixels) {
		this.maxPixels = maxPixels;
		return this;
	}

	public IMAsyncLoadImageTask setRoundRadius(int pixels) {
		roundPixels = pixels;
		return this;
	}

	
}
