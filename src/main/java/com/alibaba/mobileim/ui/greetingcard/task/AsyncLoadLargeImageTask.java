/*
 * Loads a large image and makes a thumbnail for list display, returning only the thumbnail. The
 * file-path decode reads the large image from bigImageRoot and reuses a thumbnail already under
 * smallImageRoot or scales and writes a new one. The byte-array decode scales the bytes and writes
 * both files. Each decode caches the thumbnail under the url, and a non-null result refreshes the
 * adapter so rows can pick up the cached bitmap.
 */
package com.alibaba.mobileim.ui.greetingcard.task;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.ui.common.AsyncLoadFileTask;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.ImageUtils;

import java.io.File;

/**
 * 生成大图的本地缓存和用于列表转用的小图
 */
public class AsyncLoadLargeImageTask extends AsyncLoadFileTask<Bitmap>{
	/**
	 * Added to the large image's name only when both roots are the same directory.
	 */
	public static final String SUFFIX="_src";
    private BitmapCache bitmapCache;
    private IWwAsyncBaseAdapter adapter;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private String bigImageRoot;
    private String smallImageRoot;
    
	public AsyncLoadLargeImageTask(BitmapCache bitmapCache,
			IWwAsyncBaseAdapter adapter, EgoAccount account,int thumbnailWidth,int thumbnailHeight,String bigImageRoot,String smallImageRoot) {
		super(account);
		this.bitmapCache = bitmapCache;
		this.adapter = adapter;
		this.thumbnailWidth=thumbnailWidth;
		this.thumbnailHeight=thumbnailHeight;
		this.bigImageRoot=bigImageRoot;
		this.smallImageRoot=smallImageRoot;
	}
	

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if (adapter != null) {
			if (result != null){
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Keeps the two copies from overwriting each other: with both roots "/img" and name "abc", the
	 * large image is "/img/abc_src" and the thumbnail "/img/abc".
	 */
	private String getBigImageName(String name){
		return TextUtils.equals(bigImageRoot,smallImageRoot)?name+SUFFIX:name;
	}
	
    /**
     * Returns null when url or fileName is empty or no large image exists at the derived path.
     * Otherwise it returns the thumbnail, read from disk or newly scaled and saved as PNG.
     */
    @Override
    protected Bitmap decode(String url, String fileName){
    	
    	 Bitmap b = null;
         if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(fileName) ) {
         	Bitmap bitmap=FileTools.decodeBitmap(bigImageRoot+File.separator+getBigImageName(fileName));
         	//大图不存在，返回空
         	if (bitmap == null ){
         		return null;
         	}
         	//生成较小图并写入缓存
         	if (bitmap != null) {
         		b=FileTools.decodeBitmap(smallImageRoot+File.separator+fileName);
         		//小图也没有，重新生成
         		if (b==null){
         			b = ImageUtils
         					.getSmallBitmap(bitmap,thumbnailWidth,thumbnailHeight);
         			//生成小图失败
         			if (b != null) {
         				FileTools.writeBitmap(smallImageRoot, fileName,b, "PNG");
         			}else{
         				bitmap.recycle();
         				return null;
         			}
         		}
         		if (bitmapCache != null) {								
         			bitmapCache.save(url, b);
         		}	
     			// The large bitmap only feeds the scaling, so it is freed once the thumbnail
     			// exists.
     			bitmap.recycle();
             }
         }
         return b;
    }
    
	/**
	 * On success the thumbnail is cached and saved as PNG, and the raw bytes are written unchanged
	 * as the large image; both names come from the inherited md5Name. If decoding or scaling
	 * fails, it frees what it decoded and returns null.
	 */
	@Override
	protected Bitmap decode(String url, byte[] blob) {
		 Bitmap b = null,bitmap=null;
	        if (!TextUtils.isEmpty(url) && blob != null) {         
	        	bitmap=FileTools.decodeBitmap(blob);
	        	b = ImageUtils
						.getSmallBitmap(bitmap,thumbnailWidth,thumbnailHeight);
	        	//成功同时生成大图，本地缓存和列表用小图
	        	if (bitmap!=null && b!=null) {
	        		if (bitmapCache != null) {								
             			bitmapCache.save(url, b);
             		}	
	        		FileTools.writeBitmap(smallImageRoot, md5Name,b, "PNG");
	        		FileTools.writeFile(bigImageRoot, getBigImageName(md5Name), blob);
	        		bitmap.recycle();
	        	} else {
	                if (bitmap != null)
	            		bitmap.recycle();
	                b=null;
	            }
	        }
	        return b;
	}

}
